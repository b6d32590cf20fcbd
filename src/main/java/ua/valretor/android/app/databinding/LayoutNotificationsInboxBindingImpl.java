/*
 * Concrete binding for layout_notifications_inbox, a layout with no variables and no expressions,
 * so its bind cycle only tracks a dirty flag. The public constructor collects the view tree into a
 * one-slot array whose slot 0 is the root FrameLayout. It passes that array to the base class,
 * then marks everything dirty and requests a rebind. executeBindings only clears the flag.
 */
package ua.valretor.android.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

public class LayoutNotificationsInboxBindingImpl extends LayoutNotificationsInboxBinding {

    /**
     * Both tables are null, so mapBindings collects only the root into slot 0, matching the array
     * size of 1 passed below.
     */
    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    /**
     * Starts with all bits set (-1), so the binding counts as pending even before invalidateAll
     * narrows it to 1.
     */
    private long mDirtyFlags = -1L;

    public LayoutNotificationsInboxBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private LayoutNotificationsInboxBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[0]
            );
        // Clears the tag on the root view, and setRootTag then ties the root to this binding
        // instance.
        this.inboxLayout.setTag(null);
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
        // The layout declares no variables, so this returns true for every id without storing
        // anything.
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
            // With nothing to apply, clearing the flag is all that is needed for
            // hasPendingBindings to return false afterwards.
            mDirtyFlags = 0;
        }
    }
}
