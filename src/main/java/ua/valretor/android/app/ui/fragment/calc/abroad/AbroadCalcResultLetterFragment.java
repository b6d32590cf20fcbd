/*
 * Shows the estimated cost of sending a document abroad and lets the user switch between package
 * types, then either apply for shipment or search for nearby post offices. Arguments from the
 * four-argument constructor are read in onCreateView, which installs a result controller and wires
 * swipe positions to controller swaps. Each controller change goes through setContentLayout into
 * onDataChanged, which updates the submit button and descriptions and schedules apiLoader two
 * seconds later. apiLoader snapshots the controller state, then a background thread fetches a USD
 * exchange rate, posts a price request and writes the price back on the UI thread.
 */
package ua.valretor.android.app.ui.fragment.calc.abroad;

import android.os.Bundle;
import android.os.Handler;
import android.util.Streams;
import android.view.LayoutInflater;
import android.view.SwipeView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import throwables.HttpException;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.CompanyInfo;
import ua.valretor.android.app.model.Country;
import ua.valretor.android.app.model.DeliveryMethod;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.model.ParcelParameters;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.activity.apply.ApplyActivity;
import ua.valretor.android.app.ui.activity.calc.CalcActivity;
import ua.valretor.android.app.ui.activity.offices.OfficesActivity;
import ua.valretor.android.app.ui.controller.calc.abroad.EmsResultLayoutController;
import ua.valretor.android.app.ui.controller.calc.abroad.LetterResultLetterLayoutController;
import ua.valretor.android.app.ui.controller.calc.abroad.PrimeResultGoodsLayoutController;
import ua.valretor.android.app.ui.controller.calc.abroad.ResultLayoutController;
import ua.valretor.android.app.ui.controller.calc.abroad.SmallBagResultLetterLayoutController;
import ua.valretor.android.app.ui.fragment.calc.CalcActivityFragment;
import ua.valretor.android.app.ui.view.GraySwitchIndicator;
import ua.valretor.android.app.ui.view.RubikTextView;
import ua.valretor.android.app.ui.view.SubmitButton;
import ua.valretor.android.app.ui.view.calc.abroad.PackageTypeSelectableView;
import ua.valretor.android.app.util.DateUtil;
import ua.valretor.android.app.util.Simplicity;

public class AbroadCalcResultLetterFragment extends CalcActivityFragment {
	private ViewGroup contentLayoutContainer;
	/**
	 * Each view shows one package type's price and tracking description; a response updates only
	 * the view whose type matches the requested one.
	 */
	private PackageTypeSelectableView letterSelectableView, smallBagSelectableView, primeSelectableView, emsSelectableView;
	private Country country;
	private PackageType packageType;
	private ParcelParameters parcelParameters;
	private SubmitButton submitButton;
	private DeliveryMethod deliveryMethod;
	/**
	 * Replaced on every swipe; onDataChanged, the click handlers and apiLoader all read whichever
	 * controller is current.
	 */
	private ResultLayoutController layoutController;
	private PopupActivity activity;

