/*
 * Builds the document option of the shipping calculator. It inflates a fixed layout with no inputs
 * and enables the shared submit button at once. On submit it opens a DocumentFragment for the
 * stored origin and destination. Saved state is always an empty Bundle and restoring does nothing,
 * because the controller keeps no user input.
 */
package ua.valretor.android.app.ui.controller.calc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Retainable;
import android.view.View;
import android.view.ViewGroup;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PostCodeWithCity;
import ua.valretor.android.app.ui.activity.calc.CalcActivity;
import ua.valretor.android.app.ui.controller.SubmitLayoutController;
import ua.valretor.android.app.ui.fragment.calc.ukraine.DocumentFragment;
import ua.valretor.android.app.ui.view.SubmitButton;

public class DocumentCalcLayoutController implements SubmitLayoutController, Retainable {

	private final CalcActivity activity;
	private final SubmitButton submitButton;

	private final PostCodeWithCity from;
	private final PostCodeWithCity to;

	public DocumentCalcLayoutController(CalcActivity activity,
			SubmitButton submitButton, PostCodeWithCity from, PostCodeWithCity to) {
		this.activity = activity;
		this.submitButton = submitButton;
		this.from = from;
		this.to = to;
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup parent) {
		View view = inflater.inflate(R.layout.layout_calc_document, parent,
				false);
		// There is nothing to validate, so submit is enabled as soon as the view exists; until
		// createView runs the button is left as the caller set it.
		submitButton.setState(SubmitButton.STATE_ENABLED);
		return view;
	}

	@Override
	public void onSubmit() {
		activity.openFragment(
				new DocumentFragment(from, to), (byte) 1);
	}

	@Override
	public Bundle saveState() {
		return new Bundle();
	}

	@Override
	public void restoreFromState(Bundle state) {
	}
}
