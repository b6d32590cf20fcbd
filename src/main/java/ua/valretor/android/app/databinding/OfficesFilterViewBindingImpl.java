/*
 * Concrete binding for offices_filter_view, which has no variables or expressions. The static
 * table gives each view with an id a fixed slot from 1 to 7. mapBindings walks the inflated tree
 * into an 8-slot array, with slot 0 holding the root HorizontalScrollView. The constructor then
 * hands the slots out to the typed fields. After that the class only tracks a dirty flag, which
 * invalidateAll sets and executeBindings clears.
 */
package ua.valretor.android.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import ua.valretor.android.app.R;

public class OfficesFilterViewBindingImpl extends OfficesFilterViewBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to array slots; seven entries plus the root in slot 0 explain the size 8
        // passed to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fabFilters, 1);
        sViewsWithIds.put(R.id.filterCount, 2);
        sViewsWithIds.put(R.id.filterNearest, 3);
        sViewsWithIds.put(R.id.filterOpens, 4);
        sViewsWithIds.put(R.id.filterExpress, 5);
        sViewsWithIds.put(R.id.filterDelivery, 6);
        sViewsWithIds.put(R.id.filterPayCard, 7);
    }

    /**
     * Starts at -1 so the binding counts as pending until executeBindings first runs.
     */
    private long mDirtyFlags = -1L;

    @NonNull
    private final HorizontalScrollView mboundView0;

    public OfficesFilterViewBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 8 must stay one more than the highest slot in sViewsWithIds, or slot 7 would fall
        // outside the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private OfficesFilterViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Worked mapping: filterNearest is slot 3 and becomes the fifth view argument
        // (filterNearest), and filterDelivery is slot 6 and becomes the third (filterDelivery).
        // Each cast throws ClassCastException if the layout holds a different view type under that
        // id.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (ua.valretor.android.app.ui.view.RubikMediumTextView) bindings[2]
            , (ua.valretor.android.app.ui.view.offices.QuickFilterButton) bindings[6]
            , (ua.valretor.android.app.ui.view.offices.QuickFilterButton) bindings[5]
            , (ua.valretor.android.app.ui.view.offices.QuickFilterButton) bindings[3]
            , (ua.valretor.android.app.ui.view.offices.QuickFilterButton) bindings[4]
            , (ua.valretor.android.app.ui.view.offices.QuickFilterButton) bindings[7]
            );
        // The root has no field in the base class, so it is kept here as slot 0.
        this.mboundView0 = (android.widget.HorizontalScrollView) bindings[0];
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
        // The layout declares no variables, so every id is answered with true and the value is
        // ignored.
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
            // Nothing to apply, so clearing the flag is the whole bind pass.
            mDirtyFlags = 0;
        }
    }
}
