/*
 * Resolves the ScrollView root and the five mapped views of fragment_filters into
 * FragmentFiltersBinding's fields, and keeps the single dirty flag for the base class's rebind
 * cycle. mapBindings fills a six-slot array, and the private constructor casts the slots into the
 * superclass's parameters and marks the binding dirty. executeBindings only resets the flag, since
 * nothing here is bound to data.
 */
package ua.valretor.android.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ua.valretor.android.app.R;

public class FragmentFiltersBindingImpl extends FragmentFiltersBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot 0 is the root, so the five ids take slots 1 to 5.
        sViewsWithIds.put(R.id.tvTitle, 1);
        sViewsWithIds.put(R.id.btnClose, 2);
        sViewsWithIds.put(R.id.btnApply, 3);
        sViewsWithIds.put(R.id.tvName, 4);
        sViewsWithIds.put(R.id.waiting_layout, 5);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;

    public FragmentFiltersBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentFiltersBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the superclass's alphabetical parameters: btnApply from slot 3, btnClose
        // from 2, tvName from 4, tvTitle from 1 and waitingLayout from 5.
        super(bindingComponent, root, 0
            , (ua.valretor.android.app.ui.view.SubmitButton) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (ua.valretor.android.app.ui.view.RubikBoldTextView) bindings[4]
            , (ua.valretor.android.app.ui.view.RubikMediumTextView) bindings[1]
            , (ua.valretor.android.app.ui.view.WaitingAnimationView) bindings[5]
            );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // Clearing the root tag and then calling setRootTag leaves this binding recorded on the
        // root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A non-zero value means a rebind is pending; 1 is the only bit this class sets.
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
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
