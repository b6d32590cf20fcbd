/*
 * Resolves the ScrollView root and the twenty mapped views of filters_screen_view into
 * FiltersScreenViewBinding's fields, and tracks one dirty flag for the base class's rebind cycle.
 * A static table gives each layout id a slot, and mapBindings fills a 21-slot array from the
 * inflated tree. The private constructor casts each slot into the superclass's parameters before
 * calling invalidateAll. With no variables or observed fields, executeBindings only resets the
 * flag, and setVariable and onFieldChange change nothing.
 */
package ua.valretor.android.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ua.valretor.android.app.R;

public class FiltersScreenViewBindingImpl extends FiltersScreenViewBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots run 1 to 20 with no gaps; slot 0 is the root ScrollView, which needs no entry.
        sViewsWithIds.put(R.id.llFiltersContent, 1);
        sViewsWithIds.put(R.id.tvTitle, 2);
        sViewsWithIds.put(R.id.btnClose, 3);
        sViewsWithIds.put(R.id.filterSend, 4);
        sViewsWithIds.put(R.id.filterOpens, 5);
        sViewsWithIds.put(R.id.filterAfter, 6);
        sViewsWithIds.put(R.id.filterWeekends, 7);
        sViewsWithIds.put(R.id.filterExpress, 8);
        sViewsWithIds.put(R.id.filterStandard, 9);
        sViewsWithIds.put(R.id.filterOnline, 10);
        sViewsWithIds.put(R.id.filterAbroad, 11);
        sViewsWithIds.put(R.id.filterDHL, 12);
        sViewsWithIds.put(R.id.filterCard, 13);
        sViewsWithIds.put(R.id.filterCash, 14);
        sViewsWithIds.put(R.id.filterTransfer, 15);
        sViewsWithIds.put(R.id.filterPayment, 16);
        sViewsWithIds.put(R.id.filterPayoff, 17);
        sViewsWithIds.put(R.id.btnApply, 18);
        sViewsWithIds.put(R.id.tvName, 19);
        // The id waiting_layout reaches the waitingLayout field only through slot 20.
        sViewsWithIds.put(R.id.waiting_layout, 20);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;

    public FiltersScreenViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 is the root slot plus the twenty mapped ids, and this count must grow with the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private FiltersScreenViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are read in the superclass's alphabetical parameter order, so the indices jump:
        // btnApply is slot 18, btnClose 3, filterAbroad 11, filterAfter 6. Any change to the table
        // means rechecking these casts by id.
        super(bindingComponent, root, 0
            , (ua.valretor.android.app.ui.view.SubmitButton) bindings[18]
            , (android.widget.ImageView) bindings[3]
            , (ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView) bindings[11]
            , (ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView) bindings[6]
            , (ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView) bindings[13]
            , (ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView) bindings[14]
            , (ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView) bindings[12]
            , (ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView) bindings[8]
            , (ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView) bindings[10]
            , (ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView) bindings[5]
            , (ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView) bindings[16]
            , (ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView) bindings[17]
            , (ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView) bindings[4]
            , (ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView) bindings[9]
            , (ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView) bindings[15]
            , (ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView) bindings[7]
            , (android.widget.LinearLayout) bindings[1]
            , (ua.valretor.android.app.ui.view.RubikBoldTextView) bindings[19]
            , (ua.valretor.android.app.ui.view.RubikMediumTextView) bindings[2]
            , (ua.valretor.android.app.ui.view.WaitingAnimationView) bindings[20]
            );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // Clearing the root tag and then calling setRootTag leaves this binding recorded on the
        // root view for later lookup.
        this.mboundView0.setTag(null);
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
        // No variables exist for this layout: nothing is stored, and true comes back for any id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Zero local fields were registered, so there is nothing to observe and false requests no
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Takes the same lock as invalidateAll and hasPendingBindings, so a reset cannot
        // interleave with a new invalidation.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
