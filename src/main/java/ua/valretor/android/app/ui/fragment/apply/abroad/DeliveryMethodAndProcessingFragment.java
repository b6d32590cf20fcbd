/*
 * Third step of sending a parcel abroad: it collects the transport type, what to do if the parcel
 * can't be delivered and the declared price, then shows a delivery price estimate and creates or
 * updates the shipment. The constructor packs every earlier choice into the arguments bundle, and
 * createContentView unpacks it into fields before building the views. Each input change goes
 * through onDataChanged, which waits two seconds before posting apiLoader to fetch an estimate.
 * Changing the transport type first runs checkAndNotify, which checks the destination's weight
 * limits. implementSubmit builds the shipment JSON on a worker thread, sends it, saves the result
 * and hands control back to the activity or the listener.
 */
package ua.valretor.android.app.ui.fragment.apply.abroad;

import android.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Streams;
import android.view.EditText;
import android.view.ExactlyOneSelectableGroup;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import throwables.HttpException;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.Address;
import ua.valretor.android.app.model.Country;
import ua.valretor.android.app.model.CustomsInfo;
import ua.valretor.android.app.model.DeliveryMethod;
import ua.valretor.android.app.model.Enclosure;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.model.ParcelParameters;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.model.ProfileType;
import ua.valretor.android.app.model.Shipment;
import ua.valretor.android.app.model.editShipment.abroad.EditShipmentAbroadData;
import ua.valretor.android.app.ui.activity.apply.ApplyActivity;
import ua.valretor.android.app.ui.fragment.apply.ApplyProgressFragment;
import ua.valretor.android.app.ui.layout.DeliveryMethodButtonsLayout;
import ua.valretor.android.app.ui.main.myshipments.ShipInFolderAdapter;
import ua.valretor.android.app.ui.view.CheckBoxWithField;
import ua.valretor.android.app.ui.view.CheckBoxWithLabel;
import ua.valretor.android.app.ui.view.RadioButtonWithLabel;
import ua.valretor.android.app.ui.view.SubmitButton;
import ua.valretor.android.app.ui.view.WaitingAnimationView;
import ua.valretor.android.app.util.DateUtil;
import ua.valretor.android.app.util.Simplicity;

/**
 * Which views exist depends on packageType: SMALL_BAG has no return-option radio buttons and no
 * declared price box, so those fields stay null, and LETTER has no period field. Every method
 * checks packageType before it touches those fields.
 */
public class DeliveryMethodAndProcessingFragment extends ApplyProgressFragment {

	private static final String ARG_IS_PARCEL_EDIT = "isParcelEdit";
	private static final String ARG_EDIT_INFO = "editInfo";
	private static final String ARG_COUNTRY = "country";
	private static final String ARG_PARCEL_TYPE = "parcelType";
	private static final String ARG_SENDER_ID = "senderId";
	private static final String ARG_RECEIVER_ID = "receiverId";
	private static final String ARG_DESCRIPTION = "description";
	private static final String ARG_CATEGORY_TYPE = "categoryType";
	private static final String ARG_CUSTOMS_INFO = "customsInfo";
	private static final String ARG_ENCLOSURE_LIST = "enclosureList";
	private static final String ARG_PROFILE_TYPE = "profileType";
	private static final String ARG_DELIVERY_METHOD = "ARG_DELIVERY_METHOD";
	private static final String ARG_BY_COURIER = "ARG_BY_COURIER";
	private static final String ARG_PARCEL_PARAMETERS = "parcelParameters";

	/**
	 * The fields from here to enclosureList are filled only in createContentView, from the
	 * arguments bundle; after that the worker threads read them.
	 */
	private Country country;
	private PackageType packageType;
	private ParcelParameters parcelParameters;
	/**
	 * Null for LETTER, because the constructor doesn't put customs data into the arguments for
	 * letters.
	 */
	private CustomsInfo customsInfo;
	private String receiverId;
	private String senderId;
	private String categoryType;
	private String description;
	private ProfileType profileType;
	private DeliveryMethod deliveryMethod;

	private boolean isParcelEdit;
	private String editInfo;
	/**
	 * Null for LETTER, because the enclosures are not written to the arguments then;
	 * implementSubmit's enclosure loop relies on this to fall back to a single generic item.
	 */
	private ArrayList<Bundle> enclosureList;

	/**
	 * Set in onAttach from the host context; implementSubmit uses it only for a logged-in user
	 * creating a new shipment.
	 */
	private OnGroupeListener listener;
	/**
	 * Percentage sent with the price estimate: 0 for a guest, 5 for an individual profile and 10
	 * for any other profile type, as set in createContentView.
	 */
	private int discount = 0;
	private boolean avia = false;
	private boolean paidByCardOnline =false;
	/**
	 * These two uuids stay empty unless a submit in edit mode reads them from editInfo; the update
	 * request goes to the shipment uuid, and the parcel uuid is copied into the parcel JSON.
	 */
	private String parcelUuidForUpdate = "";
	private String shipmentUuidForUpdate = "";
	/**
	 * Remains null until implementSubmit runs for a PARCEL; the value is the server enum name of
	 * the chosen radio button.
	 */
	private String onFailReceiveType;
	private EditText periodBeforeReturnField;

