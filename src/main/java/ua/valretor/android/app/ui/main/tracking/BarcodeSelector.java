/*
 * Provides the barcode entry field, whose suggestions come from the saved search history. Each
 * suggestion can be removed from that history, and clicking one opens tracking directly. Typed
 * input is uppercased and capped at 13 characters, and a hint popup shows while it is shorter.
 * Confirming runs the format check, then adds the barcode to the history, logs the event and opens
 * tracking. After each selection the field is cleared again.
 */
package ua.valretor.android.app.ui.main.tracking;

import android.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import throwables.NotFound;
import throwables.NotOkay;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.BarcodeSearchHistory;
import ua.valretor.android.app.ui.view.Selector;

public class BarcodeSelector extends Selector<String, Void> {


    public BarcodeSelector(Context context) {
        super(context);
    }

    public BarcodeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarcodeSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BarcodeSelector(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public List<String> getItems(Context context, String query) {
        // Keeps only history entries that start with the query, so an empty query matches every
        // entry.
        List<String> barcodes = new ArrayList<>();
        for (String barcode : BarcodeSearchHistory.getSearchHistory(context)) {
            if (barcode.startsWith(query)) {
                barcodes.add(barcode);
            }
        }
        return barcodes;
    }

    @Override
    public String getHint(Resources resources) {
        return resources.getString(R.string.enter_barcode);
    }

    @Override
    public boolean alwaysShowPopup() {
        return true;
    }

    @Override
    public View createItemView(Context context, LayoutInflater inflater, ViewGroup parent, final String barcode, String query, final Runnable onListChanged) {
        View view = inflater.inflate(R.layout.item_barcode_removable, parent, false);
        ((TextView) view.findViewById(R.id.textview)).setText(barcode);
        // onListChanged runs only after a successful removal; a NotFound is wrapped in
        // NotFound.Error and rethrown, which skips it.
        view.findViewById(R.id.remove_button).setOnClickListener(view1 -> {
            try {
                BarcodeSearchHistory.removeItem(context, barcode);
            } catch (NotFound notFound) {
                throw new NotFound.Error(notFound);
            }
            onListChanged.run();
        });
        return view;
    }

    @Override
    public boolean onItemClick(Context context, String barcode, String query) {
        ThisApp.logEvent(context,
                "\u0413\u043e\u043b\u043e\u0432\u043d\u0438\u0439\u0415\u043a\u0440\u0430\u043d_\u0422\u0440\u0435\u043a\u0456\u043d\u0433");
        TrackingActivity.start(context, barcode);
        return false;
    }

    @Override
    public String onOkay(final Activity context, final String barcode) throws NotOkay {
        // The check throws NotOkay before anything is stored, so malformed barcodes never reach
        // the history.
        check(barcode);
        BarcodeSearchHistory.addToSearchHistory(context, barcode);
        ThisApp.logEvent(context,
                "\u0413\u043e\u043b\u043e\u0432\u043d\u0438\u0439\u0415\u043a\u0440\u0430\u043d_\u0422\u0440\u0435\u043a\u0456\u043d\u0433");
        // Posting through runOnUiThread makes the screen start on the UI thread whatever thread
        // calls onOkay.
        context.runOnUiThread(() -> TrackingActivity.start(context, barcode));
        return "";
    }

    /**
     * The rule of a barcode that onOkay accepts (the courier's barcode rows keep it too).
     */
    public static void check(String barcode) throws NotOkay {
        // Both accepted forms are exactly 13 characters long; the first character decides which
        // form is checked.
        if (barcode.length() != 13) {
            throw new NotOkay();
        }
        // Letter form: two letters, nine digits, two letters, e.g. "RB123456789CN" passes while
        // "R1234567890CN" fails at index 1.
        if (Character.isLetter(barcode.charAt(0))) {
            for (int i = 0; i < 2; ++i) {
                if (!Character.isLetter(barcode.charAt(i))) {
                    throw new NotOkay();
                }
            }
            for (int i = 2; i < 11; ++i) {
                if (!Character.isDigit(barcode.charAt(i))) {
                    throw new NotOkay();
                }
            }
            for (int i = 11; i < 13; ++i) {
                if (!Character.isLetter(barcode.charAt(i))) {
                    throw new NotOkay();
                }
            }
        } else {
            // Digit form: all 13 characters must be digits, e.g. "1234567890123".
            for (int i = 0; i < 13; ++i) {
                if (!Character.isDigit(barcode.charAt(i))) {
                    throw new NotOkay();
                }
            }
        }
    }

    @Override
    public String getPopupText(Context context, String value) {
        // The hint shows for lengths 1 to 12; both empty and full 13-character input return null,
        // meaning no popup.
        if (value.length() >= 1 && value.length() <= 12) {
            return context.getString(R.string.barcode_must_consist);
        }
        return null;
    }

    @Override
    public InputFilter[] getInputFilters() {
        // AllCaps makes typed letters uppercase, and LengthFilter stops typing past 13, the only
        // length check accepts.
        return new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(13)};
    }

    @Override
    public void setValue(String value, String query) {
        // Ignores both arguments and always resets to an empty field.
        super.setValue(null, "");
    }
}
