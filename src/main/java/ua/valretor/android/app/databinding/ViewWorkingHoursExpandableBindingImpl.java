/*
 * Concrete binding for the expandable working-hours panel. The public constructor walks the
 * inflated tree once through mapBindings into a 13-slot array. The private constructor casts those
 * slots into the parent's twelve fields and keeps the root FrameLayout in mboundView0. No
 * variables or observed fields exist, so the dirty flag, raised by invalidateAll and cleared by
 * executeBindings, only tells hasPendingBindings whether the first scheduled rebind has run.
 */
package ua.valretor.android.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ua.valretor.android.app.R;

public class ViewWorkingHoursExpandableBindingImpl extends ViewWorkingHoursExpandableBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // Each id gets a slot in the array that mapBindings fills, with 0 reserved for the root.
        // The twelve children take slots 1 to 12, hence the size of 13. For example, tvWorkDay1 is
        // put at 3, so the constructor reads it from bindings[3].
        sViewsWithIds.put(R.id.llOpenHours, 1);
        sViewsWithIds.put(R.id.expanded_work_hours, 2);
        sViewsWithIds.put(R.id.tvWorkDay1, 3);
        sViewsWithIds.put(R.id.tvWorkDay2, 4);
        sViewsWithIds.put(R.id.tvWorkDay3, 5);
        sViewsWithIds.put(R.id.tvWorkDay4, 6);
        sViewsWithIds.put(R.id.tvWorkDay5, 7);
        sViewsWithIds.put(R.id.tvWorkDay6, 8);
        sViewsWithIds.put(R.id.tvWorkDay7, 9);
        sViewsWithIds.put(R.id.ivArrow, 10);
        sViewsWithIds.put(R.id.office_color_circle_status, 11);
        sViewsWithIds.put(R.id.office_status_textview, 12);
    }

    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    /**
     * Starts as -1L so every bit reads dirty; invalidateAll in the constructor narrows it to 0x1,
     * and executeBindings clears it.
     */
    private long mDirtyFlags = -1L;

    public ViewWorkingHoursExpandableBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13,
                sIncludes, sViewsWithIds));
    }

    private ViewWorkingHoursExpandableBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
                                                  Object[] bindings) {
        // Slots are read in the parent's parameter order, not slot order: expandedWorkHours comes
        // from slot 2 and ivArrow from slot 10. Changing a number in sViewsWithIds means changing
        // the matching index here.
        super(bindingComponent, root, 0
                , (android.widget.LinearLayout) bindings[2]
                , (android.widget.ImageView) bindings[10]
                , (android.widget.LinearLayout) bindings[1]
                , (android.view.View) bindings[11]
                , (ua.valretor.android.app.ui.view.OpenSansTextView) bindings[12]
                , (ua.valretor.android.app.ui.view.RubikTextView) bindings[3]
                , (ua.valretor.android.app.ui.view.RubikTextView) bindings[4]
                , (ua.valretor.android.app.ui.view.RubikTextView) bindings[5]
                , (ua.valretor.android.app.ui.view.RubikTextView) bindings[6]
                , (ua.valretor.android.app.ui.view.RubikTextView) bindings[7]
                , (ua.valretor.android.app.ui.view.RubikTextView) bindings[8]
                , (ua.valretor.android.app.ui.view.RubikTextView) bindings[9]
        );
        // initialize components
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);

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