	private DeliveryMethodButtonsLayout deliveryMethodButtonsLayout;

	private RadioButtonWithLabel returnToSenderForSomePeriodRadioButton;
	private RadioButtonWithLabel returnToSenderRadioButton;
	private RadioButtonWithLabel processingLikeCancelRadioButton;
	private CheckBoxWithLabel takeByCourierCheckBox;
	private TextView allCostText;
	private CheckBoxWithField declaredPriceCheckBox;
	private WaitingAnimationView animationView;

	private Address addressFrom;

	public DeliveryMethodAndProcessingFragment() { }

	/**
	 * Every value is flattened into a Bundle so the fragment can be rebuilt from its arguments
	 * alone. packageType, parcelParameters, profileType and addressFrom are dereferenced here and
	 * must not be null. customsInfo must not be null unless the type is LETTER.
	 */
	public DeliveryMethodAndProcessingFragment(boolean isParcelEdit, String editInfo,
											   Country country,
											   PackageType packageType,
											   ParcelParameters parcelParameters,
											   String senderId, String receiverId,
											   ArrayList<Bundle> enclosureList,
											   String categoryType, String description, CustomsInfo customsInfo, ProfileType profileType, DeliveryMethod deliveryMethod, boolean byCourier, Address addressFrom) {

		Bundle args = new Bundle();
		args.putBoolean(ARG_IS_PARCEL_EDIT, isParcelEdit);
		args.putString(ARG_EDIT_INFO, editInfo);
		args.putBundle(ARG_COUNTRY, Country.toBundle(country));
		args.putByte(ARG_PARCEL_TYPE, packageType.toId());
		args.putBundle(ARG_PARCEL_PARAMETERS, parcelParameters.toBundle());
		args.putString(ARG_SENDER_ID, senderId);
		args.putString(ARG_RECEIVER_ID, receiverId);
		args.putString(ARG_DESCRIPTION, description);
		args.putByte(ARG_PROFILE_TYPE, profileType.toId());
		// This key is a literal rather than a constant; createContentView must read
		// "ARG_SENDER_ADDRESS" with the same spelling.
		args.putBundle("ARG_SENDER_ADDRESS", addressFrom.toBundle());
		args.putBoolean(ARG_BY_COURIER, byCourier);
		args.putByte(ARG_DELIVERY_METHOD, DeliveryMethod.toId(deliveryMethod));
		// Category, customs and enclosures are left out for letters. createContentView mirrors
		// this test, and categoryType then comes back as null.
		if (packageType != PackageType.LETTER) {
			args.putString(ARG_CATEGORY_TYPE, categoryType);
			args.putBundle(ARG_CUSTOMS_INFO, customsInfo.toBundle());
			args.putParcelableArrayList(ARG_ENCLOSURE_LIST, enclosureList);
		}

		setArguments(args);
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup viewGroup) {

		// The activity is captured before any view work because the discount lookup and the
		// analytics events need it.
		final Activity activity = getParentActivity();

		Bundle args = getArguments();

		isParcelEdit = args.getBoolean(ARG_IS_PARCEL_EDIT);
		editInfo = args.getString(ARG_EDIT_INFO);

		parcelParameters = new ParcelParameters(args.getBundle(ARG_PARCEL_PARAMETERS));

		country = Country.fromBundle(args.getBundle(ARG_COUNTRY));

		packageType = PackageType.fromId(args.getByte(ARG_PARCEL_TYPE));
		senderId = args.getString(ARG_SENDER_ID);
		receiverId = args.getString(ARG_RECEIVER_ID);
		if (packageType != PackageType.LETTER) {
			enclosureList = args.getParcelableArrayList(ARG_ENCLOSURE_LIST);
			customsInfo = new CustomsInfo(args.getBundle(ARG_CUSTOMS_INFO));
		}
		else {
			customsInfo = null;
		}

		description = args.getString(ARG_DESCRIPTION);
		categoryType = args.getString(ARG_CATEGORY_TYPE);
		profileType = ProfileType.fromId(args.getByte(ARG_PROFILE_TYPE));
		deliveryMethod = DeliveryMethod.fromId(args.getByte(ARG_DELIVERY_METHOD));
		addressFrom = new Address(args.getBundle("ARG_SENDER_ADDRESS"));

		View content = inflater.inflate(R.layout.fragment_apply_abroad_delivery_methods, viewGroup, false);

		deliveryMethodButtonsLayout = content.findViewById(R.id.delivery_method_buttons_layout);
		// A null method means nothing was chosen earlier, so the layout keeps its own default
		// selection.
		if(deliveryMethod != null) {
			deliveryMethodButtonsLayout.setSelected(deliveryMethod);
		}
		// Only changes to the transport type go through the weight-limit check. checkAndNotify
		// calls onDataChanged only when neither limit is exceeded.
		deliveryMethodButtonsLayout.addOnDataChangeListener(this::checkAndNotify);

		if (packageType != PackageType.SMALL_BAG) {

			returnToSenderForSomePeriodRadioButton = (RadioButtonWithLabel) content.findViewById(R.id.return_to_sender_after_some_time_radio_button);
			returnToSenderRadioButton = (RadioButtonWithLabel) content.findViewById(R.id.return_to_sender_radio_button);
			processingLikeCancelRadioButton = (RadioButtonWithLabel) content.findViewById(R.id.processing_like_cancel_radio_button);

			if (PackageType.LETTER == packageType) {
				View notForLetterLayout = content.findViewById(R.id.not_for_letter_layout);
				notForLetterLayout.setVisibility(View.GONE);
			}
			else {
				returnToSenderForSomePeriodRadioButton.setLabelText(R.string.return_to_sender_for_period);
				returnToSenderRadioButton.setLabelText(R.string.return_to_sender_right_away);
				processingLikeCancelRadioButton.setLabelText(R.string.processing_like_cancel);

				this.periodBeforeReturnField = content.findViewById(R.id.days_field);

				// Choosing "return after a period" enables the days field and marks it as an error
				// while it is empty, so submit stays disabled until a value is typed. Leaving the
				// option clears the text and the error.
				returnToSenderForSomePeriodRadioButton.addSelectStateChangeListener((selected) -> {
					periodBeforeReturnField.setEnabled(selected);
					if (selected) {

						if(periodBeforeReturnField.getText().toString().isEmpty()){
							periodBeforeReturnField.setErrorState(true);
						}
					}
					else {
						periodBeforeReturnField.setText("");
						periodBeforeReturnField.setErrorState(false);
					}
					onDataChanged();
				});

				if(packageType != PackageType.SMALL_BAG)
				periodBeforeReturnField.addValueChangedListener((value) -> {
					if (returnToSenderForSomePeriodRadioButton.isSelected()) {
						try {
							int period = Integer.parseInt(periodBeforeReturnField.getText().toString());
							if (period > 30 || period == 0) {
								periodBeforeReturnField.setErrorState(true);
							}
							else {
								periodBeforeReturnField.setErrorState(false);
							}
							onDataChanged();
						}
						catch (NumberFormatException e) {
							periodBeforeReturnField.setErrorState(true);
							onDataChanged();
						}
					}
				});
			}
			declaredPriceCheckBox = content.findViewById(R.id.declared_price_check_box);

			if (PackageType.LETTER == packageType) {
				declaredPriceCheckBox.setVisibility(View.GONE);
			}
			// A value above 50000 is replaced by "50000", and this pass returns before
			// onDataChanged. Text that isn't a number is ignored here and still goes on to clear
			// the error and ask for a new estimate.
			declaredPriceCheckBox.addValueChangedListener((value) -> {
				try {
					int declaredPrice = Integer.parseInt(value);
					if (declaredPrice > 50000) {
						declaredPriceCheckBox.setValue(Integer.toString(50000));
						return;
					}
				}
				catch (NumberFormatException e) {
					// do nothing
				}

				declaredPriceCheckBox.setErrorState(false);
				onDataChanged();
			});

			declaredPriceCheckBox.setLabelText(R.string.declared_price);
			// A second listener on the same box, which also only clears the error state.
			declaredPriceCheckBox.addValueChangedListener((value) -> {
				declaredPriceCheckBox.setErrorState(false);
			});

			if (PackageType.LETTER == packageType) {
				declaredPriceCheckBox.setEnabled(false);
			}

			// In edit mode the radio group is created later, in fillTheFieldsWhenParcelEdit, with
			// the stored choice put first in the array.
			if (!isParcelEdit) {
				new ExactlyOneSelectableGroup<>(new RadioButtonWithLabel[]{returnToSenderForSomePeriodRadioButton, returnToSenderRadioButton, processingLikeCancelRadioButton});
			}

		}
		if (packageType == PackageType.SMALL_BAG) {
			(content.findViewById(R.id.return_service_radio_btn_layout)).setVisibility(View.GONE);
		}
		allCostText = content.findViewById(R.id.service_cost_textview);
		animationView = content.findViewById(R.id.service_cost_waiting_animation_view);
		// Only a signed-in user gets a discount. The profile type passed from the earlier step
		// picks 5 or 10.
		if (Profile.getUserId(activity) != null) {
			if (profileType == ProfileType.INDIVIDUAL) {
				discount = 5;
			} else {
				discount = 10;
			}
		}
		// Filling in the stored values comes before the first onDataChanged, so the first
		// estimate, posted two seconds later, uses the restored transport type and declared price.
		if (isParcelEdit) {
			fillTheFieldsWhenParcelEdit();
		}
		onDataChanged();

		if (packageType == PackageType.SMALL_BAG) {
			ThisApp.logEvent(activity, "Ов_за_кордон_Пакет_8_1");
		} else if (packageType == PackageType.PARCEL) {
			ThisApp.logEvent(activity, "Ов_за_кордон_Посилка_8_1");
		} else if (packageType == PackageType.EMS) {
			ThisApp.logEvent(activity, "Ов_за_кордон_EMS_8_1");
		} else if (packageType == PackageType.LETTER) {
			ThisApp.logEvent(activity, "Ов_за_кордон_Лист_8_1");
		}

		return content;
	}



