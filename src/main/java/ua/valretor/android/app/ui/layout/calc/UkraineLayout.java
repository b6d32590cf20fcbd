/*
 * A form tab for picking an origin and a destination, each a city or post code, before a cost
 * calculation within Ukraine. Each of the four constructors inflates the same layout and wires the
 * same listeners. Error-state changes on either selector recompute the submit button's enabled
 * state. A swap button exchanges the two fields. Submit opens the next fragment only when both
 * values are present. The host context must be a CalcActivity. saveState and restoreFromState
 * round-trip the two selected values through a Bundle under the keys "from" and "to".
 */
package ua.valretor.android.app.ui.layout.calc;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Retainable;
import android.view.Tab;
import android.view.ValueChangedListener;
import android.view.View;
import android.widget.FrameLayout;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.PostCodeWithCity;
import ua.valretor.android.app.ui.activity.calc.CalcActivity;
import ua.valretor.android.app.ui.fragment.calc.ukraine.SelectTypeCalcFragment;
import ua.valretor.android.app.ui.view.SubmitButton;
import ua.valretor.android.app.ui.view.calc.ukraine.CityOrPostCodeSelector;

/**
 * Serves as a tab through Tab, which supplies getTitle, and as Retainable, which saves and
 * restores the selected pair across recreation.
 */
public class UkraineLayout extends FrameLayout implements Tab, Retainable {

    /**
     * The tab label is read from resources on each call, so it follows the current locale.
     */
    @Override
    public String getTitle() {
        return getResources().getString(R.string.tab_title_ukraine);
    }

    /**
     * Origin selector; updateErrorState reads its error state and its value feeds the submit
     * handler, the swap handler and saveState.
     */
    private final CityOrPostCodeSelector fromField;
    private final CityOrPostCodeSelector toField;
    /**
     * Its enabled state is written by updateErrorState and by the submit handler, whichever ran
     * last.
     */
    private final SubmitButton submitButton;

