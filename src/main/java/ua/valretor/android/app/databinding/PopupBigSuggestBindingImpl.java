/*
 * Concrete binding for popup_big_suggest, a layout with no variables. The static table gives
 * tvSuggest slot 1 and btnClose slot 2, and mapBindings fills a 3-slot array with the root
 * LinearLayout in slot 0. The constructor passes the two id slots to the base class and keeps the
 * root itself. It then sets the dirty flag and requests a rebind, which only clears the flag.
 */
package ua.valretor.android.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import ua.valretor.android.app.R;

public class PopupBigSuggestBindingImpl extends PopupBigSuggestBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Two id entries plus the root in slot 0 give the array size 3 used in the constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvSuggest, 1);
        sViewsWithIds.put(R.id.btnClose, 2);
    }

    /**
     * All bits set at first, so a rebind counts as pending until executeBindings clears it.
     */
    private long mDirtyFlags = -1L;

    @NonNull
    private final LinearLayout mboundView0;

    public PopupBigSuggestBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private PopupBigSuggestBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 (btnClose) goes first and slot 1 (tvSuggest) second, matching the base
        // constructor's parameter order rather than the slot order.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (ua.valretor.android.app.ui.view.OpenSansTextView) bindings[1]
            );
        // The root LinearLayout has no field in the base class, so this subclass holds it.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Ties the root view to this binding.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // There are no variables to set, so every id gets true.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole bind pass, because the layout has no expressions.
            mDirtyFlags = 0;
        }
    }
}
