/*
 * Concrete binding for quick_filter_button, a layout with no variables or expressions. mapBindings
 * collects only the root RubikMediumTextView into a one-slot array, and that view becomes
 * filterButton. The constructor then marks the binding dirty and requests a rebind.
 * executeBindings does nothing but clear the flag.
 */
package ua.valretor.android.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

public class QuickFilterButtonBindingImpl extends QuickFilterButtonBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // With both tables null, mapBindings collects only slot 0, which matches the size 1 passed
        // below.
        sIncludes = null;
        sViewsWithIds = null;
    }

    /**
     * Starts at -1, so the binding is pending before invalidateAll narrows the flag to 1.
     */
    private long mDirtyFlags = -1L;

    public QuickFilterButtonBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private QuickFilterButtonBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ua.valretor.android.app.ui.view.RubikMediumTextView) bindings[0]
            );
        // Clears the root's tag; setRootTag below then ties the root to this binding.
        this.filterButton.setTag(null);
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
        // No variables exist, so true is returned for every id and the value is dropped.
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
            // The pass only resets the flag, after which hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
}
