/*
 * A bar of quick office filters plus a filters button and a count badge. Each quick filter view
 * toggles its own entry in a map keyed by FilterAction.Type and reports the new state to the
 * listener. setFilterState lets the owner push state in without a callback. At the start the map
 * marks only NEAREST as selected.
 */
package ua.valretor.android.app.ui.view.offices;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import ua.valretor.android.app.R;
import ua.valretor.android.app.databinding.OfficesFilterViewBinding;

public class OfficesFilterView extends FrameLayout {

    private OfficesFilterViewBinding layout;

    private FilterAction.FilterSelectListener filterSelectListener;

    /**
     * Keeps the last clicked type; a click from a view whose id matches no branch reuses this
     * earlier value.
     */
    private int clickedItemId = FilterAction.Type.NEAREST;
    /**
     * Keyed by filter type. A type that is missing reads as false, so unset filters count as off.
     */
    private SparseBooleanArray selected = new SparseBooleanArray();

    public OfficesFilterView(Context context) {
        super(context);
        init(context);
    }


    public OfficesFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OfficesFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public OfficesFilterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        layout = OfficesFilterViewBinding.inflate(LayoutInflater.from(context), this, true);

        layout.fabFilters.setOnClickListener(view -> {
            if (filterSelectListener != null) {
                filterSelectListener.onFilterSelect(FilterAction.Type.FILTERS, true);
            }
        });

        // Marks NEAREST on in the map only; the view's own selected flag is not set here.
        selected.put(FilterAction.Type.NEAREST, true);

        layout.filterNearest.setOnClickListener(this::clickFilter);
        layout.filterOpens.setOnClickListener(this::clickFilter);
        layout.filterExpress.setOnClickListener(this::clickFilter);
        layout.filterDelivery.setOnClickListener(this::clickFilter);
        layout.filterPayCard.setOnClickListener(this::clickFilter);
    }

    public void setFilterSelectListener(FilterAction.FilterSelectListener listener) {
        this.filterSelectListener = listener;
    }

    /**
     * Example: the first tap on Opens reads false for key 2, so it selects the view and reports
     * (OPENS, true). The first tap on Nearest reads true and reports (NEAREST, false).
     */
    private void clickFilter(View v) {
        int id = v.getId();
        if (id == R.id.filterNearest) {
            clickedItemId = FilterAction.Type.NEAREST;
        } else if (id == R.id.filterOpens) {
            clickedItemId = FilterAction.Type.OPENS;
        } else if (id == R.id.filterExpress) {
            clickedItemId = FilterAction.Type.EXPRESS;
        } else if (id == R.id.filterDelivery) {
            clickedItemId = FilterAction.Type.DELIVERY;
        } else if (id == R.id.filterPayCard) {
            clickedItemId = FilterAction.Type.PAY_CARD;
        }

        boolean isSelected = !selected.get(clickedItemId);

        v.setSelected(isSelected);
        selected.put(clickedItemId, isSelected);

        if (filterSelectListener != null) {
            filterSelectListener.onFilterSelect(clickedItemId, isSelected);
        }
    }

    /**
     * Changes the view and the map without calling the listener. Types without a view, such as
     * NONE or FILTERS, still get stored in the map.
     */
    public void setFilterState(int type, boolean b) {
        int resId = R.id.unused;
        switch (type) {
            case FilterAction.Type.NEAREST:
                resId = R.id.filterNearest;
                break;
            case FilterAction.Type.OPENS:
                resId = R.id.filterOpens;
                break;
            case FilterAction.Type.EXPRESS:
                resId = R.id.filterExpress;
                break;
            case FilterAction.Type.DELIVERY:
                resId = R.id.filterDelivery;
                break;
            case FilterAction.Type.PAY_CARD:
                resId = R.id.filterPayCard;
                break;
        }

        if (resId != R.id.unused) {
            View filterView = layout.getRoot().findViewById(resId);
            filterView.setSelected(b);
        }

        selected.put(type, b);
    }

    /**
     * Zero hides the badge; any other value shows it. The text is always updated.
     */
    public void setSelectedFilterCount(int count) {
        layout.filterCount.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        layout.filterCount.setText(String.valueOf(count));
    }
}
