/*
 * Lets the user enter an address as a tab and opens a post code result fragment for it. Each
 * constructor inflates one layout, connects the submit button to the embedded address input and
 * adds the view as the only child. A click reads the address, and an invalid value disables the
 * button; the input's error-state changes switch the button between disabled and enabled.
 * saveState and restoreFromState keep the input's own state nested under one key in a Bundle.
 */
package ua.valretor.android.app.ui.layout.postcode;

import android.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Retainable;
import android.view.Tab;
import android.view.View;
import android.widget.FrameLayout;

import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.Address;
import ua.valretor.android.app.ui.fragment.postcode.FindPostCodeResultFragment;
import ua.valretor.android.app.ui.layout.AddressInputLayout;
import ua.valretor.android.app.ui.view.SubmitButton;

public class FindPostCodeLayout extends FrameLayout implements Tab, Retainable {
	/**
	 * Cast from getContext() after the super constructor returns; the context must be an Activity,
	 * which also supplies the inflater and openFragment used below.
	 */
	final Activity activity = (Activity)getContext();
	private final AddressInputLayout addressInputLayout;

	@Override
	public String getTitle() {
		return getContext().getString(R.string.tab_title_find_postcode);
	}

	/**
	 * All four constructors repeat the same steps, so edits must be made in each.
	 */
	public FindPostCodeLayout(Context context) {
		super(context);
		View view = activity.getLayoutInflater().inflate(R.layout.layout_find_postcode, this, false);
		final SubmitButton submitButton = view.findViewById(R.id.submit_button);
		submitButton.setText(R.string.find);
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click is logged before validation, so rejected attempts are counted too.
				ThisApp.logEvent(activity, "Індекси - Кнопка - Знайти");
				try {
					// When getValue throws InvalidValue, the button stays disabled until the input
					// reports its error state cleared.
					Address address = addressInputLayout.getValue();
					activity.openFragment(new FindPostCodeResultFragment(address), (byte)1);
				} catch (InvalidValue f) {
					submitButton.setState(SubmitButton.STATE_DISABLED);
				}
			}
		});
		// The click listener reads this field only when a click happens, which is after this
		// assignment, so setting the listener first works.
		addressInputLayout = view.findViewById(R.id.address_input_layout);
		// true means the input is in error and the button is disabled; false enables it. For
		// example, correcting a bad field flips the state to false and re-enables the button.
		addressInputLayout.addErrorStateChangedListener(value ->
				submitButton.setState(value ? SubmitButton.STATE_DISABLED : SubmitButton.STATE_ENABLED));
		addView(view);
	}

	public FindPostCodeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = activity.getLayoutInflater().inflate(R.layout.layout_find_postcode, this, false);
		final SubmitButton submitButton = view.findViewById(R.id.submit_button);
		submitButton.setText(R.string.find);
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ThisApp.logEvent(activity, "Індекси - Кнопка - Знайти");
				try {
					Address address = addressInputLayout.getValue();
					activity.openFragment(new FindPostCodeResultFragment(address), (byte)1);
				} catch (InvalidValue f) {
					submitButton.setState(SubmitButton.STATE_DISABLED);
				}
			}
		});
		addressInputLayout = view.findViewById(R.id.address_input_layout);
		addressInputLayout.addErrorStateChangedListener(value ->
				submitButton.setState(value ? SubmitButton.STATE_DISABLED : SubmitButton.STATE_ENABLED));
		addView(view);
	}

	public FindPostCodeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		View view = activity.getLayoutInflater().inflate(R.layout.layout_find_postcode, this, false);
		final SubmitButton submitButton = view.findViewById(R.id.submit_button);
		submitButton.setText(R.string.find);
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ThisApp.logEvent(activity, "Індекси - Кнопка - Знайти");
				try {
					Address address = addressInputLayout.getValue();
					activity.openFragment(new FindPostCodeResultFragment(address), (byte)1);
				} catch (InvalidValue f) {
					submitButton.setState(SubmitButton.STATE_DISABLED);
				}
			}
		});
		addressInputLayout = view.findViewById(R.id.address_input_layout);
		addressInputLayout.addErrorStateChangedListener(value ->
				submitButton.setState(value ? SubmitButton.STATE_DISABLED : SubmitButton.STATE_ENABLED));
		addView(view);
	}

	public FindPostCodeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		View view = activity.getLayoutInflater().inflate(R.layout.layout_find_postcode, this, false);
		final SubmitButton submitButton = view.findViewById(R.id.submit_button);
		submitButton.setText(R.string.find);
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ThisApp.logEvent(activity, "Індекси - Кнопка - Знайти");
				try {
					Address address = addressInputLayout.getValue();
					activity.openFragment(new FindPostCodeResultFragment(address), (byte) 1);
				} catch (InvalidValue f) {
					submitButton.setState(SubmitButton.STATE_DISABLED);
				}
			}
		});
		addressInputLayout = view.findViewById(R.id.address_input_layout);
		addressInputLayout.addErrorStateChangedListener(value ->
				submitButton.setState(value ? SubmitButton.STATE_DISABLED : SubmitButton.STATE_ENABLED));
		addView(view);
	}

	@Override
	public Bundle saveState() {
		// The input's bundle is nested under the key addressInputLayout, and restoreFromState must
		// read the same key.
		Bundle outState = new Bundle();
		outState.putBundle("addressInputLayout", addressInputLayout.saveState());
		return outState;
	}

	@Override
	public void restoreFromState(Bundle savedInstanceState) {
		// Expects a Bundle produced by saveState; the nested bundle is passed back to the input as
		// it was stored.
		addressInputLayout.restoreFromState(savedInstanceState.getBundle("addressInputLayout"));
	}
}
