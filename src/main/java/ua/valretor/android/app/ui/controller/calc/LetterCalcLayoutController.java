/*
 * Drives the letter option of the calculator. createView inflates a layout holding a weight
 * slider, and a listener on that slider enables the shared submit button only when a non-zero
 * weight step is chosen. onSubmit reads the slider's current text as the weight and opens a
 * LetterFragment for the stored origin and destination. saveState and restoreFromState round-trip
 * that text under the key "weight". Both use the slider field, so createView has to run first.
 */
package ua.valretor.android.app.ui.controller.calc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Retainable;
import android.view.Value2ChangedListener;
import android.view.View;
import android.view.ViewGroup;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PostCodeWithCity;
import ua.valretor.android.app.ui.activity.calc.CalcActivity;
import ua.valretor.android.app.ui.controller.SubmitLayoutController;
import ua.valretor.android.app.ui.fragment.calc.ukraine.LetterFragment;
import ua.valretor.android.app.ui.view.Slider;
import ua.valretor.android.app.ui.view.SubmitButton;

public class LetterCalcLayoutController implements SubmitLayoutController,
		Retainable {

	private final CalcActivity activity;
	private final SubmitButton submitButton;

	private final PostCodeWithCity from;
	private final PostCodeWithCity to;

	private Slider<String> weightSlider;

	public LetterCalcLayoutController(CalcActivity activity,
			SubmitButton submitButton, PostCodeWithCity from, PostCodeWithCity to) {
		this.activity = activity;
		this.submitButton = submitButton;
		this.from = from;
		this.to = to;
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup parent) {
		View view = inflater.inflate(R.layout.layout_calc_letter, parent, false);

		weightSlider = (Slider<String>) view.findViewById(R.id.weight_slider);
		// The items are strings; index 0 is the "0" step, which the listener below treats as no
		// weight chosen.
		weightSlider.setItems(new String[] { "0", "250", "500", "1000", "2000" });
		weightSlider
				.addValueChangedListener(new Value2ChangedListener<String, Integer>() {
					@Override
					public void onValueChanged(String value, Integer index) {
						if (index.intValue() == 0) {
							submitButton.setState(SubmitButton.STATE_DISABLED);
						} else {
							submitButton.setState(SubmitButton.STATE_ENABLED);
						}
					}
				});

		// Starts disabled because no slider change has yet reported a non-zero step.
		submitButton.setState(SubmitButton.STATE_DISABLED);
		return view;
	}

	@Override
	public void onSubmit() {
		// The text is parsed as a float and then truncated, so "250" gives 250; every item is a
		// whole number, so nothing is lost.
		int weight = (int) Float.parseFloat(weightSlider.getValue());
		activity.openFragment(
				new LetterFragment(from, to,
						weight), (byte) 1);
	}

	@Override
	public Bundle saveState() {
		Bundle bundle = new Bundle();
		bundle.putString("weight", weightSlider.getValue());
		return bundle;
	}

	@Override
	public void restoreFromState(Bundle state) {
		weightSlider.setValue(state.getString("weight"));
	}
}