	/**
	 * Swaps in a controller's view and runs onDataChanged at once, so the button, descriptions and
	 * price request match the new controller before any edit; the listener then repeats this on
	 * each later value change.
	 */
	public void setContentLayout(ResultLayoutController layoutController) {
		LayoutInflater layoutInflater = ((CalcActivity)getParentActivity()).getLayoutInflater();
		this.layoutController = layoutController;
		// Clearing first keeps exactly one controller view in the container.
		contentLayoutContainer.removeAllViews();
		contentLayoutContainer.addView(layoutController.createView(layoutInflater, contentLayoutContainer));
		onDataChanged();
		layoutController.addOnValueChangedListener(v -> onDataChanged());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (PopupActivity)getActivity();

		View view = inflater.inflate(R.layout.fragment_abroad_calc_result_letter, container, false);

		RubikTextView fromToTextView = (RubikTextView)view.findViewById(R.id.from_to_textview);

		// Keys and types here must match those written by the four-argument constructor.
		Bundle args = getArguments();
		country = new Country(args.getBundle("country"));
		packageType = PackageType.fromId(args.getByte("packageType"));
		parcelParameters = new ParcelParameters(args.getBundle("parcelParameters"));
		deliveryMethod = DeliveryMethod.fromId(args.getByte("deliveryMethod"));

		contentLayoutContainer = (ViewGroup)view.findViewById(R.id.content_layout_container);
		letterSelectableView = (PackageTypeSelectableView)view.findViewById(R.id.letter_layout_controller);
		smallBagSelectableView = (PackageTypeSelectableView)view.findViewById(R.id.small_bag_layout_controller);
		emsSelectableView=(PackageTypeSelectableView)view.findViewById(R.id.ems_bag_view);
		primeSelectableView=(PackageTypeSelectableView)view.findViewById(R.id.prime_view);
		submitButton = (SubmitButton)view.findViewById(R.id.submit_button);

		SwipeView swipeView = (SwipeView)view.findViewById(R.id.swipe_view);

		// Ground delivery hides EMS and Prime, matching the ground branch of the swipe listener,
		// which handles only positions 0 and 1.
		if (deliveryMethod == DeliveryMethod.GROUND) {
			emsSelectableView.setVisibility(View.GONE);
			primeSelectableView.setVisibility(View.GONE);
		}

		// Only parcels up to 2000 g get a result controller and swipe handling; for example 2000 g
		// qualifies and 2001 g does not.
		if (parcelParameters.weightG <= 2000) {

			setContentLayout(new LetterResultLetterLayoutController(activity));

			if (deliveryMethod == DeliveryMethod.GROUND) {
				ThisApp.logEvent(activity, "Роз_Варт_за_кордон_Док_3_Лист_КО");
			} else {
				ThisApp.logEvent(activity, "Роз_Варт_за_кордон_Док_3_Лист_АВ");
			}

			// Positions map to letter and small bag for ground, and to letter, EMS, small bag and
			// Prime for air.
			swipeView.addOnSwitchListener(position -> {
				if (deliveryMethod == DeliveryMethod.GROUND) {
					if (position == 0) {
						setContentLayout(new LetterResultLetterLayoutController(activity));
						ThisApp.logEvent(activity, "Роз_Варт_за_кордон_Док_3_Лист_КО");
					} else if (position == 1) {
						setContentLayout(new SmallBagResultLetterLayoutController());
						ThisApp.logEvent(activity, "Роз_Варт_за_кордон_Док_3_Пакет_КО");
					}
				} else {
					if (position == 0) {
						setContentLayout(new LetterResultLetterLayoutController(activity));
						ThisApp.logEvent(activity, "Роз_Варт_за_кордон_Док_3_Лист_АВ");
					} else if (position == 1) {
						setContentLayout(new EmsResultLayoutController(submitButton));
						ThisApp.logEvent(activity, "Роз_Варт_за_кордон_Док_3_EMS_АВ");
					} else if (position == 2) {
						setContentLayout(new SmallBagResultLetterLayoutController());
						ThisApp.logEvent(activity, "Роз_Варт_за_кордон_Док_3_Пакет_АВ");
					} else if (position == 3) {
						setContentLayout(new PrimeResultGoodsLayoutController(submitButton));
						ThisApp.logEvent(activity, "Роз_Варт_за_кордон_Тов_3_PRIME_АВ");
					}
				}
			});
		}


		GraySwitchIndicator switchIndicators = (GraySwitchIndicator)view.findViewById(R.id.switch_indicators);
		switchIndicators.attachToSwitchView(swipeView);

		// Builds the summary line; weightG is divided by 1000F, so 1500 g prints as 1.5 followed
		// by the kg string, and dimensions print as height*width*length.
		fromToTextView.setText(getString(R.string.delivery_from_textview)
				+ country.name + getString(R.string.comma_space) + "\n"

				+ getString(packageType.nameResId) + getString(R.string.comma_space)

				+ getString(deliveryMethod.nameResId).toLowerCase() + getString(R.string.comma_space)

				+ (parcelParameters.weightG / 1000F) + getString(R.string.kg)
				+ getString(R.string.comma_space)

				+ parcelParameters.heightCm + "*"+ parcelParameters.widthCm + "*" + parcelParameters.lengthCm + getString(R.string.cm)
		);

		// The button waits until apiLoader finishes; its finally block re-enables it.
		submitButton.setState(SubmitButton.STATE_WAITING);

		return view;
	}

	/**
	 * No-argument constructor for the framework; the other constructor's fields come back through
	 * getArguments.
	 */
	public AbroadCalcResultLetterFragment() {}

	/**
	 * Packs the inputs into the argument bundle instead of fields, so onCreateView reads them
	 * whether the fragment was made here or recreated.
	 */
	public AbroadCalcResultLetterFragment(Country country, PackageType packageType,
		ParcelParameters parcelParameters, DeliveryMethod deliveryMethod) {
		Bundle args = new Bundle();
		args.putBundle("country", country.toBundle());
		args.putByte("packageType", packageType.toId());
		args.putBundle("parcelParameters", parcelParameters.toBundle());
		args.putByte("deliveryMethod", deliveryMethod.toId());
		setArguments(args);
	}

