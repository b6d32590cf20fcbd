/*
 * Concrete binding for the enter-value layout. It gathers the root LinearLayout and five views by
 * id into an array and passes the five views up to the parent. Binding work consists only of a
 * dirty-flag word guarded by synchronizing on this: invalidateAll sets it and requests a rebind,
 * executeBindings clears it, and hasPendingBindings reports whether it is still set. Nothing else
 * is bound.
 */
package ua.valretor.android.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ua.valretor.android.app.R;

public class ActivityProfileEnterValueBindingImpl extends ActivityProfileEnterValueBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is reserved for the root, so the five ids take slots 1 to 5. For example, etValue
        // maps to 4.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.back_button, 1);
        sViewsWithIds.put(R.id.tvTitle, 2);
        sViewsWithIds.put(R.id.tvValueHint, 3);
        sViewsWithIds.put(R.id.etValue, 4);
        sViewsWithIds.put(R.id.submit_button, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityProfileEnterValueBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array needs 6 entries, one for the root and five for the views. mapBindings fills
        // each slot from the view whose id maps to it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityProfileEnterValueBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order here is the parent constructor's: etValue is the second argument but comes
        // from slot 4, and tvTitle is fourth but comes from slot 2.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (ua.valretor.android.app.ui.view.RubikEditText) bindings[4]
            , (ua.valretor.android.app.ui.view.SubmitButton) bindings[5]
            , (ua.valretor.android.app.ui.view.RubikTextView) bindings[2]
            , (ua.valretor.android.app.ui.view.OpenSansTextView) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Starts with the flag set, so the first frame triggers one executeBindings pass.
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
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for any variableId and stores nothing.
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
