package ua.valretor.android.app.ui.view;

import android.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import throwables.NotOkay;

import ua.valretor.android.app.R;

/**
 * The barcode selector of a courier "get" order's barcode row. OK or Enter puts a barcode that
 * keeps the tracking selector's rule into the row and opens nothing; any other text leaves the row
 * empty.
 */
public class BarcodeSelector extends Selector<String, Void> {

    public BarcodeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getHint(Resources resources) {
        return resources.getString(R.string.enter_barcode);
    }

    @Override
    public String getPopupText(Context context, String value) {
        return value.length() >= 1 && value.length() <= 12 ? context.getString(R.string.barcode_must_consist) : null;
    }

    @Override
    public List<String> getItems(Context context, String query) {
        return Collections.emptyList();
    }

    @Override
    public View createItemView(Context context, LayoutInflater inflater, ViewGroup parent, String barcode, String query, Runnable onListChanged) {
        return null; // no items
    }

    @Override
    public String onOkay(Activity context, String barcode) throws NotOkay {
        ua.valretor.android.app.ui.main.tracking.BarcodeSelector.check(barcode);
        return barcode;
    }

    @Override
    public InputFilter[] getInputFilters() {
        return new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(13)};
    }

    @Override
    public void setValue(String value, String query) {
        // Only a barcode that onOkay gave (or the row's own) is shown; typed text that is not one is dropped.
        super.setValue(value, value == null ? "" : value);
    }
}
