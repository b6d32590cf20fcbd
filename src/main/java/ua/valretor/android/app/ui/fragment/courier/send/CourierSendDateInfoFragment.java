/*
 * Collects a pickup date for a courier send request and submits it through
 * CourierApi.requestSendDelivery. The argument constructor packs the phone, address, package type
 * and sizes into the fragment's argument bundle, and onCreateView unpacks them into fields before
 * the parent builds the view. onSubmit takes the date chosen in the parent screen and calls the
 * API on a background thread. On success it opens CourierResultActivity with the returned barcode.
 * Each caught failure shows a popup on the UI thread and re-enables the submit button.
 */
package ua.valretor.android.app.ui.fragment.courier.send;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import throwables.HttpException;
import throwables.NotFound;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.Address;
import ua.valretor.android.app.model.CourierApi;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.activity.courier.CourierActivity;
import ua.valretor.android.app.ui.activity.courier.CourierResultActivity;
import ua.valretor.android.app.ui.fragment.courier.DateInfoFragment;
import ua.valretor.android.app.ui.view.SubmitButton;

public class CourierSendDateInfoFragment extends DateInfoFragment {
	private static final String ARG_PHONE_NUMBER = "phoneNumber";
	private static final String ARG_ADDRESS = "address";
	private static final String ARG_PACKAGE_TYPE = "packageType";
	private static final String ARG_QUANTITY = "quantity";
	private static final String ARG_WEIGHT = "weight";
	private static final String ARG_LENGTH = "length";

	private String phoneNumber;
	private Address address;
	private PackageType packageType;
	private int quantity;
	private int weight;
	private int length;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The arguments must come from the six-argument constructor. The address is rebuilt from
		// its nested bundle and the package type from its byte id.
		Bundle args = getArguments();
		address = new Address(args.getBundle(ARG_ADDRESS));
		phoneNumber = args.getString(ARG_PHONE_NUMBER);
		packageType = PackageType.fromId(args.getByte(ARG_PACKAGE_TYPE));
		quantity = args.getInt(ARG_QUANTITY);
		weight = args.getInt(ARG_WEIGHT);
		length = args.getInt(ARG_LENGTH);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected View createTitleBarRightView(LayoutInflater inflater, ViewGroup titleBar) {
		// The cancel button finishes the hosting activity, which ends the whole courier flow
		// rather than only this screen. The cast requires the host to be a CourierActivity.
		CourierActivity activity = (CourierActivity) getParentActivity();

		View v = inflater.inflate(R.layout.titlebar_right_view_cancel2, titleBar, false);
		v.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.finish();
			}
		});
		return v;
	}

	@Override
	protected View createTitleBarBottomView(LayoutInflater inflater, ViewGroup titleBar) {
		// This screen shows nothing below the title bar.
		return null;
	}

	@Override
	public void onSubmit() {
		final PopupActivity activity = (PopupActivity) getParentActivity();

		// The button is set to waiting before validation, so the missing-date branch has to
		// restore it to enabled.
		setSubmitButtonState(SubmitButton.STATE_WAITING);
		final Date date = getCalendar();

		// A null date means no date was picked, so no request is sent.
		if (date == null) {
			activity.showWarningPopup(activity.getResources().getString(R.string.need_pick_date));
			setSubmitButtonState(SubmitButton.STATE_ENABLED);
			return;
		}

		// The network call runs off the main thread, and every UI change is posted back with
		// runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Profile.getProfile(activity);
					// Sends the courier time, date, profile pib, phone, comment, weight, quantity
					// and package type, and gets back the barcode shown on the result screen.
					final String barcode = CourierApi.requestSendDelivery(address, activity,
											   getTimeForCourier(), date, Profile.getProfile(activity).personalInfo.pib, phoneNumber, getComment(),
											   weight, quantity, packageType);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// On success the button is left waiting while the result screen opens.
							CourierResultActivity.start(activity, barcode);
						}
					});
				} catch (HttpException e) {
					try {
						// The server's error body is read as JSON and its "message" field is
						// shown. If parsing fails, the raw body is shown instead.
						final String message = new JSONObject(e.errorMessage).getString("message");
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								activity.showWarningPopup(message);
								setSubmitButtonState(SubmitButton.STATE_ENABLED);
							}
						});
					} catch (JSONException e1) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								activity.showWarningPopup(e.errorMessage);
								setSubmitButtonState(SubmitButton.STATE_ENABLED);
							}
						});
					}
				} catch (UnknownHostException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.showNoConnectionPopup();
							setSubmitButtonState(SubmitButton.STATE_ENABLED);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.showWarningPopup(getResources().getString(R.string.server_error_we_work));
							setSubmitButtonState(SubmitButton.STATE_ENABLED);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.showWriteToSupportPopUp();
							setSubmitButtonState(SubmitButton.STATE_ENABLED);
						}
					});
				} catch (NotFound e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.showWriteToSupportPopUp();
							setSubmitButtonState(SubmitButton.STATE_ENABLED);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Android recreates fragments through a public no-argument constructor and restores the saved
	 * arguments.
	 */
	public CourierSendDateInfoFragment() {
	}

	/**
	 * Values go into the argument bundle rather than the fields, so they survive recreation. Note
	 * that weight comes before quantity here.
	 */
	public CourierSendDateInfoFragment(String phoneNumber, Address address, PackageType packageType, int weight, int quantity, int length) {
		Bundle args = new Bundle();
		args.putString(ARG_PHONE_NUMBER, phoneNumber);
		args.putBundle(ARG_ADDRESS, address.toBundle());
		args.putByte(ARG_PACKAGE_TYPE, packageType.toId());
		args.putInt(ARG_WEIGHT, weight);
		args.putInt(ARG_QUANTITY, quantity);
		args.putInt(ARG_LENGTH, length);
		setArguments(args);
	}
}
