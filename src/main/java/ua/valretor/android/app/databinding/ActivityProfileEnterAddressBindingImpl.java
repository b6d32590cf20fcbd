/*
 * Concrete binding for the enter-address layout. It finds the root and the five views by id, hands
 * the five views to the parent constructor, and runs an empty binding pass, since no variables or
 * observable fields are bound. Its only state is one dirty-flag word, read and written while
 * synchronized on this: invalidateAll sets it and requests a rebind, executeBindings clears it,
 * and hasPendingBindings reports whether it is nonzero.
 */
package ua.valretor.android.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ua.valretor.android.app.R;

public class ActivityProfileEnterAddressBindingImpl extends ActivityProfileEnterAddressBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array. Slot 0 belongs to the root
        // LinearLayout, so the five ids use slots 1 to 5.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.back_button, 1);
        sViewsWithIds.put(R.id.delete_button, 2);
        sViewsWithIds.put(R.id.cbMain, 3);
        sViewsWithIds.put(R.id.address_input_layout, 4);
        sViewsWithIds.put(R.id.submit_button, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityProfileEnterAddressBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 6 sizes the array for the root plus five views. mapBindings walks the tree
        // under root and stores each view whose id is in sViewsWithIds at its mapped slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityProfileEnterAddressBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means nothing is observed. Arguments follow the parent constructor's
        // order, not the slot numbers: addressInputLayout comes first but is read from slot 4.
        super(bindingComponent, root, 0
            , (ua.valretor.android.app.ui.main.profile.AddressInputLayout) bindings[4]
            , (android.widget.ImageView) bindings[1]
            , (ua.valretor.android.app.ui.view.CheckBoxWithLabelDisable) bindings[3]
            , (ua.valretor.android.app.ui.view.OpenSansTextView) bindings[2]
            , (ua.valretor.android.app.ui.view.SubmitButton) bindings[5]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves the binding dirty, so hasPendingBindings stays true until the first
        // executeBindings runs.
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
    protected void executeBindings() {
        synchronized(this) {
            // Only resets the flag; no view is touched because there are no expressions to
            // evaluate.
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
