/*
 * Looks up addresses for a typed post code and shows them as a tab. Each constructor inflates one
 * layout, connects the post code field and the submit button to submit, and adds the inflated view
 * as the only child. submit rejects short values; otherwise it runs the lookup on a new thread and
 * posts the outcome back to the UI thread, either as one row per address or as the no-result
 * screen. Along this path the button goes from disabled or waiting back to enabled, and typing
 * clears any error.
 */
package ua.valretor.android.app.ui.layout.postcode;

import android.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Tab;
import android.view.ValueChangedListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;

import org.json.JSONException;

import throwables.HttpException;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.Address;
import ua.valretor.android.app.model.PostCode;
import ua.valretor.android.app.ui.activity.postcode.FindAddressNoResultActivity;
import ua.valretor.android.app.ui.activity.postcode.PostCodeActivity;
import ua.valretor.android.app.ui.view.EditText;
import ua.valretor.android.app.ui.view.SubmitButton;

public class FindAddressLayout extends FrameLayout implements Tab {
	/**
	 * Field initializers run after the super constructor returns, so getContext() already holds
	 * the passed context; it must be an Activity or this cast throws while the layout is built.
	 */
	private final Activity activity = (Activity)getContext();
	private final LayoutInflater inflater = LayoutInflater.from(activity);
	/**
	 * Hidden when a lookup starts and shown once rows are added; resultsContainer inside it
	 * receives one inflated row per address.
	 */
	private final View resultsLayout;
	private final ViewGroup resultsContainer;
	private final EditText postCodeField;
	private final SubmitButton submitButton;

	@Override
	public String getTitle() {
		return getContext().getString(R.string.tab_title_find_address);
	}

	/**
	 * All four constructors repeat the same wiring, so a change to one must be copied to the
	 * others; inflating with attachToRoot false and calling addView last attaches the view once,
	 * after every listener is set.
	 */
	public FindAddressLayout(Context context) {
		super(context);
		View view = inflater.inflate(R.layout.layout_find_address, this, false);
		resultsLayout = view.findViewById(R.id.results_layout);
		resultsContainer = view.findViewById(R.id.results_container);
		postCodeField = view.findViewById(R.id.postcode_field);
		submitButton = view.findViewById(R.id.submit_button);
		// Any edit clears the error set for a short value and lifts the disabled button state, so
		// the user can retry.
		postCodeField.addValueChangedListener(new ValueChangedListener<String>() {
			@Override
			public void onValueChanged(String s) {
				postCodeField.setErrorState(false);
				submitButton.setState(SubmitButton.STATE_ENABLED);
			}
		});
		postCodeField.addOnOkayListener(s -> submit(s));
		submitButton.setText(R.string.find);
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit(postCodeField.getValue());
			}
		});
		addView(view);
	}

	public FindAddressLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = inflater.inflate(R.layout.layout_find_address, this, false);
		resultsLayout = view.findViewById(R.id.results_layout);
		resultsContainer = view.findViewById(R.id.results_container);
		postCodeField = view.findViewById(R.id.postcode_field);
		submitButton = view.findViewById(R.id.submit_button);
		postCodeField.addValueChangedListener(new ValueChangedListener<String>() {
			@Override
			public void onValueChanged(String s) {
				postCodeField.setErrorState(false);
				submitButton.setState(SubmitButton.STATE_ENABLED);
			}
		});
		postCodeField.addOnOkayListener(s -> submit(s));
		submitButton.setText(R.string.find);
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit(postCodeField.getValue());
			}
		});
		addView(view);
	}

	public FindAddressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		View view = inflater.inflate(R.layout.layout_find_address, this, false);
		resultsLayout = view.findViewById(R.id.results_layout);
		resultsContainer = view.findViewById(R.id.results_container);
		postCodeField = view.findViewById(R.id.postcode_field);
		submitButton = view.findViewById(R.id.submit_button);
		postCodeField.addValueChangedListener(new ValueChangedListener<String>() {
			@Override
			public void onValueChanged(String s) {
				postCodeField.setErrorState(false);
				submitButton.setState(SubmitButton.STATE_ENABLED);
			}
		});
		postCodeField.addOnOkayListener(s -> submit(s));
		submitButton.setText(R.string.find);
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit(postCodeField.getValue());
			}
		});
		addView(view);
	}

	public FindAddressLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		View view = inflater.inflate(R.layout.layout_find_address, this, false);
		resultsLayout = view.findViewById(R.id.results_layout);
		resultsContainer = view.findViewById(R.id.results_container);
		postCodeField = view.findViewById(R.id.postcode_field);
		submitButton = view.findViewById(R.id.submit_button);
		postCodeField.addValueChangedListener(new ValueChangedListener<String>() {
			@Override
			public void onValueChanged(String s) {
				postCodeField.setErrorState(false);
				submitButton.setState(SubmitButton.STATE_ENABLED);
			}
		});
		postCodeField.addOnOkayListener(s -> submit(s));
		submitButton.setText(R.string.find);
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit(postCodeField.getValue());
			}
		});
		addView(view);
	}

	private void submit(final String value) {
		// Only the length is checked here: "0100" has four characters and marks the field as an
		// error with the button disabled, while "01001" goes on to the lookup.
		if (value.length() < 5) {
			postCodeField.setErrorState(true);
			submitButton.setState(SubmitButton.STATE_DISABLED);
		} else {
			// That means we try to send query
			resultsLayout.setVisibility(GONE);
			resultsContainer.removeAllViews();
			// Waiting lasts until one of the two runOnUiThread blocks below sets the button back
			// to enabled.
			submitButton.setState(SubmitButton.STATE_WAITING);
			new Thread() {
				@Override
				public void run() {
					try {
						final Address[] addresses = PostCode.oldFindAddressesByPostCode(activity, value);
						// An empty result becomes a JSONException so it reaches the same catch as
						// network and parse failures and opens the no-result screen.
						if (addresses.length == 0) {
							// Nothing found
							throw new JSONException("Nothing found");
						}
						activity.runOnUiThread(() -> {
							submitButton.setState(SubmitButton.STATE_ENABLED);
							resultsLayout.setVisibility(VISIBLE);
							// Clearing again means that when two lookups overlap, each empties the
							// container before filling it, so only the last posted result is
							// shown.
							resultsContainer.removeAllViews();
							for (Address address : addresses) {
								View addressView = inflater.inflate(R.layout.selector_item_address, resultsContainer, false);
								((TextView)addressView.findViewById(R.id.street_textview)).setText(address.street.toString());
								((TextView)addressView.findViewById(R.id.houses_textview)).setText(address.house);
								((TextView)addressView.findViewById(R.id.city_textview)).setText(address.street.city.nameUa);
								resultsContainer.addView(addressView);
								// The post code goes to the host only when it is a
								// PostCodeActivity; the call sits inside the loop, so it repeats
								// once per address with the same value.
								if (activity instanceof  PostCodeActivity) {
									((PostCodeActivity)activity).setResultPostCode(value);
								}
							}
						});
					} catch (IOException | HttpException | JSONException e) {
						activity.runOnUiThread(() -> {
							submitButton.setState(SubmitButton.STATE_ENABLED);
							FindAddressNoResultActivity.start(activity);
						});
					}
				}
			}.start();
			// Logged once per accepted submit, right after the thread starts, whatever the lookup
			// returns.
			ThisApp.logEvent(activity, "Знайти адресу_2");
		}
	}
}