	private void onDataChanged() {
		// Debounces requests: each change cancels the pending load and restarts the two-second
		// delay, so several edits within two seconds cause a single request.
		handler.removeCallbacks(apiLoader);
		handler.postDelayed(apiLoader, 2000);

		// Shadows the field; the click lambdas capture this value, so a click acts on the type
		// read at the last data change.
		PackageType packageType = layoutController.getPackageType();

		// Small bag, EMS and Prime lead to the apply flow; any other type, such as a letter, leads
		// to the office search.
		if (packageType == PackageType.SMALL_BAG || packageType
			== PackageType.EMS || packageType
			== PackageType.PRIME) {
			submitButton.setText(R.string.page_title_apply);

			submitButton.setOnClickListener(v -> {
				if (deliveryMethod == DeliveryMethod.AIR) {
					if (packageType == PackageType.SMALL_BAG) {
						ThisApp.logEvent(activity, "Роз_Варт_за_кордон_Док_3_Пакет_АВ_Action");

					} else if (packageType == PackageType.EMS) {
						ThisApp.logEvent(activity, "Роз_Варт_за_кордон_Док_3_EMS_АВ_Action");

					} else if (packageType == PackageType.PRIME) {
						ThisApp.logEvent(activity, "Роз_Варт_за_кордон_Док_3_P_АВ_Action");

					}
				} else {
					if (packageType == PackageType.SMALL_BAG) {
						ThisApp.logEvent(activity, "Роз_Варт_за_кордон_Док_3_Пакет_КО_Action");

					}
				}

				// Passes the controller's courier choice at click time, then closes this popup
				// activity.
				ApplyActivity.start(activity, country,
					parcelParameters, deliveryMethod,
					layoutController.toTakeByCourier(), packageType);
				activity.finish();

			});
		} else {
			submitButton.setText(R.string.button_search_nearby_post);
			submitButton.setOnClickListener(v -> {
				if (deliveryMethod == DeliveryMethod.AIR) {
					if (packageType == PackageType.LETTER) {
						ThisApp.logEvent(activity, "Роз_Варт_за_кордон_Док_3_Лист_АВ_Action");

					}
				} else {
					if (packageType == PackageType.LETTER) {
						ThisApp.logEvent(activity, "Роз_Варт_за_кордон_Док_3_Лист_КО_Action");

					}
				}
				OfficesActivity.start(activity);


			});

		}

		// The ordinary option updates only the letter description; the recommended option updates
		// all four views.
		if (layoutController.getOption() == ResultLayoutController.OPTION_ORDINARY) {
			letterSelectableView.setDescription(getString(R.string.without_tracking));
		} else if (layoutController.getOption() == ResultLayoutController.OPTION_RECOMMENDED) {
			letterSelectableView.setDescription(getString(R.string.with_tracking));
			smallBagSelectableView.setDescription(getString(R.string.with_tracking));
			primeSelectableView.setDescription(getString(R.string.with_tracking));
			emsSelectableView.setDescription(getString(R.string.with_tracking_and_compensation_ems));

		}



		// For these country codes with non-air delivery the controller is asked to hide a radio
		// button; it runs on every data change, so it reapplies after each controller swap.
		if ((country.apiCode.equals("DK") || country.apiCode.equals("LI")|| country.apiCode.equals("CH")|| country.apiCode.equals("DE")|| country.apiCode.equals("RS")|| country.apiCode.equals("HR")|| country.apiCode.equals("SG")) && deliveryMethod != DeliveryMethod.AIR) {
			layoutController.setGoneRadioButton();
		}

	}






