/*
 * Drives the parcel option of the calculator, where the user types weight, length, height and
 * width into four text fields. Each field's value listener parses the text, resets negatives to
 * "0.0", and flags or corrects values over that field's limit. Each field's error-state listener
 * then recomputes from all four flags whether submit is allowed. On submit, getters turn the text
 * into whole numbers and two combined checks run before a ParcelFragment is opened. Every field
 * reference is set in createView, so it must run before submitting, saving or restoring.
 */
package ua.valretor.android.app.ui.controller.calc;

import android.os.Bundle;
import android.util.Units;
import android.view.LayoutInflater;
import android.view.Retainable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PostCodeWithCity;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.activity.calc.CalcActivity;
import ua.valretor.android.app.ui.controller.SubmitLayoutController;
import ua.valretor.android.app.ui.fragment.calc.ukraine.ParcelFragment;
import ua.valretor.android.app.ui.view.EditText;
import ua.valretor.android.app.ui.view.SubmitButton;

public class ParcelCalcLayoutController implements SubmitLayoutController,
		Retainable {

	/**
	 * Upper limits read by the value listeners: the first for length, the second for both height
	 * and width. Going over one flags the field but keeps the typed text.
	 */
	public static float MAX_ALOUD_LENGTH = 120f;
	public static float MAX_ALOUD_HEIGHT_WIDTH = 70f;

	private final CalcActivity activity;
	private final SubmitButton submitButton;

	private final PostCodeWithCity from;
	private final PostCodeWithCity to;

	private EditText weightField;
	private EditText lengthField;
	private EditText heightField;
	private EditText widthField;

	public ParcelCalcLayoutController(CalcActivity activity,
			SubmitButton submitButton, PostCodeWithCity from, PostCodeWithCity to) {
		this.activity = activity;
		this.submitButton = submitButton;
		this.from = from;
		this.to = to;
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup parent) {
		View view = inflater.inflate(R.layout.layout_calc_parcel, parent, false);

		weightField = (EditText) view.findViewById(R.id.weight_field);
		// A negative value becomes "0.0" and is flagged. A value over 30 becomes "30.0" with no
		// error. Comma input such as "1,5" fails to parse here, so these checks are skipped and
		// the field is flagged only when the text is not a number even with the comma as a point.
		weightField.addValueChangedListener(value -> {
			String corrected = value;
			try {
				float weight = Float.parseFloat(value);
				weightField.setErrorState(false);
				if (weight < 0) {
					corrected = "0.0";
					weightField.setErrorState(true);
				} else if (weight > 30.0f) {
					corrected = "30.0";
				}
			} catch (NumberFormatException e) {
				// unparsable input is left as typed
				weightField.setErrorState(!isReadable(value));
			}
			// The text is rewritten only when a correction was made, so ordinary typing is not
			// overwritten.
			if (!corrected.equals(value)) {
				weightField.setText(corrected);
			}
		});
		weightField.addErrorStateChangedListener(state -> onErrorStateChanged());

		lengthField = (EditText) view.findViewById(R.id.length_field);
		lengthField.addValueChangedListener(value -> {
			String corrected = value;
			try {
				float length = Float.parseFloat(value);
				lengthField.setErrorState(false);
				if (length < 0) {
					corrected = "0.0";
					lengthField.setErrorState(true);
				} else if (length > MAX_ALOUD_LENGTH) {
					// Unlike weight, an over-long length is kept as typed, marked as an error and
					// explained in a popup.
					lengthField.setErrorState(true);
					showWarning(R.string.max_length_error);
				}
			} catch (NumberFormatException e) {
				// unparsable input is left as typed
				lengthField.setErrorState(!isReadable(value));
			}
			if (!corrected.equals(value)) {
				lengthField.setText(corrected);
			}
		});
		lengthField.addErrorStateChangedListener(state -> onErrorStateChanged());

		heightField = (EditText) view.findViewById(R.id.height_field);
		widthField = (EditText) view.findViewById(R.id.width_field);

		heightField.addValueChangedListener(value -> {
			String corrected = value;
			try {
				float height = Float.parseFloat(value);
				heightField.setErrorState(false);
				if (height < 0) {
					corrected = "0.0";
					heightField.setErrorState(true);
				} else if (height > MAX_ALOUD_HEIGHT_WIDTH) {
					heightField.setErrorState(true);
					showWarning(R.string.max_height_error);
				}
			} catch (NumberFormatException e) {
				// unparsable input is left as typed
				heightField.setErrorState(!isReadable(value));
			}
			if (!corrected.equals(value)) {
				heightField.setText(corrected);
			}
		});
		heightField.addErrorStateChangedListener(state -> onErrorStateChanged());

		widthField.addValueChangedListener(value -> {
			String corrected = value;
			try {
				float width = Float.parseFloat(value);
				widthField.setErrorState(false);
				if (width < 0) {
					corrected = "0.0";
					widthField.setErrorState(true);
				} else if (width > MAX_ALOUD_HEIGHT_WIDTH) {
					widthField.setErrorState(true);
					showWarning(R.string.max_height_error);
				}
			} catch (NumberFormatException e) {
				// unparsable input is left as typed
				widthField.setErrorState(!isReadable(value));
			}
			if (!corrected.equals(value)) {
				widthField.setText(corrected);
			}
		});
		widthField.addErrorStateChangedListener(state -> onErrorStateChanged());
		submitButton.setState(SubmitButton.STATE_DISABLED);
		return view;
	}

	/**
	 * A single flagged field is enough to disable submit. For example, with weight fine but width
	 * 80, the button stays disabled until width is corrected.
	 */
	private void onErrorStateChanged() {
		boolean errorState = weightField.getErrorState()
				|| lengthField.getErrorState() || heightField.getErrorState()
				|| widthField.getErrorState();
		submitButton.setState(errorState ? SubmitButton.STATE_DISABLED
				: SubmitButton.STATE_ENABLED);
	}

	/**
	 * Decides whether text that Float.parseFloat rejected is still acceptable. Empty text counts
	 * as readable, and so does text that parses once commas become points, such as "1,5". Anything
	 * else, such as "abc", returns false and the caller flags the field.
	 */
	private static boolean isReadable(String value) {
		if (value.isEmpty()) {
			return true;
		}
		try {
			Float.parseFloat(value.replace(",", "."));
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private void showWarning(int resId) {
		// The calculator activity is used here as a PopupActivity; this local copy is what the
		// close-button lambda captures.
		final PopupActivity activity = this.activity;
		activity.showPopup((inflater, parent) -> {
			View errorView = inflater.inflate(
					R.layout.popup_warning, parent, false);
			errorView.findViewById(R.id.close_button).setOnClickListener(
					(view) -> {
						activity.hidePopup();
					});
			TextView errorText = (TextView) errorView
					.findViewById(R.id.error_textview);
			errorText.setText(resId);
			return errorView;
		});
	}

	@Override
	public void onSubmit() {
		// The sum of the three truncated sizes is capped at 250 even when each size is within its
		// own limit, so 120 + 70 + 70 = 260 is rejected.
		if (getMaxSizeCm() + getHeightCm() + getWidthCm() > 250) {
			showWarning(R.string.max_dimensions_error);
			return;
		}
		// This runs after the size check, so a parcel that is both oversized and has a zero side
		// gets only the size warning. Because of truncation, a side of 0.5 counts as zero.
		if (getMaxSizeCm() == 0 || getHeightCm() == 0 || getWidthCm() == 0
				|| getWeightG() == 0) {
			showWarning(R.string.zero_dimensions_error);
			return;
		}

		activity.openFragment(
				new ParcelFragment(from, to, getWeightG(),
						getMaxSizeCm(),
						getHeightCm(), getWidthCm()),
				(byte) 1);
	}

	/**
	 * Empty text counts as zero, and a comma is read as a decimal point before the number is
	 * passed to Units.kgToGrams.
	 */
	public int getWeightG() {
		String value = !weightField.getValue().isEmpty() ? weightField
				.getValue() : "0";
		return Units.kgToGrams(Double.parseDouble(value.replace(",", ".")));
	}

	public int getWidthCm() {
		String value = !widthField.getValue().isEmpty() ? widthField.getValue()
				: "0";
		// Truncates rather than rounds, so "12,7" becomes 12.7 and then 12.
		return (int) Float.parseFloat(value.replace(",", "."));
	}

	public int getHeightCm() {
		String value = !heightField.getValue().isEmpty() ? heightField
				.getValue() : "0";
		return (int) Float.parseFloat(value.replace(",", "."));
	}

	/**
	 * Reads the length field, which onSubmit passes to ParcelFragment as the maximum size; parsing
	 * works as in getWidthCm.
	 */
	public int getMaxSizeCm() {
		String value = !lengthField.getValue().isEmpty() ? lengthField
				.getValue() : "0";
		return (int) Float.parseFloat(value.replace(",", "."));
	}

	@Override
	public Bundle saveState() {
		Bundle bundle = new Bundle();
		// Stores the raw text, including empty or unparsed entries. The keys must match those read
		// in restoreFromState, where the length field uses "maxSize".
		bundle.putString("weight", weightField.getValue());
		bundle.putString("maxSize", lengthField.getValue());
		bundle.putString("width", widthField.getValue());
		bundle.putString("height", heightField.getValue());
		return bundle;
	}

	@Override
	public void restoreFromState(Bundle state) {
		// Expects a Bundle from saveState, with the fields already assigned by createView;
		// Bundle.getString gives null for an absent key.
		weightField.setText(state.getString("weight"));
		lengthField.setText(state.getString("maxSize"));
		widthField.setText(state.getString("width"));
		heightField.setText(state.getString("height"));
	}
}
