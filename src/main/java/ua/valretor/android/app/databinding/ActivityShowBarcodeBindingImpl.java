/*
 * Concrete binding for the barcode screen. It locates the root ConstraintLayout and nine views by
 * id and forwards the nine views to the parent constructor. A single dirty-flag word, read and
 * written under synchronization on this, is its only state: invalidateAll sets it and requests a
 * rebind, executeBindings clears it, and hasPendingBindings reports whether it is nonzero. No
 * expressions or variables are bound, so a binding pass changes no view.
 */
package ua.valretor.android.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ua.valretor.android.app.R;

public class ActivityShowBarcodeBindingImpl extends ActivityShowBarcodeBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root ConstraintLayout, so the nine ids fill slots 1 to 9. For example,
        // llTitle is 1 and tvName is 9.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.llTitle, 1);
        sViewsWithIds.put(R.id.btnBack, 2);
        sViewsWithIds.put(R.id.tvTitle, 3);
        sViewsWithIds.put(R.id.tvDescription, 4);
        sViewsWithIds.put(R.id.tvDate, 5);
        sViewsWithIds.put(R.id.tvDelivery, 6);
        sViewsWithIds.put(R.id.tvDeliveryDate, 7);
        sViewsWithIds.put(R.id.ivBarCode, 8);
        sViewsWithIds.put(R.id.tvName, 9);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityShowBarcodeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // An array of 10 holds the root plus nine views. mapBindings walks the tree below root and
        // puts each mapped view into its slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ActivityShowBarcodeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order is the parent constructor's. btnBack comes first from slot 2, ivBarCode
        // from slot 8, and tvName from slot 9 is passed as the eighth argument, cast to
        // RubikMediumTextView.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.LinearLayout) bindings[1]
            , (ua.valretor.android.app.ui.view.RubikTextView) bindings[5]
            , (ua.valretor.android.app.ui.view.RubikTextView) bindings[6]
            , (ua.valretor.android.app.ui.view.RubikTextView) bindings[7]
            , (ua.valretor.android.app.ui.view.RubikTextView) bindings[4]
            , (ua.valretor.android.app.ui.view.RubikMediumTextView) bindings[9]
            , (ua.valretor.android.app.ui.view.RubikTextView) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the dirty flag so hasPendingBindings is true until the first executeBindings.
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
            // Only clears the flag, since there is nothing to evaluate.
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
        // No observable fields are registered, because zero local fields were passed to the
        // parent.
        return false;
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