  /**
   * apiLoader is posted through this handler, so its run method executes on the handler's looper
   * thread and only the inner thread does network work.
   */
  Handler handler = new Handler();
  Runnable apiLoader = new Runnable() {
    public void run() {
      final PopupActivity activity = (PopupActivity)getActivity();
      // The activity is null if the fragment was detached during the two-second delay, and then no
      // request is made.
      if (activity == null) {
        return;
      }

      submitButton.setState(SubmitButton.STATE_WAITING);

			// Controller state is read before the thread starts, so the background work uses one
			// consistent snapshot.
			final boolean byCourier = layoutController.toTakeByCourier();
			final boolean recommended = layoutController.getOption() == ResultLayoutController.OPTION_RECOMMENDED;
			final PackageType requestPackageType = layoutController.getPackageType();

			new java.lang.Thread(){
				@Override
				public void run() {
					try {

						if (Profile.getUserId(activity) != null) {
							CompanyInfo companyInfo = Profile.getProfile(activity).companyInfo;
						}

						// Requests the exchange-rate list for today's date, formatted by DateUtil,
						// in remote-first mode.
						JSONArray response = Streams.getJsonArray("https://bank.gov.ua/NBUStatService/v1/statdirectory/exchange?valcode=USD&json&date="+DateUtil.INSTANCE.getFORMAT_SHORT_NBU().format(new Date()), activity,
								Streams.MODE_REMOTE_FIRST,
								"GET",
								null,
								new String[]{"Content-Type", "application/json"});

						// USD exchange rate; stays empty if the response has no USD entry
						JSONObject curs = new JSONObject();
						// Linear scan that keeps the first entry whose cc field is USD.
						for (int i=0;i<response.length();i++)
						{
							if (response.getJSONObject(i).get("cc").equals("USD")) {
								curs = response.getJSONObject(i);
								break;
							}
						}


						JSONObject request = new JSONObject();

						request.put("weight", parcelParameters.weightG);
						request.put("packageType", requestPackageType.apiName);
						request.put("recipientCountryIso3166", country.apiCode);
						// The recommended flag is left out for EMS requests.
						if (requestPackageType != PackageType.EMS) {request.put("recommended", recommended);}

						request.put("transportType", deliveryMethod == DeliveryMethod.AIR ? "AVIA" : "GROUND");
						request.put("byCourier",byCourier);
						request.put("avia",deliveryMethod == DeliveryMethod.AIR);
						request.put("fragile",false);
						request.put("cancelOrChange",false);
						request.put("w2d",false);
						// If no USD entry was found, curs is empty and get throws JSONException,
						// which leads to the support popup.
						request.put("currencyExchangeRate",curs.get("rate"));
						request.put("currencyCode",curs.get("cc"));
						request.put("length",parcelParameters.lengthCm);
						request.put("bulky",parcelParameters.isBulky());

						JSONObject result = Streams.getJsonObject("https://www.postal-api.example/ecom/0.0.1/international/delivery-price", activity,
								Streams.MODE_NO_CACHE,
								"POST",
								request.toString().getBytes(),
								new String[]{"Content-Type", "application/json","Authorization", Simplicity.coolLocDoc("16;OK;A9gl1;ymwC6h10;Ll8bdsM1;14;wfpSplcJrFZkreEPPGsE2BWD7lo0joGXJAMWNNHxObXzog39L37FS8YVzdoFhb/Q")});

						// A response without deliveryPrice also throws JSONException.
						double price = result.getDouble("deliveryPrice");

						// View changes are posted to the UI thread because this code runs on the
						// background thread.
						runOnUiThread(() -> {
							submitButton.setState(SubmitButton.STATE_ENABLED);

							if (requestPackageType == PackageType.LETTER) {
								letterSelectableView.setPrice((float)price);
							}
							if (requestPackageType == PackageType.SMALL_BAG) {
								smallBagSelectableView.setPrice((float)price);
							}
							if (requestPackageType == PackageType.PRIME) {
								primeSelectableView.setPrice((float)price);
							}
							if (requestPackageType == PackageType.EMS) {
								emsSelectableView.setPrice((float)price);
							}

						});

					} catch (HttpException e) {
						// An HTTP error is shown as a connection problem.
						runOnUiThread(() -> {
							activity.showNoConnectionPopup();
							submitButton.setState(SubmitButton.STATE_ENABLED);
						});

					} catch (UnknownHostException e) {
						// This catch must come before IOException because UnknownHostException is
						// a subclass of it, and Java rejects an unreachable later catch.
						runOnUiThread(() -> {
							activity.showNoConnectionPopup();
						});

					} catch (JSONException e) {
						// Malformed or incomplete JSON gets the support popup rather than the
						// connection popup.
						e.printStackTrace();
						runOnUiThread(() -> {
							activity.showWriteToSupportPopUp();
						});

					} catch (IOException e) {
						runOnUiThread(() -> {
							activity.showNoConnectionPopup();
						});

					} finally {
						// Runs on every path, success included, so the button never stays in the
						// waiting state after a request.
						runOnUiThread(() -> submitButton.setState(SubmitButton.STATE_ENABLED));
					}
				}
			}.start();


		}
	};

	@Override
	protected View createTitleBarRightView(LayoutInflater inflater, ViewGroup container) {
		// This fragment adds no views to the title bar.
		return null;
	}

	@Override
	protected View createTitleBarBottomView(LayoutInflater inflater, ViewGroup container) {
		return null;
	}
}
