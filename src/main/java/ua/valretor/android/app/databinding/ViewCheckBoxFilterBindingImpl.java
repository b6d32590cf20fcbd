/*
 * Binds the checkbox filter row. The public constructor finds the label, the checkbox image and
 * the root LinearLayout once through mapBindings and hands them to the parent binding. No
 * variables or observed fields take part, so the dirty flag only tracks whether the first rebind
 * has run: invalidateAll raises it, hasPendingBindings reports it, and executeBindings clears it
 * without touching any view.
 */
package ua.valretor.android.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ua.valretor.android.app.R;

public class ViewCheckBoxFilterBindingImpl extends ViewCheckBoxFilterBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // The numbers are slots in the array that mapBindings fills, and slot 0 goes to the root.
        // So label lands in 1 and checkBox in 2, which matches the casts in the private
        // constructor and the array size of 3.
        sViewsWithIds.put(R.id.label, 1);
        sViewsWithIds.put(R.id.checkBox, 2);
    }

    /**
     * Starts as -1L so every bit reads dirty; the constructor's invalidateAll then narrows it to
     * the single bit 0x1.
     */
    private long mDirtyFlags = -1L;

    public ViewCheckBoxFilterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3,
                sIncludes, sViewsWithIds));
    }

    private ViewCheckBoxFilterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
                                          Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[2]
                , (ua.valretor.android.app.ui.view.RubikTextView) bindings[1]
                , (android.widget.LinearLayout) bindings[0]
        );
        // initialize components
        llRoot.setTag(null);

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
            mDirtyFlags = 0;
        }
    }
}
