/*
 * Concrete binding for the checkbox-with-disabled-label layout. The public constructor walks the
 * inflated tree once with mapBindings. The private constructor casts the views it found into the
 * parent's fields and keeps the root LinearLayout privately in mboundView0. With no variables or
 * observed fields, the dirty flag only records whether the first scheduled rebind is still
 * pending.
 */
package ua.valretor.android.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ua.valretor.android.app.R;

public class ViewCheckboxWithLabelDisableBindingImpl extends ViewCheckboxWithLabelDisableBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // These slot numbers must agree with the casts below: checkBox is read from bindings[1]
        // and label from bindings[2]. Slot 0 is the root, which is why the array size is 3.
        sViewsWithIds.put(R.id.checkBox, 1);
        sViewsWithIds.put(R.id.label, 2);
    }

    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    private long mDirtyFlags = -1L;

    public ViewCheckboxWithLabelDisableBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3,
                sIncludes, sViewsWithIds));
    }

    private ViewCheckboxWithLabelDisableBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
                                                    Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[1]
                , (ua.valretor.android.app.ui.view.RubikTextView) bindings[2]
        );
        // initialize components
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);

        setRootTag(root);
        // Runs last so that the rebind it requests starts only after every field above is
        // assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Stores nothing and returns true for any id and value.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
