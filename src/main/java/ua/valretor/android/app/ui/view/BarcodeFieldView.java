/*
 * Wraps a BarcodeSelector and a delete button in one inflated row, and passes value, error-state
 * and listener calls through to the selector. The row never removes itself: its owner decides
 * whether the delete button shows and what a tap on it runs.
 */
package ua.valretor.android.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ValueChangedListener;
import android.view.View;
import android.widget.FrameLayout;

import throwables.InvalidValue;

import ua.valretor.android.app.R;

/**
 * One barcode row: a BarcodeSelector and a delete button. The error state is the selector's.
 */
public class BarcodeFieldView extends FrameLayout {
    private BarcodeSelector barcodeSelector;
    private View deleteButton;

    public BarcodeFieldView(Context context) {
        super(context);
        init();
    }

    public BarcodeFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarcodeFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BarcodeFieldView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // With attachToRoot false, inflate returns the row's own root, which the lookups below
        // search before addView attaches it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_barcode_field, this, false);
        barcodeSelector = view.findViewById(R.id.barcode_selector);
        deleteButton = view.findViewById(R.id.delete_button);
        addView(view);
    }

    /**
     * A row with no barcode yet puts the selector into its error state and throws.
     */
    public String getValue() throws InvalidValue {
        String value = barcodeSelector.getValue();
        // Null becomes InvalidValue, so callers get either a barcode or the exception, never null.
        if (value == null) {
            throw new InvalidValue();
        }
        return value;
    }

    public boolean getErrorState() {
        return barcodeSelector.getErrorState();
    }

    public void addErrorStateChangedListener(ValueChangedListener<Boolean> listener) {
        barcodeSelector.addErrorStateChangedListener(listener);
    }

    public void setDeleteButtonVisible(boolean visible) {
        deleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDeleteAction(Runnable action) {
        // Calling this again replaces the previous action, since a view holds one click listener.
        deleteButton.setOnClickListener(v -> action.run());
    }
}