    /**
     * Programmatic constructor; its body is identical to the other three, so a change to the
     * wiring must be repeated in all four.
     */
    public UkraineLayout(Context context) {
        super(context);

        // The cast throws ClassCastException if the view is created with any context other than a
        // CalcActivity, for example a wrapping themed context.
        final CalcActivity activity = (CalcActivity)getContext();
        // Inflated with attachToRoot false so the content gets layout params for this parent but
        // is not added yet; addView at the end attaches it once every listener is in place.
        View contentView = activity.getLayoutInflater().inflate(R.layout.layout_calc_ukraine, this, false);

        fromField = (CityOrPostCodeSelector) contentView.findViewById(R.id.from_selector);
        // The callback ignores the reported flag and recomputes from both fields, so clearing one
        // field's error cannot enable submit while the other still has one.
        fromField.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean errorState) {
                updateErrorState();
            }
        });

        toField = (CityOrPostCodeSelector) contentView.findViewById(R.id.to_selector);
        toField.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean errorState) {
                updateErrorState();
            }
        });

        // Both values and both texts are captured before any write, since the first setValue would
        // otherwise overwrite the data the other field needs. Example: from holds A shown as "a",
        // to holds B shown as "b"; after a click from holds B with "b" and to holds A with "a". A
        // null value is swapped the same way.
        contentView.findViewById(R.id.swap_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PostCodeWithCity savedFromValue = fromField.getValue();
                String fromText = fromField.getText().toString();
                PostCodeWithCity savedToValue = toField.getValue();
                String toText = toField.getText().toString();
                // setText follows setValue, so each field ends up showing the swapped text even if
                // setValue itself changes the field's text.
                fromField.setValue(savedToValue);
                fromField.setText(toText);
                toField.setValue(savedFromValue);
                toField.setText(fromText);
            }
        });

        submitButton = (SubmitButton) contentView.findViewById(R.id.submit_button);
        submitButton.setText(R.string.next);
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read at click time rather than cached, so edits and swaps made after
                // the last error-state change are seen.
                PostCodeWithCity from = fromField.getValue();
                PostCodeWithCity to = toField.getValue();
                // Navigation needs both ends; updateErrorState can enable the button while a value
                // is still null, and this check catches that case.
                if (from != null && to != null) {

                    // Logs a fixed analytics event name for this calculation path before
                    // navigating.
                    ThisApp.logEvent(activity, "Розрахунок вартості - в межах України");

                    // The selected pair is handed to SelectTypeCalcFragment, and the activity
                    // performs the fragment transaction.
                    activity.openFragment(new SelectTypeCalcFragment(from, to), (byte) 1);
                } else {
                    // Disables the button instead of navigating. It stays disabled until a
                    // selector's error state changes and updateErrorState runs again.
                    submitButton.setState(SubmitButton.STATE_DISABLED);
                }
            }
        });

        addView(contentView);
    }

    /**
     * Constructor used when inflating from XML; same wiring as the programmatic constructor.
     */
    public UkraineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        final CalcActivity activity = (CalcActivity)getContext();
        View contentView = activity.getLayoutInflater().inflate(R.layout.layout_calc_ukraine, this, false);

        fromField = (CityOrPostCodeSelector) contentView.findViewById(R.id.from_selector);
        fromField.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean errorState) {
                updateErrorState();
            }
        });

        toField = (CityOrPostCodeSelector) contentView.findViewById(R.id.to_selector);
        toField.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean errorState) {
                updateErrorState();
            }
        });

        contentView.findViewById(R.id.swap_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PostCodeWithCity savedFromValue = fromField.getValue();
                String fromText = fromField.getText().toString();
                PostCodeWithCity savedToValue = toField.getValue();
                String toText = toField.getText().toString();
                fromField.setValue(savedToValue);
                fromField.setText(toText);
                toField.setValue(savedFromValue);
                toField.setText(fromText);
            }
        });

        submitButton = (SubmitButton) contentView.findViewById(R.id.submit_button);
        submitButton.setText(R.string.next);
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PostCodeWithCity from = fromField.getValue();
                PostCodeWithCity to = toField.getValue();
                if (from != null && to != null) {
                    ThisApp.logEvent(activity, "Розрахунок вартості - в межах України");

                    activity.openFragment(new SelectTypeCalcFragment(from, to), (byte) 1);
                } else {
                    submitButton.setState(SubmitButton.STATE_DISABLED);
                }
            }
        });

        addView(contentView);
    }

    /**
     * Constructor with a default style attribute; the body repeats the same wiring.
     */
    public UkraineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final CalcActivity activity = (CalcActivity)getContext();
        View contentView = activity.getLayoutInflater().inflate(R.layout.layout_calc_ukraine, this, false);

        fromField = (CityOrPostCodeSelector) contentView.findViewById(R.id.from_selector);
        fromField.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean errorState) {
                updateErrorState();
            }
        });

        toField = (CityOrPostCodeSelector) contentView.findViewById(R.id.to_selector);
        toField.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean errorState) {
                updateErrorState();
            }
        });

        contentView.findViewById(R.id.swap_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PostCodeWithCity savedFromValue = fromField.getValue();
                String fromText = fromField.getText().toString();
                PostCodeWithCity savedToValue = toField.getValue();
                String toText = toField.getText().toString();
                fromField.setValue(savedToValue);
                fromField.setText(toText);
                toField.setValue(savedFromValue);
                toField.setText(fromText);
            }
        });

        submitButton = (SubmitButton) contentView.findViewById(R.id.submit_button);
        submitButton.setText(R.string.next);
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PostCodeWithCity from = fromField.getValue();
                PostCodeWithCity to = toField.getValue();
                if (from != null && to != null) {
                    ThisApp.logEvent(activity, "Розрахунок вартості - в межах України");

                    activity.openFragment(new SelectTypeCalcFragment(from, to), (byte) 1);
                } else {
                    submitButton.setState(SubmitButton.STATE_DISABLED);
                }
            }
        });

        addView(contentView);
    }

    /**
     * Constructor with both default style attribute and resource; the body repeats the same
     * wiring.
     */
    public UkraineLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        final CalcActivity activity = (CalcActivity)getContext();
        View contentView = activity.getLayoutInflater().inflate(R.layout.layout_calc_ukraine, this, false);

        fromField = (CityOrPostCodeSelector) contentView.findViewById(R.id.from_selector);
        fromField.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean errorState) {
                updateErrorState();
            }
        });

        toField = (CityOrPostCodeSelector) contentView.findViewById(R.id.to_selector);
        toField.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean errorState) {
                updateErrorState();
            }
        });

        contentView.findViewById(R.id.swap_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PostCodeWithCity savedFromValue = fromField.getValue();
                String fromText = fromField.getText().toString();
                PostCodeWithCity savedToValue = toField.getValue();
                String toText = toField.getText().toString();
                fromField.setValue(savedToValue);
                fromField.setText(toText);
                toField.setValue(savedFromValue);
                toField.setText(fromText);
            }
        });

        submitButton = (SubmitButton) contentView.findViewById(R.id.submit_button);
        submitButton.setText(R.string.next);
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PostCodeWithCity from = fromField.getValue();
                PostCodeWithCity to = toField.getValue();
                if (from != null && to != null) {
                    ThisApp.logEvent(activity, "Розрахунок вартості - в межах України");

                    activity.openFragment(new SelectTypeCalcFragment(from, to), (byte) 1);
                } else {
                    submitButton.setState(SubmitButton.STATE_DISABLED);
                }
            }
        });

        addView(contentView);
    }

    /**
     * Submit is disabled when either field reports an error and enabled only when both are clear.
     * Example: from in error and to clear gives disabled; clearing from's error gives enabled.
     */
    private void updateErrorState() {
        submitButton.setState(fromField.getErrorState() || toField.getErrorState() ? SubmitButton.STATE_DISABLED : SubmitButton.STATE_ENABLED);
    }

    /**
     * Only the two selected values are stored, not the typed text. The keys must match those read
     * in restoreFromState.
     */
    @Override
    public Bundle saveState() {
        Bundle state = new Bundle();
        // Uses the getValue(false) overload, unlike the submit and swap handlers, which call the
        // no-argument getValue().
        state.putBundle("from", PostCodeWithCity.toBundle(fromField.getValue(false)));
        state.putBundle("to", PostCodeWithCity.toBundle(toField.getValue(false)));
        return state;
    }

    @Override
    public void restoreFromState(Bundle state) {
        fromField.setValue(PostCodeWithCity.fromBundle(state.getBundle("from")));
        toField.setValue(PostCodeWithCity.fromBundle(state.getBundle("to")));
    }
}
