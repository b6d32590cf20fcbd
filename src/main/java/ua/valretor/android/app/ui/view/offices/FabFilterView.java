/*
 * A floating filters button with a badge that shows how many filters are active. A tap goes to the
 * registered FilterAction listener as a FILTERS event. The owner sets the badge number from
 * outside through setSelectedFilterCount, so this view keeps no filter state of its own.
 */
package ua.valretor.android.app.ui.view.offices;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import ua.valretor.android.app.databinding.FabFilterViewBinding;

public class FabFilterView extends FrameLayout {

    private FabFilterViewBinding layout;

    private FilterAction.FilterSelectListener filterSelectListener;

    public FabFilterView(Context context) {
        super(context);
        init(context);
    }

    public FabFilterView(Context context,
                         AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FabFilterView(Context context,
                         AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public FabFilterView(Context context,
                         AttributeSet attrs,
                         int defStyleAttr,
                         int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Attaches the inflated layout straight to this view, so no later addView is needed.
        layout = FabFilterViewBinding.inflate(LayoutInflater.from(context), this, true);
        // The tap always reports FILTERS with true, because this button only opens the filter
        // screen and is never toggled. Taps made before a listener is set are dropped.
        layout.fabFilters.setOnClickListener(view -> {
            if (filterSelectListener != null) {
                filterSelectListener.onFilterSelect(FilterAction.Type.FILTERS, true);
            }
        });
    }

    public void setFilterSelectListener(FilterAction.FilterSelectListener listener) {
        this.filterSelectListener = listener;
    }

    public void setSelectedFilterCount(int count) {
        // A count of zero hides the badge; any other value, negative included, shows it. The text
        // is updated either way.
        layout.filterCount.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        layout.filterCount.setText(String.valueOf(count));
    }

}
