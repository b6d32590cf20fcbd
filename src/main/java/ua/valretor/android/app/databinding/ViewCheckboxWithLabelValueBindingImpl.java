/*
 * Concrete binding for the checkbox-with-value layout. One mapBindings pass over the inflated tree
 * fills four slots, and the private constructor casts them into the parent's fields. The dirty
 * flag only tracks whether the first rebind is still pending, because no variables or observed
 * fields exist.
 */
package ua.valretor.android.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ua.valretor.android.app.R;

public class ViewCheckboxWithLabelValueBindingImpl extends ViewCheckboxWithLabelValueBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // Slot 0 is the root, which serves as the container, so the three children take slots 1 to
        // 3 and the array passed to mapBindings needs size 4.
        sViewsWithIds.put(R.id.checkBox, 1);
        sViewsWithIds.put(R.id.label, 2);
        sViewsWithIds.put(R.id.tvValue, 3);
    }

    private long mDirtyFlags = -1L;

    public ViewCheckboxWithLabelValueBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4,
                sIncludes, sViewsWithIds));
    }

    private ViewCheckboxWithLabelValueBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
                                                  Object[] bindings) {
        // The 0 passed here is the count of observed local fields, which is why onFieldChange has
        // nothing to react to.
        super(bindingComponent, root, 0
                , (ua.valretor.android.app.ui.view.CheckBox) bindings[1]
                , (android.view.ScreeningLayout) bindings[0]
                , (ua.valretor.android.app.ui.view.RubikTextView) bindings[2]
                , (ua.valretor.android.app.ui.view.RubikTextView) bindings[3]
        );
        // initialize components
        container.setTag(null);

        setRootTag(root);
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
            // Clearing the flag is the whole rebind, since no expression writes to any view;
            // hasPendingBindings then reports false.
            mDirtyFlags = 0;
        }
    }
}
