/*
 * Lets the user pick a value for a Selector on a popup screen. startForResult parks the selector
 * in a static field, and implementCreateContent picks it up, prefills the text field from it and
 * wires the listeners. Every text change clears the chosen item and calls updateUi, which loads
 * matching items on a background thread and adds each one as an animated view on the UI thread.
 * Picking an item, confirming text, cancelling or pressing back all end in returnItemResult, which
 * writes the result into the selector and closes the screen.
 */
package ua.valretor.android.app.ui.activity;

import android.Activity;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.util.Units;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import throwables.NotOkay;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.ui.view.EditText;
import ua.valretor.android.app.ui.view.Selector;

/**
 * All the behaviour is moved to the Selector inheritants,
 * while SelectorActivity just gets what to do from them.
 */
public class SelectorActivity extends PopupActivity {

    private static final String EXTRA_TEXT = "text";
    private static final String EXTRA_ARGS = "args";
    private static final String EXTRA_ITEM = "item";

    public static final String EXTRA_NEW_TEXT = "new-text";
    public static final String EXTRA_NEW_ITEM = "new-item";

    /**
     * Handoff from startForResult to the next created instance; being static, it holds whichever
     * selector was passed last.
     */
    private static Selector<Object, Object> selectorInstance;

    private Selector<Object, Object> selector;
    private EditText field;
    private View clearButton;
    private ViewGroup itemsContainer;

    private View popup;
    private TextView popupTextView;

    private LayoutInflater inflater;

    /**
     * Starts as the selector's value and is set on item click or on a successful onOkay. It is
     * reset to null on every text edit, and cancel and back return it as it is.
     */
    private Object item;
    /**
     * Compared by reference only; a fresh Object for each updateUi call gives each item load its
     * own token.
     */
    private Object currentState;
    /**
     * Token of the newest onPause; onResume sets it to null so the pending finish sees a mismatch.
     */
    private Object pauseToken;

    private String pasteFromClipboard = "";

