/*
 * A filter panel that binds fourteen CheckBoxFilterView rows to the matching flags of a
 * FiltersScreenData. Callers seed it with updateData, which copies the data and pushes each flag
 * into its row. Each row's listener then writes user toggles straight back into the view's own
 * copy. Apply hands that copy to the FilterActionListener, while close only hides the view and
 * keeps the edited flags.
 */
package ua.valretor.android.app.ui.view.offices.filters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import timber.log.Timber;

import ua.valretor.android.app.R;
import ua.valretor.android.app.databinding.FiltersScreenViewBinding;

public class FiltersScreenView extends FrameLayout {

    private FiltersScreenViewBinding layout;

    private FilterActionListener listener;
    /**
     * Holds all-false defaults until updateData replaces it. This is the object the row listeners
     * mutate.
     */
    private FiltersScreenData filtersData = new FiltersScreenData();

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        layout = FiltersScreenViewBinding.inflate(inflater, this, true);

        layout.btnClose.setOnClickListener(v -> setVisibility(View.GONE));
        layout.btnApply.setText(R.string.apply_filters);
        layout.btnApply.setOnClickListener(v -> {
            if (listener != null) {
                // Passes the view's own working object, not a copy, so later toggles in the panel
                // keep changing what the receiver holds.
                listener.onApplyClick(filtersData);
            }
        });

        // Each lambda reads the filtersData field at call time, so once updateData replaces the
        // object the rows write into the new copy.
        layout.filterSend.setListener(selected -> filtersData.workSend = selected);
        layout.filterOpens.setListener(selected -> filtersData.workOpens = selected);
        layout.filterAfter.setListener(selected -> filtersData.workAfter_19 = selected);
        layout.filterWeekends.setListener(selected -> filtersData.work7days = selected);

        layout.filterExpress.setListener(selected -> filtersData.postExpress = selected);
        layout.filterStandard.setListener(selected -> filtersData.postStandard = selected);
        layout.filterAbroad.setListener(selected -> filtersData.postAbroad = selected);
        layout.filterOnline.setListener(selected -> filtersData.postOnline = selected);
        layout.filterDHL.setListener(selected -> filtersData.postDHL = selected);

        layout.filterCard.setListener(selected -> filtersData.financeCard = selected);
        layout.filterCash.setListener(selected -> filtersData.financeCash = selected);
        layout.filterTransfer.setListener(selected -> filtersData.financeTransfer = selected);
        layout.filterPayment.setListener(selected -> filtersData.financePayment = selected);
        layout.filterPayoff.setListener(selected -> filtersData.financePayoff = selected);
    }

    @FunctionalInterface
    public interface FilterActionListener {
        void onApplyClick(FiltersScreenData data);
    }

    public FiltersScreenView(Context context) {
        super(context);
        init(context);
    }

    public FiltersScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FiltersScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public FiltersScreenView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    public FiltersScreenView setListener(FilterActionListener listener) {
        this.listener = listener;
        return this;
    }

    public void updateData(FiltersScreenData data) {
        try {
            // Cloning leaves the caller's object untouched while the user toggles rows. A shallow
            // copy is enough because all fields are booleans.
            filtersData = (FiltersScreenData) data.clone();
        } catch (CloneNotSupportedException e) {
            Timber.w("updateData: %s", e.getMessage());
            // In this fallback the caller's object is shared, so later toggles change it directly.
            filtersData = data;
        }
        updateContent();
    }

    public FiltersScreenData getFiltersData() {
        // Returns the live working object rather than a copy.
        return filtersData;
    }

    private void updateContent() {
        // Each setSelected also fires that row's listener, which writes the same value back into
        // filtersData, so this sequence leaves the data as it found it.
        layout.filterSend.setSelected(filtersData.workSend);
        layout.filterOpens.setSelected(filtersData.workOpens);
        layout.filterAfter.setSelected(filtersData.workAfter_19);
        layout.filterWeekends.setSelected(filtersData.work7days);

        layout.filterExpress.setSelected(filtersData.postExpress);
        layout.filterStandard.setSelected(filtersData.postStandard);
        layout.filterAbroad.setSelected(filtersData.postAbroad);
        layout.filterOnline.setSelected(filtersData.postOnline);
        layout.filterDHL.setSelected(filtersData.postDHL);

        layout.filterCard.setSelected(filtersData.financeCard);
        layout.filterCash.setSelected(filtersData.financeCash);
        layout.filterTransfer.setSelected(filtersData.financeTransfer);
        layout.filterPayment.setSelected(filtersData.financePayment);
        layout.filterPayoff.setSelected(filtersData.financePayoff);
    }
}