	/**
	 * Logs an analytics event for the package type, with the _8_1 set for air and _8_2 for
	 * anything else. It then fetches the destination's weight limits on a new thread and compares
	 * them with the parcel weight for the selected method.
	 */
	private void checkAndNotify(){
		ApplyActivity activity = (ApplyActivity) getParentActivity();
		// This local copy of the current selection hides the field of the same name, so the thread
		// below compares against the user's latest choice.
		DeliveryMethod deliveryMethod = deliveryMethodButtonsLayout.getValue();
		if(deliveryMethod == DeliveryMethod.AIR) {
			if (packageType == PackageType.SMALL_BAG) {
				ThisApp.logEvent(activity, "Ов_за_кордон_Пакет_8_1");
			} else if (packageType == PackageType.PARCEL) {
				ThisApp.logEvent(activity, "Ов_за_кордон_Посилка_8_1");
			} else if (packageType == PackageType.EMS) {
				ThisApp.logEvent(activity, "Ов_за_кордон_EMS_8_1");
			} else if (packageType == PackageType.LETTER) {
				ThisApp.logEvent(activity, "Ов_за_кордон_Лист_8_1");
			}
		}
		else{
			if (packageType == PackageType.SMALL_BAG) {
				ThisApp.logEvent(activity, "Ов_за_кордон_Пакет_8_2");
			} else if (packageType == PackageType.PARCEL) {
				ThisApp.logEvent(activity, "Ов_за_кордон_Посилка_8_2");
			} else if (packageType == PackageType.EMS) {
				ThisApp.logEvent(activity, "Ов_за_кордон_EMS_8_2");
			} else if (packageType == PackageType.LETTER) {
				ThisApp.logEvent(activity, "Ов_за_кордон_Лист_8_2");
			}
		}
		// The events above are logged even when there is no activity; only the network check is
		// skipped.
		if (activity == null) {
			return;
		}
		Thread thread = new Thread(){
			@Override
			public void run() {
				try {
					JSONObject jsonObject = Streams.getJsonObject("https://www.valretor.ua/ecom/0.0.1/constraints-per-countries/by-parameters?token="
							+ Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq")
							+ "&countryISO3166=" + country.apiCode, activity, Streams.MODE_NO_CACHE, "GET", null,
							new String[]{"Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});
					// The limits arrive in kilograms and the parcel weight is in grams, hence the
					// factor of 1000. For example, a ground limit of 2.0 gives 2000 g, so a 2500 g
					// parcel sent by ground shows the warning popup.
					float maxWeightGroundParcel = Float.parseFloat(jsonObject.getString("maxWeightGroundParcel"));
					float maxWeightAviaParcel = Float.parseFloat(jsonObject.getString("maxWeightAviaParcel"));
					if(maxWeightGroundParcel*1000 < parcelParameters.weightG && deliveryMethod != DeliveryMethod.AIR){
						activity.runOnUiThread(() -> {
							String text = String.format(DeliveryMethodAndProcessingFragment.this.getResources().getString(R.string.endpoint_weight_country_warning), country.name, maxWeightGroundParcel);
							activity.showWarningPopup(text);
						});
					} else{
						if(maxWeightAviaParcel*1000 < parcelParameters.weightG && deliveryMethod == DeliveryMethod.AIR) {
							activity.runOnUiThread(() -> {
								String text = String.format(DeliveryMethodAndProcessingFragment.this.getResources().getString(R.string.endpoint_weight_country_warning), country.name, maxWeightAviaParcel);
								activity.showWarningPopup(text);
							});
						} else {
							// Only when the weight fits is the popup hidden and a new estimate
							// scheduled. A warning leaves the previous estimate on screen.
							activity.runOnUiThread(() -> {
								activity.hidePopup();
								onDataChanged();
							});
						}
					}

				}  catch (JSONException | IOException | HttpException e) {
					// Network, HTTP and JSON failures are passed to the activity on the UI thread;
					// the popup state is left as it was.
					activity.runOnUiThread(() -> activity.handleExErrors(e));
				}
			}

		};
		thread.start();
	}

	/**
	 * These two fields implement the two-second debounce in onDataChanged: each change cancels the
	 * pending apiLoader and posts it again.
	 */
	Handler handler = new Handler();
	/**
	 * Runs on the handler's thread. It reads the current UI state, shows the waiting animation,
	 * and then requests the USD exchange rate and the delivery price on a worker thread.
	 */
	Runnable apiLoader = new Runnable() {
		@Override
		public void run() {
			ApplyActivity activity = (ApplyActivity) getParentActivity();
			DeliveryMethod deliveryMethod = deliveryMethodButtonsLayout.getValue();
			if (activity == null) {
				return;
			}
			int declaredPrice = 0;
			// For SMALL_BAG the package type is checked first, so the declared price box, which is
			// null for that type, is never touched. An unselected or non-numeric box gives a
			// declared price of 0.
			if (packageType != PackageType.SMALL_BAG && declaredPriceCheckBox.isSelected()) {
				try {
					declaredPrice = Integer.parseInt(declaredPriceCheckBox.getValue());
				}
				catch (NumberFormatException e) {
					// the estimate keeps 0
				}
			}
			final int finalDeclaredPrice;
			animationView.setVisibility(View.VISIBLE);
			allCostText.setVisibility(View.GONE);
			// The value is copied into a final local so the lambda below can capture it.
			finalDeclaredPrice = declaredPrice;

			Thread thread = new Thread(() -> {
				try {

					// The exchange rate is asked for today's date, in the short date format from
					// DateUtil. The loop below takes the first entry whose currency code is USD.
					JSONArray jsonArray = Streams.getJsonArray("https://bank.gov.ua/NBUStatService/v1/statdirectory/exchange?valcode=USD&json&date=" + DateUtil.INSTANCE.getFORMAT_SHORT_NBU().format(new Date()), activity, Streams.MODE_REMOTE_FIRST, "GET", null, new String[]{"Content-Type", "application/json"});
					// stays empty when no USD rate is found
					JSONObject jsonObject = new JSONObject();

					for (int i = 0, len = jsonArray.length(); i < len; i++) {
						JSONObject rate = jsonArray.getJSONObject(i);
						if (rate.get("cc").equals("USD")) {
							jsonObject = rate;
							break;
						}
					}

					JSONObject o = new JSONObject();
					o.put("weight", parcelParameters.weightG);
					o.put("packageType", packageType.apiName);
					o.put("recipientCountryIso3166", country.apiCode);
					// Anything other than AIR, including null, is priced as GROUND.
					o.put("transportType", deliveryMethod == DeliveryMethod.AIR ? "AVIA" : "GROUND");
					o.put("declaredPrice", finalDeclaredPrice);
					o.put("recommended", true);
					// If no USD entry was found, get("rate") throws JSONException on the empty
					// object. The error goes to handleExErrors and the price text is shown empty.
					o.put("currencyExchangeRate", jsonObject.get("rate"));
					o.put("currencyCode", jsonObject.get("cc"));
					o.put("length", parcelParameters.lengthCm);
					o.put("bulky", parcelParameters.isBulky());
					o.put("discount", discount);

					String key = Simplicity.coolLocDoc("16;OK;A9gl1;ymwC6h10;Ll8bdsM1;14;wfpSplcJrFZkreEPPGsE2BWD7lo0joGXJAMWNNHxObXzog39L37FS8YVzdoFhb/Q");
					JSONObject json = Streams.getJsonObject("https://www.valretor.ua/ecom/0.0.1/international/delivery-price", activity, Streams.MODE_REMOTE_FIRST, "POST", o.toString().getBytes(), new String[]{"Content-Type", "application/json", "Authorization", key});
					// The price is parsed as a float and shown with two decimals. For example,
					// 123.4 is displayed as "123.40".
					final float p = Float.parseFloat(json.getString("deliveryPrice"));
					runOnUiThread(() -> {
						final DecimalFormat df = new DecimalFormat("0.00");
						allCostText.setText(df.format(p));
						allCostText.setVisibility(View.VISIBLE);
						animationView.setVisibility(View.GONE);
					});
				} catch (JSONException  | IOException | HttpException e) {
					// The error is reported straight from the worker thread; only the view changes
					// go through runOnUiThread.
					activity.handleExErrors(e);
					runOnUiThread(() -> { allCostText.setText(""); allCostText.setVisibility(View.VISIBLE); animationView.setVisibility(View.GONE); });
				}
			});
			thread.start();
		}
	};

	/**
	 * Only a PARCEL can block submit here, through the error state of its days field. Other
	 * package types always enable the button. Each call resets the two-second timer, so three
	 * edits in quick succession trigger one estimate.
	 */
	public void onDataChanged() {
		boolean inputError = false;
		if (packageType == PackageType.PARCEL) {
			boolean periodError = periodBeforeReturnField.getErrorState();
			inputError = inputError || periodError;
		}
		handler.removeCallbacks(apiLoader);
		handler.postDelayed(apiLoader, 2000);
		if (inputError) {
			setSubmitButtonState(SubmitButton.STATE_DISABLED);
		}
		else {
			setSubmitButtonState(SubmitButton.STATE_ENABLED);
		}

	}

	/**
	 * The host must implement OnGroupeListener; the cast throws ClassCastException otherwise.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		listener = (OnGroupeListener) context;
	}

	/**
	 * This overload takes the older Activity parameter and assigns the same listener; both
	 * overloads cast the host in the same way.
	 */
	@Override
	public void onAttach(android.app.Activity activity) {
		super.onAttach(activity);
		listener = (OnGroupeListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	protected void implementSubmit() {
		setSubmitButtonState(SubmitButton.STATE_WAITING);

		final ApplyActivity activity = (ApplyActivity) getParentActivity();
		// A DECLARED_VALUE shipment can't be sent without a declared price; the box is marked and
		// a warning shown.
		if (packageType == PackageType.DECLARED_VALUE && !declaredPriceCheckBox.isSelected()) {
			declaredPriceCheckBox.setErrorState(true);

			activity.showWarningPopup(getResources().getString(R.string.declared_price_required));
			onDataChanged();
			return;
		}
		final int finalDeclaredPrice;
		// The price is 0 for a PARCEL with the box unticked and always 0 for SMALL_BAG and LETTER.
		// Every other type reads the box, and a non-numeric value stops the submit with an error.
		if ((packageType == PackageType.PARCEL && !declaredPriceCheckBox.isSelected())
				|| packageType == PackageType.SMALL_BAG
				|| packageType == PackageType.LETTER) {
			finalDeclaredPrice = 0;
		}
		else {
			try {
				int declaredPrice = Integer.parseInt(declaredPriceCheckBox.getValue());
				finalDeclaredPrice = declaredPrice;
			}
			catch (NumberFormatException e) {
				declaredPriceCheckBox.setErrorState(true);
				onDataChanged();
				return;
			}
		}
		final int daysForReturn;
		// Each of the three radio checks writes onFailReceiveType in turn, so the last selected
		// one wins. The days value is parsed only for the period option. onDataChanged has already
		// blocked submit while that field holds an error.
		if(packageType == PackageType.PARCEL){
			if (returnToSenderForSomePeriodRadioButton.isSelected()) {
				onFailReceiveType = "RETURN";
				daysForReturn = Integer.parseInt(periodBeforeReturnField.getValue());
			}
			else {
				daysForReturn = 0;
			}
			if (returnToSenderRadioButton.isSelected()) {
				onFailReceiveType = "RETURN_IMMEDIATELY";
			}
			if (processingLikeCancelRadioButton.isSelected()) {
				onFailReceiveType = "PROCESS_AS_REFUSAL";
			}
		}
		else{
			daysForReturn = 0;
		}

		// The transport type is read once here, so the request body and the aviaReturn flag agree
		// even if the selection changes while the thread runs.
		avia = deliveryMethodButtonsLayout.getValue() == DeliveryMethod.AIR;

		// Everything from here on runs off the UI thread. Only the view updates and the listener
		// callbacks are sent back through runOnUiThread.
		Thread thread = new Thread(() -> {
			try {
				// Sender and recipient are sent by uuid only; their details were stored by earlier
				// steps.
				JSONObject sender = new JSONObject();
				sender.put("uuid", senderId);
				JSONObject recipient = new JSONObject();
				recipient.put("uuid", receiverId);
				JSONObject internationalData = new JSONObject();
				// For letters customsInfo is null, so the first access throws. The exception is
				// caught, and internationalData gets no customs fields.
				try {
					if (customsInfo.licenceNumber != null) {
						internationalData.put("licenceNumber", customsInfo.licenceNumber);
					}
					if (customsInfo.certificateNumber != null) {
						internationalData.put("certificateNumber", customsInfo.certificateNumber);
					}
					if (customsInfo.invoiceNumber != null) {
						internationalData.put("invoiceNumber", customsInfo.invoiceNumber);
					}
					if (customsInfo.additionalInfoForCustoms != null) {
						internationalData.put("additionalInfoForCustoms", customsInfo.additionalInfoForCustoms);
					}
				}
				catch (NullPointerException e) {
					e.printStackTrace();
				}

				if (packageType == PackageType.PARCEL) {
					internationalData.put("daysForReturn", daysForReturn);
					internationalData.put("aviaReturn", avia);
				}

				internationalData.put("categoryType", categoryType);
				// The explanation takes the description as given; the fallback text below replaces
				// an empty description only for the shipment's own description field.
				if ("MIXED_CONTENT".equals(categoryType)) {
					internationalData.put("explanation", description);
				}
				if(description == null || description.isEmpty()) description = getString(R.string.delivery_from_textview_lat);
				internationalData.put("transportType", avia ? "AVIA" : "GROUND");

				if (packageType == PackageType.SMALL_BAG || packageType == PackageType.LETTER) {
					internationalData.put("tracked", true);
				}

				JSONArray parcelItemJSONArray = new JSONArray();
				JSONArray elementJSONArray = null;

				// In edit mode the stored shipment JSON gives the first parcel's current items and
				// uuid and the shipment uuid. The PUT request and the deleted-item list below need
				// these.
				if(isParcelEdit) {
					JSONObject tmpJSONObject = new JSONObject(editInfo);

					elementJSONArray = tmpJSONObject.getJSONArray("parcels").getJSONObject(0).getJSONArray("parcelItems");
					parcelUuidForUpdate = tmpJSONObject.getJSONArray("parcels").getJSONObject(0).getString("uuid");
					shipmentUuidForUpdate = tmpJSONObject.getString("uuid");
				}

				ArrayList<String> stringArrayList = new ArrayList<>();

				try {

					// In edit mode each enclosure keeps a non-empty uuid, so the server updates
					// that item instead of creating a new one; the uuids kept are recorded.
					for (Bundle enclosureBundle : enclosureList) {
						Enclosure enclosure = new Enclosure(enclosureBundle);

						JSONObject parcelItemJSONObject = new JSONObject();
						if(isParcelEdit){
							if(!enclosure.uuid.isEmpty()) {
								parcelItemJSONObject.put("uuid", enclosure.uuid);
								stringArrayList.add(enclosure.uuid);
							}
						}
						
						parcelItemJSONObject.put("name", enclosure.title);
						parcelItemJSONObject.put("latinName", enclosure.title);
						parcelItemJSONObject.put("weight", enclosure.weight);
						parcelItemJSONObject.put("value", enclosure.cost);
						parcelItemJSONObject.put("quantity", enclosure.quantity);
						parcelItemJSONObject.put("hsCode", enclosure.hsCode);
						parcelItemJSONObject.put("countryOfOrigin", enclosure.countryOfOrigin.toUpperCase(Locale.ROOT));

						parcelItemJSONArray.put(parcelItemJSONObject);
					}
					// items removed while editing are sent back marked as deleted
					if(isParcelEdit){
						for(int i = 0; i < elementJSONArray.length(); i++){
							if(!stringArrayList.contains(elementJSONArray.getJSONObject(i).getString("uuid"))) {
								JSONObject parcelItem = new JSONObject();
								parcelItem.put("uuid", elementJSONArray.getJSONObject(i).getString("uuid"));
								parcelItem.put("deleted", true);
								parcelItemJSONArray.put(parcelItem);
							}
						}
					}
				}
				catch (NullPointerException e){
					// without enclosures the package itself is sent as the only item
					JSONObject parcelItemJSONObject = new JSONObject();
					parcelItemJSONObject.put("name", packageType.apiName);
					parcelItemJSONObject.put("latinName", packageType.apiName);
					parcelItemJSONObject.put("weight", parcelParameters.weightG);
					parcelItemJSONObject.put("value", finalDeclaredPrice);
					parcelItemJSONObject.put("quantity", 1);
					parcelItemJSONArray.put(parcelItemJSONObject);
					e.printStackTrace();
				}

				JSONArray parcelJSONArray = new JSONArray();
				JSONObject parcelJSONObject = new JSONObject();
				if (isParcelEdit)
					parcelJSONObject.put("uuid", parcelUuidForUpdate);
				parcelJSONObject.put("name", packageType.apiName);
				parcelJSONObject.put("latinName", packageType.apiName);
				parcelJSONObject.put("weight", parcelParameters.weightG);
				parcelJSONObject.put("length", parcelParameters.lengthCm);
				parcelJSONObject.put("height", parcelParameters.heightCm);
				parcelJSONObject.put("width", parcelParameters.widthCm);
				// A zero declared price is left out of the parcel rather than sent as 0.
				if (finalDeclaredPrice != 0) {
					parcelJSONObject.put("declaredPrice", finalDeclaredPrice);
				}
				if(parcelItemJSONArray.length() != 0 && packageType != PackageType.LETTER)
				parcelJSONObject.put("parcelItems", parcelItemJSONArray);
				parcelJSONArray.put(parcelJSONObject);



				JSONObject shipmentJSONObject = new JSONObject();

				// Only a PARCEL has return options, so onFailReceiveType is sent only for that
				// type.
				if(packageType == PackageType.PARCEL)
				shipmentJSONObject.put("onFailReceiveType",
						onFailReceiveType);

				shipmentJSONObject.put("sender", sender);
				shipmentJSONObject.put("recipient", recipient);
				shipmentJSONObject.put("packageType", packageType.apiName);
				shipmentJSONObject.put("bulky", parcelParameters.isBulky());
				shipmentJSONObject.put("description", description);
				shipmentJSONObject.put("parcels", parcelJSONArray);
				shipmentJSONObject.put("internationalData", internationalData);
				shipmentJSONObject.put("senderAddressId", addressFrom.id);
				try {
					JSONObject json;
					// A new shipment is sent with POST. In edit mode the same body goes by PUT to
					// the stored shipment uuid.
					if(!isParcelEdit){
						String key = Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq");
						json = Streams.getJsonObject("https://www.valretor.ua/ecom/0.0.1/shipments?token=" + key, activity, Streams.MODE_NO_CACHE, "POST", shipmentJSONObject.toString().getBytes(), new String[]{"Content-Type", "application/json", "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});

					}
					else {
						String key = Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq");
						json = Streams.getJsonObject("https://www.valretor.ua/ecom/0.0.1/shipments/" + shipmentUuidForUpdate + "?token=" + key, activity, Streams.MODE_NO_CACHE, "PUT", shipmentJSONObject.toString().getBytes(), new String[]{"Content-Type", "application/json", "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});

					}
					// The response must hold barcode and uuid; deliveryDate is optional and stays
					// null when it is missing.
					final String barcode = json.getString("barcode");
					final String shipmentId = json.getString("uuid");
					Date deliveryDate = null;

					if (json.has("deliveryDate")) {
						deliveryDate = DateUtil.INSTANCE.string2Date(json.getString("deliveryDate"));
					}

					// The created shipment is saved locally with today's date, so it shows in the
					// user's own list.
					Shipment.MyShipment myShipment = new Shipment.MyShipment(barcode, shipmentId, true, true, getString(R.string.delivery_from_textview) + country.name, "", Calendar.getInstance().getTime(), deliveryDate);
					myShipment.save(activity);
					String userId = Profile.getUserId(activity);
					if (userId != null) {
						// A signed-in user's non-letter shipment is marked for online card
						// payment; this flag decides which barcode the pay list below receives.
						if(packageType != PackageType.LETTER) paidByCardOnline = true;
					}
					runOnUiThread(() -> {
						setSubmitButtonState(SubmitButton.STATE_ENABLED);
						activity.hidePopup();

						if (packageType == PackageType.SMALL_BAG) {
							ThisApp.logEvent(activity, "Ов_за_кордон_Пакет_9");
						} else if (packageType == PackageType.PARCEL) {
							ThisApp.logEvent(activity, "Ов_за_кордон_Посилка_9");
						}

						// Guests go straight to onSendSuccess. Signed-in users go to group
						// selection, through the listener when one is attached or the activity
						// otherwise. An edited shipment reported through the listener path skips
						// group selection, and onSendSuccess gets false for payment.
						if (TextUtils.isEmpty(userId)) {
							activity.onSendSuccess(barcode, shipmentId, "Ukraine-" + country, true, packageType, paidByCardOnline, isParcelEdit);
						} else {
							if(listener == null){
								activity.onGroupeSelector(barcode, shipmentId, "Ukraine-" + country, "INTERNATIONAL", packageType.toString(), paidByCardOnline, isParcelEdit);
							} else{
								if(!isParcelEdit)
									listener.onGroupeSelector(barcode, shipmentId, "Ukraine-" + country, "INTERNATIONAL", packageType.toString(), paidByCardOnline, isParcelEdit);
								else
									activity.onSendSuccess(barcode, shipmentId, "Ukraine-" + country, true, packageType, false, isParcelEdit);
							}

						}

						// The shared to-pay list is cleared on every success, so it holds at most
						// this shipment's barcode.
						ShipInFolderAdapter.Companion.getToPayBarcodesList().clear();
						if(paidByCardOnline){
							ShipInFolderAdapter.Companion.getToPayBarcodesList().add(barcode);
						}
					});

				}
				catch (HttpException | UnknownHostException e) {
					activity.handleExErrors(e);
					activity.runOnUiThread(() -> setSubmitButtonState(SubmitButton.STATE_ENABLED));
				}

			} catch (JSONException  | IOException e1) {
				activity.handleExErrors(e1);
			}
			finally {
				// Runs on every path, so the submit button leaves the waiting state even after an
				// error.
				activity.runOnUiThread(() -> setSubmitButtonState(SubmitButton.STATE_ENABLED));
			}
		});

		thread.start();
	}

	/**
	 * Parses editInfo with Gson and restores the transport type: "AVIA" becomes AIR and any other
	 * value GROUND. For a PARCEL it also restores the declared price, the return choice and the
	 * days. Any exception is printed and ignored, and the form keeps its defaults.
	 */
	private void fillTheFieldsWhenParcelEdit() {
		Gson gson = new Gson();
		try{
			EditShipmentAbroadData editShipmentAbroadData = gson.fromJson(editInfo, EditShipmentAbroadData.class);

			DeliveryMethod deliveryMethod = editShipmentAbroadData.getInternationalData().getTransportType().equals("AVIA") ? DeliveryMethod.AIR : DeliveryMethod.GROUND;
			deliveryMethodButtonsLayout.setSelected(deliveryMethod);
			if (packageType == PackageType.PARCEL) {
				String declaredPrice = editShipmentAbroadData.getDeclaredPrice();
				String daysForReturn = editShipmentAbroadData.getInternationalData().getDaysForReturn();
				String choice = editShipmentAbroadData.getOnFailReceiveType();

				declaredPriceCheckBox.setValue(declaredPrice);
				// The radio group is created with the stored choice first in the array. A choice
				// that matches none of the three strings creates no group.
				if (choice.equals("RETURN")) {
					new ExactlyOneSelectableGroup<>(new RadioButtonWithLabel[]{returnToSenderForSomePeriodRadioButton, returnToSenderRadioButton, processingLikeCancelRadioButton});
					periodBeforeReturnField.setText(daysForReturn);
				} else if (choice.equals("RETURN_IMMEDIATELY")) {
					new ExactlyOneSelectableGroup<>(new RadioButtonWithLabel[]{returnToSenderRadioButton, returnToSenderForSomePeriodRadioButton, processingLikeCancelRadioButton});
				}
				if (choice.equals("PROCESS_AS_REFUSAL")) {
					new ExactlyOneSelectableGroup<>(new RadioButtonWithLabel[]{processingLikeCancelRadioButton, returnToSenderRadioButton, returnToSenderForSomePeriodRadioButton });
				}

			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}



	@Override
	protected float getProgressFraction() {
		return 0.98f;
	}

	/**
	 * Implemented by the host context, which receives a new shipment for a signed-in user so it
	 * can be placed into a group.
	 */
	public interface OnGroupeListener {
		void onGroupeSelector(String barcode, String shipmentUuid, String fromTo, String type, String packageType, boolean paidByCardOnline, boolean isParcelEdit);
	}
}