    /**
     * Shared by updateUi and by the NotOkay branch of the okay listener; a null popup text from
     * the selector hides the popup.
     */
    private void showPopup(final String value) {
        String popupText = selector.getPopupText(this, value);
        if (popupText == null) {
            popup.setVisibility(View.GONE);
        } else {
            popupTextView.setText(popupText);
            popup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the list for the field's current text. The clear button shows only for non-empty
     * text, and the popup shows only when the selector asks for it always.
     */
    private void updateUi() {
        String value = field.getValue();
        if (value.isEmpty()) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }

        if (selector.alwaysShowPopup()) {
            showPopup(value);
        } else {
            hidePopup();
        }

        // Old item views go at once; the loader that added them is stopped by the token swap
        // below.
        itemsContainer.removeAllViews();

        // a newer call of updateUi replaces the state and stops the older item loaders
        final Object state = currentState = new Object();

        // getItems runs off the UI thread, and each item is posted separately so the views appear
        // one by one, about 48 ms apart.
        new Thread() {
            @Override
            public void run() {
                for (Object item : selector.getItems(SelectorActivity.this, value)) {
                    // Checked once per item, so a loader whose text has since changed stops
                    // iterating early.
                    if (state != currentState) {
                        return;
                    }

                    runOnUiThread(new Runnable() {
                        // A field rather than a local, so the removal callback below can refer to
                        // the view that createItemView returns.
                        View itemView;
                        public void run() {
                            // Checked again on the UI thread, because updateUi may have run
                            // between posting and running; without it, items for the old text
                            // would be added after removeAllViews.
                            if (state != currentState) {
                                return;
                            }

                            itemView = selector.createItemView(SelectorActivity.this, inflater, itemsContainer, item, value, () -> {
                                itemsContainer.removeView(itemView);
                            });

                            itemView.setClickable(true);
                            itemView.setFocusable(true);

                            itemView.setOnClickListener((View v) -> {
                                SelectorActivity.this.item = item;

                                // onItemClick decides the result: true returns the item with its
                                // toString as text, while false returns empty text and a null
                                // item.
                                if (selector.onItemClick(SelectorActivity.this, item.toString(), item)) {
                                    returnItemResult(item.toString(), item);
                                } else {
                                    returnItemResult("", null);
                                }
                            });

                            itemsContainer.addView(itemView);

                            // Fade-in and slide run together over 256 ms; the slide starts at the
                            // offset Units.dpToPx gives for 64 and ends at 0.
                            itemView.setAlpha(0);
                            final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                            animator.setDuration(256);
                            animator.addUpdateListener((ValueAnimator a) -> {
                                float value = (float) animator.getAnimatedValue();
                                itemView.setAlpha(value);
                            });
                            animator.start();

                            int offset = (int) Units.dpToPx(64, SelectorActivity.this);
                            itemView.setTranslationY(offset);
                            final ValueAnimator animator2 = ValueAnimator.ofFloat(offset, 0);
                            animator2.setDuration(256);
                            animator2.addUpdateListener((ValueAnimator a) -> {
                                float value = (float) animator2.getAnimatedValue();
                                itemView.setTranslationY(value);
                            });
                            animator2.start();
                        }
                    });

                    try {
                        // Paces the loader; an interrupt only cuts the pause short and the loop
                        // goes on.
                        Thread.sleep(48);
                    } catch (InterruptedException e) {
                        // no problem
                    }
                }
            }
        }.start();
    }

    @Override
    protected void onKeyboardHidden() {
    }

    @Override
    protected void implementCreateContent(Bundle savedInstanceState) {
        selector = SelectorActivity.selectorInstance;

        // Without a handed-over selector there is nothing to edit, so the screen closes at once.
        if (selector == null) {
            finish();
            return;
        }

        String value = selector.getText().toString();
        item = selector.getValue(false);

        inflater = getLayoutInflater();

        setContentView(R.layout.activity_selector);

        field = findViewById(R.id.field);
        field.setHint(selector.getHint(getResources()));
        field.setText(value);

        // Puts the cursor after the prefilled text.
        field.setSelection(value.length());

        InputFilter[] filters = selector.getInputFilters();
        if (filters != null) {
            field.setFilters(filters);
        }

        // The size is 12 sp while the field is empty and 16 sp once it has text. The listener
        // repeats the check so the size follows every edit.
        field.setTextSize(TypedValue.COMPLEX_UNIT_SP, value.isEmpty() ? 12 : 16);
        field.addValueChangedListener((String newValue) -> {
            field.setTextSize(TypedValue.COMPLEX_UNIT_SP, newValue.isEmpty() ? 12 : 16);

            item = null;
            updateUi();
        });
        field.addOnOkayListener((String text) -> {
            // onOkay runs on its own thread, and both outcomes switch back to the UI thread before
            // touching views.
            new Thread(() -> {
                try {
                    final Object okayItem = selector.onOkay(this, text);
                    item = okayItem;

                    runOnUiThread(() -> {
                        returnItemResult(okayItem.toString(), okayItem);
                    });
                } catch (NotOkay o) {
                    runOnUiThread(() -> {
                        showPopup(text);
                    });
                }
            }).start();
        });

        clearButton = findViewById(R.id.clear_button);
        clearButton.setOnClickListener((view) -> {
            field.setText("");
        });

        findViewById(R.id.cancel_button).setOnClickListener((view) -> {
            // Cancel keeps the current text and item rather than discarding them, the same as
            // back.
            returnItemResult(field.getValue(), item);
        });

        itemsContainer = findViewById(R.id.items_container);

        popup = findViewById(R.id.popup);
        popupTextView = findViewById(R.id.popup_textview);
        // The first fill runs only after every view it uses has been looked up.
        updateUi();
    }

    /**
     * Hides the keyboard, stores the item and trimmed text in the selector and returns an empty
     * intent. It then clears the selector's args and sets the closing animation; "  abc " is
     * stored as "abc".
     */
    private void returnItemResult(String text, Object item) {
        hideKeyboard();
        selector.setValue(item, text.trim());

        returnResult(new Intent());
        selector.clearArgs();

        overridePendingTransition(R.anim.selector_activity_finish_in, R.anim.selector_activity_finish_out);
    }

    @Override
    public void onBackPressed() {
        returnItemResult(field.getValue(), item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen hides the keyboard and finishes the activity one second later,
        // unless it resumes first.
        final Object pause = pauseToken = new Object();
        // Comparing against the field lets onResume, or a newer pause, cancel this task by
        // replacing the token.
        postDelayed(() -> {
            if (pause != pauseToken) {
                return;
            }
            hideKeyboard();
            finish();
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pauseToken = null;
    }

    public static void startForResult(Activity activity, Selector<?, ?> selectorInstance,
                                      Activity.ResultCallback callback) {
        // The intent carries no extras; the selector reaches the new screen only through this
        // static field.
        SelectorActivity.selectorInstance = (Selector<Object, Object>)selectorInstance;

        activity.startActivityForResult(
                new Intent(activity, SelectorActivity.class), callback);
        activity.overridePendingTransition(R.anim.selector_activity_start_in, R.anim.selector_activity_start_out);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain. When the hint starts with the given prefix, it logs an event
        // and looks for a clipboard token to prefill the field.
        if (hasFocus && selector.getHint(getResources()).startsWith("Введіть")) {
            ThisApp.logEvent(this, "Home_номер_відправлення");
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // A null clip, or a clip item without text, throws inside this block and is only
            // printed.
            try {
                ClipData clipData = clipboard.getPrimaryClip();
                pasteFromClipboard = clipData.getItemAt(0).getText().toString();
                // Commas, periods and semicolons become spaces, then the text is split on single
                // spaces. "AB123456789CD, x" gives the tokens "AB123456789CD", "" and "x".
                pasteFromClipboard = pasteFromClipboard.replaceAll("[,.;]", " ");
                String[] split = pasteFromClipboard.split(" ");
                for (String s : split) {
                    // The first 13-character token that passes isNumeric replaces the field text,
                    // with the cursor at the end.
                    if (s.length() == 13 && isNumeric(s)) {
                        field.setText(s);
                        field.setSelection(field.getText().length());
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops the first two and last three characters and matches the rest as an optionally signed
     * decimal number; for "AB123456789CD" it tests "12345678". A length-5 string tests "" and
     * returns false, while shorter strings make substring throw.
     */
    public static boolean isNumeric(String str) {
        String substring = str.substring(2, str.length() - 3);
        return substring.matches("-?\\d+(\\.\\d+)?");
    }
}
