/*
 * Builds the profile bindings from an inflated activity_profile tree. The public constructor
 * passes the static id-to-slot table to mapBindings, which returns a 47-element array. The private
 * constructor casts each slot and hands the views to the superclass in field order. It then calls
 * invalidateAll, which sets the dirty flag and schedules a rebind. hasPendingBindings reports that
 * flag until executeBindings clears it, and setVariable and onFieldChange refuse all input.
 */
package ua.valretor.android.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import ua.valretor.android.app.R;

/**
 * The layout declares no variables or expressions. Views are resolved once, and rebinds only
 * clear the dirty flag.
 */
public class ActivityProfileBindingImpl extends ActivityProfileBinding {

    /**
     * Null because no included layout is bound; mapBindings receives it as is.
     */
    @Nullable
    private static final IncludedLayouts sIncludes;
    /**
     * Maps a view id to its slot index; mapBindings stores each view it finds whose id is listed
     * here at that index of the result array.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the root FrameLayout; the other slots follow the rows from top to bottom.
        sViewsWithIds.put(R.id.back_button, 1);
        sViewsWithIds.put(R.id.notifications_button, 2);
        sViewsWithIds.put(R.id.settings_button, 3);
        sViewsWithIds.put(R.id.profile_info_layout, 4);
        sViewsWithIds.put(R.id.enter_user_id_layout, 5);
        sViewsWithIds.put(R.id.enter_user_id_button, 6);
        sViewsWithIds.put(R.id.post_id_layout, 7);
        sViewsWithIds.put(R.id.post_idTextView, 8);
        sViewsWithIds.put(R.id.pibTextView, 9);
        sViewsWithIds.put(R.id.pib_add_button, 10);
        sViewsWithIds.put(R.id.pib_change_layout, 11);
        sViewsWithIds.put(R.id.pib_change_button, 12);
        sViewsWithIds.put(R.id.phoneTextView, 13);
        sViewsWithIds.put(R.id.phone_add_button, 14);
        sViewsWithIds.put(R.id.phone_change_layout, 15);
        sViewsWithIds.put(R.id.phone_change_button, 16);
        sViewsWithIds.put(R.id.addresses_add_layout, 17);
        sViewsWithIds.put(R.id.addresses_add_button, 18);
        sViewsWithIds.put(R.id.addresses_change_layout, 19);
        sViewsWithIds.put(R.id.addresses_change_button, 20);
        sViewsWithIds.put(R.id.addresses_container, 21);
        sViewsWithIds.put(R.id.companyUAContainer, 22);
        sViewsWithIds.put(R.id.companyUATextView, 23);
        // Worked example: companyUAAddButton maps to slot 24, and the private constructor passes
        // bindings[24] as its twelfth view argument, the one that fills the field
        // companyUAAddButton.
        sViewsWithIds.put(R.id.companyUAAddButton, 24);
        sViewsWithIds.put(R.id.companyUAChangeLayout, 25);
        sViewsWithIds.put(R.id.companyUAChangeButton, 26);
        sViewsWithIds.put(R.id.companyENContainer, 27);
        sViewsWithIds.put(R.id.companyENTextView, 28);
        sViewsWithIds.put(R.id.companyENAddButton, 29);
        sViewsWithIds.put(R.id.companyENChangeLayout, 30);
        sViewsWithIds.put(R.id.companyENChangeButton, 31);
        sViewsWithIds.put(R.id.ibanContainer, 32);
        sViewsWithIds.put(R.id.ibanTextView, 33);
        sViewsWithIds.put(R.id.iban_add_button, 34);
        sViewsWithIds.put(R.id.iban_change_layout, 35);
        sViewsWithIds.put(R.id.iban_change_button, 36);
        sViewsWithIds.put(R.id.ipnContainer, 37);
        sViewsWithIds.put(R.id.ipnTextView, 38);
        sViewsWithIds.put(R.id.ipn_add_button, 39);
        sViewsWithIds.put(R.id.ipn_change_layout, 40);
        sViewsWithIds.put(R.id.ipn_change_button, 41);
        sViewsWithIds.put(R.id.emailTextView, 42);
        sViewsWithIds.put(R.id.email_add_button, 43);
        sViewsWithIds.put(R.id.email_change_layout, 44);
        sViewsWithIds.put(R.id.email_change_button, 45);
        // The largest slot is 46, so the array size passed to mapBindings must be 47; adding a
        // view means raising both.
        sViewsWithIds.put(R.id.waiting_layout, 46);
    }

    /**
     * Starts with all bits set; the constructor's invalidateAll narrows it to 0x1, the only bit
     * used.
     */
    private long mDirtyFlags = -1L;

    /**
     * Root view, kept in slot 0 rather than in a superclass field.
     */
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public ActivityProfileBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 47 slots cover the root and the 46 views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 47, sIncludes, sViewsWithIds));
    }
    /**
     * Receives the array from mapBindings; slot i holds the view mapped to i in sViewsWithIds.
     */
    private ActivityProfileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in field order, not id-table order.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[18]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.TextView) bindings[20]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[31]
            , (android.widget.LinearLayout) bindings[30]
            , (android.widget.LinearLayout) bindings[27]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[26]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[43]
            , (android.widget.TextView) bindings[45]
            , (android.widget.LinearLayout) bindings[44]
            , (android.widget.TextView) bindings[42]
            , (android.widget.TextView) bindings[6]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[36]
            , (android.widget.LinearLayout) bindings[35]
            , (android.widget.LinearLayout) bindings[32]
            , (android.widget.TextView) bindings[33]
            , (android.widget.TextView) bindings[39]
            , (android.widget.TextView) bindings[41]
            , (android.widget.LinearLayout) bindings[40]
            , (android.widget.LinearLayout) bindings[37]
            , (android.widget.TextView) bindings[38]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[16]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[12]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.TextView) bindings[9]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.FrameLayout) bindings[46]
            );
        // Slot 0 is always the root passed to mapBindings, so the FrameLayout cast holds only
        // while the layout's root stays a FrameLayout.
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clears the root's layout tag after mapping, so the tag is left for app use.
        this.mboundView0.setTag(null);
        // Stores this binding on the root view for later lookup.
        setRootTag(root);
        // Runs last so that the first rebind is scheduled only after every field and tag is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Uses 0x1 rather than -1 because this layout needs a single flag bit.
                mDirtyFlags = 0x1L;
        }
        // Called outside the lock, so scheduling the rebind never holds the monitor.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A nonzero value means a rebind is pending; after construction this stays true until
            // executeBindings runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reached through the rebind that requestRebind schedules.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clears the flags under the lock. There are no views to update.
            mDirtyFlags = 0L;
        }
    }

    /**
     * Returns false for every id, so callers can tell that no variable was accepted.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables, so none is taken.
        return false;
    }

    /**
     * No fields are observed (the local field count is 0), so there is never a field change that
     * needs a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
