/*
 * Concrete binding for popup_forgot_password, which declares no variables. A static id table
 * assigns tvMessage to slot 1 and btnClose to slot 2, and mapBindings collects the tree into a
 * 3-slot array with the root LinearLayout in slot 0. The constructor hands the id views to the
 * base class and keeps the root. The binding state is a single dirty flag: invalidateAll sets it,
 * and executeBindings clears it.
 */
package ua.valretor.android.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import ua.valretor.android.app.R;

public class PopupForgotPasswordBindingImpl extends PopupForgotPasswordBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Two entries plus the root slot give the size 3 passed to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvMessage, 1);
        sViewsWithIds.put(R.id.btnClose, 2);
    }

    /**
     * Begins with every bit set, so the binding reports pending work until the first bind pass.
     */
    private long mDirtyFlags = -1L;

    @NonNull
    private final LinearLayout mboundView0;

    public PopupForgotPasswordBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private PopupForgotPasswordBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // bindings[2] is btnClose and bindings[1] is tvMessage; each cast throws
        // ClassCastException if the layout holds a different view type under that id.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (ua.valretor.android.app.ui.view.OpenSansTextView) bindings[1]
            );
        // The root is stored here because the base class has no field for it.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Ties the root view to this binding instance.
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
        // No variables are declared, so any id is answered with true.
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
            // No expressions to evaluate; resetting the flag ends the pass.
            mDirtyFlags = 0;
        }
    }
}
