/*
 * Shows the priced result screen for sending goods abroad. onCreateView restores the country,
 * package type, parcel size and delivery method from the arguments, uses weight and dimensions to
 * choose which package options apply, and installs a result controller for the default option;
 * swipe positions switch to the other options. Every controller swap or value change goes through
 * onDataChanged, which rewires the submit button and schedules apiLoader two seconds later.
 * apiLoader reads the controller's choices on the UI thread, then on a worker thread fetches
 * today's USD rate and posts a price request, writing the returned price into the matching package
 * view. The layoutController field is shared by all three and points at the controller currently
 * on screen.
 */
package ua.valretor.android.app.ui.fragment.calc.abroad;

import android.os.Bundle;
import android.os.Handler;
import android.util.Streams;
import android.util.Units;
import android.view.LayoutInflater;
import android.view.SwipeView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import throwables.HttpException;
import throwables.InvalidValue;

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
import ua.valretor.android.app.ui.controller.calc.abroad.EmsResultLayoutController;
import ua.valretor.android.app.ui.controller.calc.abroad.GoodsResultLayoutController;
import ua.valretor.android.app.ui.controller.calc.abroad.ParcelResultGoodsLayoutController;
import ua.valretor.android.app.ui.controller.calc.abroad.PrimeResultGoodsLayoutController;
import ua.valretor.android.app.ui.controller.calc.abroad.ResultLayoutController;
import ua.valretor.android.app.ui.controller.calc.abroad.SmallBagResultGoodsLayoutController;
import ua.valretor.android.app.ui.fragment.calc.CalcActivityFragment;
import ua.valretor.android.app.ui.view.GraySwitchIndicator;
import ua.valretor.android.app.ui.view.RubikTextView;
import ua.valretor.android.app.ui.view.SubmitButton;
import ua.valretor.android.app.ui.view.calc.abroad.PackageTypeSelectableView;
import ua.valretor.android.app.util.DateUtil;
import ua.valretor.android.app.util.Simplicity;

public class AbroadCalcResultGoodsFragment extends CalcActivityFragment {

    /**
     * Holds only the current controller's view, because setContentLayout empties it before adding
     * a new one.
     */
    private ViewGroup contentLayoutContainer;

    private Country           country;
    private PackageType       packageType;
    private ParcelParameters  parcelParameters;
    private DeliveryMethod    deliveryMethod;
    /**
     * Host activity cast once in onCreateView; used for analytics events, popups and starting the
     * apply screen.
     */
    private PopupActivity     activity;
    private SubmitButton      submitButton;

    private PackageTypeSelectableView smallBagSelectableView;
    private PackageTypeSelectableView primeSelectableView;
    private PackageTypeSelectableView emsSelectableView;
    private PackageTypeSelectableView parcelSelectableView;

    /**
     * Controller on screen, replaced by each setContentLayout call; onDataChanged, the click
     * listener and apiLoader all read it.
     */
    private GoodsResultLayoutController                         layoutController;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment; apiLoader runs there.
     */
    Handler handler = new Handler();

    /**
     * Precondition: the arguments must hold the four keys written by the four-argument
     * constructor. Every branch below calls setContentLayout at least once, so layoutController is
     * set before the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        country = new Country(args.getBundle("country"));
        packageType = PackageType.fromId(args.getByte("packageType"));
        parcelParameters = new ParcelParameters(args.getBundle("parcelParameters"));
        deliveryMethod = DeliveryMethod.fromId(args.getByte("deliveryMethod"));
        // Requires the host to be a PopupActivity, or the cast throws.
        activity = ((PopupActivity) getActivity());

        View view = inflater.inflate(R.layout.fragment_abroad_calc_result_goods, container, false);
        contentLayoutContainer = (ViewGroup) view.findViewById(R.id.content_layout_container);
        smallBagSelectableView = (PackageTypeSelectableView) view.findViewById(R.id.small_bag_view);
        primeSelectableView = (PackageTypeSelectableView) view.findViewById(R.id.prime_view);
        parcelSelectableView = (PackageTypeSelectableView) view.findViewById(R.id.parcel_bag_view);
        emsSelectableView = (PackageTypeSelectableView) view.findViewById(R.id.ems_bag_view);
        SwipeView swipeView = (SwipeView) view.findViewById(R.id.swipe_view);
        submitButton = (SubmitButton) view.findViewById(R.id.submit_button);

        getClass().getSimpleName();

        // Air delivery offers EMS, which ground delivery never shows.
        if (deliveryMethod == DeliveryMethod.AIR) {

            // Oversize test: for example, 60×40×30 cm gives 60 + 2·(40+30) = 200, which is not
            // over 200. A length of 106 cm or a girth sum of 201 selects EMS only.
            if (parcelParameters.lengthCm > 105 ||
                    parcelParameters.lengthCm + 2 * (parcelParameters.widthCm + parcelParameters.heightCm) > 200) {
                // No swipe listener is added here, so swiping never changes the controller and EMS
                // is the only option shown.
                setContentLayout(new EmsResultLayoutController(submitButton));

                parcelSelectableView.setVisibility(View.GONE);
                smallBagSelectableView.setVisibility(View.GONE);
                primeSelectableView.setVisibility(View.GONE);
                ThisApp.logEvent(activity, "Роз_Варт_за_кордон_Тов_3_EMS_АВ");
            }
            else {
                // Over 5000 g or longer than 60 cm: EMS is the default, parcel sits at swipe
                // position 1, and small bag and prime are hidden.
                if (parcelParameters.weightG > 5000 || parcelParameters.lengthCm > 60) {
                    setContentLayout(new EmsResultLayoutController(submitButton));
                    ThisApp.logEvent(activity,  "Роз_Варт_за_кордон_Тов_3_EMS_АВ");
                    smallBagSelectableView.setVisibility(View.GONE);
                    primeSelectableView.setVisibility(View.GONE);
                    swipeView.addOnSwitchListener(clickedSwipeButtonPosition -> {
                        if (clickedSwipeButtonPosition == 0) {
                            setContentLayout(new EmsResultLayoutController(submitButton));
                            ThisApp.logEvent(activity,  "Роз_Варт_за_кордон_Тов_3_EMS_АВ");
                        } else if (clickedSwipeButtonPosition == 1) {
                            setContentLayout(new ParcelResultGoodsLayoutController(submitButton));
                            ThisApp.logEvent(activity,  "Роз_Варт_за_кордон_Тов_3_Посилка_АВ");
                        }
                    });
                } else {
                    // Reached only with length ≤ 60 and weight ≤ 5000, so this covers 2001–5000 g
                    // and offers the same EMS and parcel pair as above.
                    if (parcelParameters.weightG > 2000 && parcelParameters.weightG <= 5000) {
                        setContentLayout(new EmsResultLayoutController(submitButton));
                        ThisApp.logEvent(activity, "Роз_Варт_за_кордон_Тов_3_EMS_АВ");
                        smallBagSelectableView.setVisibility(View.GONE);
                        primeSelectableView.setVisibility(View.GONE);
                        swipeView.addOnSwitchListener(clickedSwipeButtonPosition -> {
                            if (clickedSwipeButtonPosition == 0) {
                                setContentLayout(new EmsResultLayoutController(submitButton));
                                ThisApp.logEvent(activity, "Роз_Варт_за_кордон_Тов_3_EMS_АВ");
                            } else if (clickedSwipeButtonPosition == 1) {
                                setContentLayout(new ParcelResultGoodsLayoutController(submitButton));
                                ThisApp.logEvent(activity, "Роз_Варт_за_кордон_Тов_3_Посилка_АВ");
                            }
                        });
                    } else if (parcelParameters.weightG <= 2000){
                        // Up to 2000 g, all four options are offered. Small bag is the default,
                        // and swipe positions 0 to 3 map to small bag, prime, EMS and parcel.
                        setContentLayout(new SmallBagResultGoodsLayoutController(submitButton));
                        ThisApp.logEvent(activity,  "Роз_Варт_за_кордон_Тов_3_Пакет_АВ");
                        swipeView.addOnSwitchListener(clickedSwipeButtonPosition -> {
                            if (clickedSwipeButtonPosition == 0) {
                                setContentLayout(new SmallBagResultGoodsLayoutController(submitButton));
                                ThisApp.logEvent(activity,  "Роз_Варт_за_кордон_Тов_3_Пакет_АВ");
                            } else if (clickedSwipeButtonPosition == 1) {
                                setContentLayout(new PrimeResultGoodsLayoutController(submitButton));
                                ThisApp.logEvent(activity,  "Роз_Варт_за_кордон_Тов_3_PRIME_АВ");
                            } else if (clickedSwipeButtonPosition == 2) {
                                setContentLayout(new EmsResultLayoutController(submitButton));
                                ThisApp.logEvent(activity,  "Роз_Варт_за_кордон_Тов_3_EMS_АВ");
                            } else if (clickedSwipeButtonPosition == 3) {
                                setContentLayout(new ParcelResultGoodsLayoutController(submitButton));
                                ThisApp.logEvent(activity,  "Роз_Варт_за_кордон_Тов_3_Посилка_АВ");
                            }
                        });
                    }
                }
            }
            // Only air deliveries schedule the EMS info popup, one second after the view is built.
            activity.postDelayed(this::getPopupInfo, 1000);
        } else {
            emsSelectableView.setVisibility(View.GONE);
            // A heavy or long ground shipment gets parcel only, with no swipe listener.
            if (parcelParameters.weightG > 5000 || parcelParameters.lengthCm > 60) {
                setContentLayout(new ParcelResultGoodsLayoutController(submitButton));
                ThisApp.logEvent(activity,  "Роз_Варт_за_кордон_Тов_3_Посилка_КО");
                smallBagSelectableView.setVisibility(View.GONE);
                primeSelectableView.setVisibility(View.GONE);
            } else {
                // 2001–5000 g by ground: parcel is the only option, and position 0 re-creates it,
                // which also requests a new price.
                if (parcelParameters.weightG > 2000 && parcelParameters.weightG <= 5000) {
                    setContentLayout(new ParcelResultGoodsLayoutController(submitButton));
                    ThisApp.logEvent(activity,  "Роз_Варт_за_кордон_Тов_3_Посилка_КО");
                    smallBagSelectableView.setVisibility(View.GONE);
                    primeSelectableView.setVisibility(View.GONE);
                    swipeView.addOnSwitchListener(clickedSwipeButtonPosition -> {
                        if (clickedSwipeButtonPosition == 0) {
                            setContentLayout(new ParcelResultGoodsLayoutController(submitButton));
                            ThisApp.logEvent(activity,  "Роз_Варт_за_кордон_Тов_3_Посилка_КО");
                        }
                    });
                } else if (parcelParameters.weightG <= 2000) {
                    // Up to 2000 g by ground: small bag, prime and parcel sit at swipe positions 0
                    // to 2.
                    setContentLayout(new SmallBagResultGoodsLayoutController(submitButton));
                    ThisApp.logEvent(activity,  "Роз_Варт_за_кордон_Тов_3_Пакет_КО");
                    swipeView.addOnSwitchListener(clickedSwipeButtonPosition -> {
                        if (clickedSwipeButtonPosition == 0) {
                            setContentLayout(new SmallBagResultGoodsLayoutController(submitButton));
                            ThisApp.logEvent(activity,  "Роз_Варт_за_кордон_Тов_3_Пакет_КО");
                        } else if (clickedSwipeButtonPosition == 1) {
                            setContentLayout(new PrimeResultGoodsLayoutController(submitButton));
                            ThisApp.logEvent(activity,  "Роз_Варт_за_кордон_Тов_3_PRIME_КО");
                        } else if (clickedSwipeButtonPosition == 2) {
                            setContentLayout(new ParcelResultGoodsLayoutController(submitButton));
                            ThisApp.logEvent(activity,  "Роз_Варт_за_кордон_Тов_3_Посилка_КО");
                        }
                    });
                }
            }
        }

        GraySwitchIndicator switchIndicators = (GraySwitchIndicator) view.findViewById(R.id.switch_indicators);
        // Ties the indicator to the same swipe view whose positions the listeners above react to.
        switchIndicators.attachToSwitchView(swipeView);

        RubikTextView fromToTextview = (RubikTextView) view.findViewById(R.id.from_to_textview);
        // Weight is printed in kilograms, so 1500 g prints as 1.5. Dimensions print in
        // length*height*width order, for example 60*30*40.
        fromToTextview.setText(
                getString(R.string.delivery_from_textview) + country.name + getString(R.string.comma_space)
                        + "\n" + getString(packageType.nameResId) + getString(R.string.comma_space)
                        + getString(deliveryMethod.nameResId).toLowerCase() + getString(R.string.comma_space)
                        + parcelParameters.weightG / 1000.0f + getString(R.string.kg)
                        + getString(R.string.comma_space)
                        + parcelParameters.lengthCm + "*" + parcelParameters.heightCm + "*" + parcelParameters.widthCm
                        + getString(R.string.cm)
        );

        // Leaves the button waiting. The apiLoader run already scheduled by setContentLayout
        // enables it when the request ends.
        submitButton.setState(SubmitButton.STATE_WAITING);

        return view;
    }

    /**
     * Public no-argument constructor that the framework uses to re-create the fragment; the saved
     * arguments restore its state.
     */
    public AbroadCalcResultGoodsFragment() {

    }

    /**
     * Swaps in a controller and treats the swap as a data change. It must run after onCreateView
     * has assigned contentLayoutContainer and submitButton.
     */
    public void setContentLayout(GoodsResultLayoutController controller) {
        // Inflates with the parent activity's inflater, which requires that activity to be a
        // CalcActivity.
        LayoutInflater inflater = ((CalcActivity) getParentActivity()).getLayoutInflater();

        layoutController = controller;
        contentLayoutContainer.removeAllViews();
        contentLayoutContainer.addView(controller.createView(inflater, contentLayoutContainer));
        submitButton.setState(SubmitButton.STATE_ENABLED);
        // onDataChanged sets the button back to waiting and schedules a price request for the new
        // controller.
        onDataChanged();
        // Lets any later edit inside the controller restart the two-second delay before the next
        // request.
        controller.addOnValueChangedListener(v -> onDataChanged());
    }

    /**
     * Packs the inputs into the arguments under the same keys onCreateView reads, so they survive
     * re-creation through the no-argument constructor.
     */
    public AbroadCalcResultGoodsFragment(Country country, PackageType packageType,
                                         ParcelParameters parcelParameters, DeliveryMethod deliveryMethod) {
        Bundle bundle = new Bundle();
        bundle.putBundle("country", country.toBundle());
        bundle.putByte("packageType", packageType.toId());
        bundle.putBundle("parcelParameters", parcelParameters.toBundle());
        bundle.putByte("deliveryMethod", deliveryMethod.toId());
        setArguments(bundle);
    }

    /**
     * Debounced refresh. It runs after every controller swap and value change, and re-applies the
     * button, descriptions and radio-button visibility for the current controller.
     */
    private void onDataChanged() {
        submitButton.setState(SubmitButton.STATE_WAITING);
        // Cancels any pending run before rescheduling. Edits at 0 s, 1 s and 1.5 s therefore
        // produce a single request at 3.5 s.
        handler.removeCallbacks(apiLoader);
        handler.postDelayed(apiLoader, 2000);
        submitButton.setText(R.string.page_title_apply);
        // Replaced on every change; it reads layoutController when clicked, so it always acts on
        // the controller then on screen.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs an event per delivery method and package type before leaving. Prime, and
                // EMS by ground, log nothing.
                if (deliveryMethod == DeliveryMethod.AIR) {
                    if (layoutController.getPackageType() == PackageType.SMALL_BAG) {
                        ThisApp.logEvent(activity,  "Роз_Варт_за_кордон_Тов_3_Пакет_АВ_Action");
                    } else if (layoutController.getPackageType() == PackageType.EMS) {
                        ThisApp.logEvent(activity,  "Роз_Варт_за_кордон_Тов_3_EMS_АВ_Action");
                    } else if (layoutController.getPackageType() == PackageType.PARCEL) {
                        ThisApp.logEvent(activity,  "Роз_Варт_за_кордон_Тов_3_Посилка_АВ_Action");
                    }
                }
                else {
                    if (layoutController.getPackageType() == PackageType.SMALL_BAG) {
                        ThisApp.logEvent(activity,  "Роз_Варт_за_кордон_Тов_3_Пакет_КО_Action");
                    } else if (layoutController.getPackageType() == PackageType.PARCEL) {
                        ThisApp.logEvent(activity,  "Роз_Варт_за_кордон_Тов_3_Посилка_КО_Action");
                    }

                }
                // Hands the inputs, the courier choice and the chosen package type to the apply
                // screen, then closes this activity.
                ApplyActivity.start(activity, country, parcelParameters, deliveryMethod, layoutController.toTakeByCourier(), layoutController.getPackageType());
                activity.finish();
            }
        });

        // The ordinary option updates only the parcel description, so the other views keep
        // whatever text they had before.
        if (layoutController.getOption() == ResultLayoutController.OPTION_ORDINARY) {
            parcelSelectableView.setDescription(getString(R.string.without_tracking));
        } else if (layoutController.getOption() == ResultLayoutController.OPTION_RECOMMENDED) {
            parcelSelectableView.setDescription(getString(R.string.with_tracking));
            smallBagSelectableView.setDescription(getString(R.string.with_tracking));
            primeSelectableView.setDescription(getString(R.string.with_tracking));
            emsSelectableView.setDescription(getString(R.string.with_tracking_and_compensation_ems));
        }

        // For these country codes, and only for ground delivery, the controller is told to hide
        // its radio button.
        if ((country.apiCode.equals("DK")
                || country.apiCode.equals("LI")
                || country.apiCode.equals("CH")
                || country.apiCode.equals("DE")
                || country.apiCode.equals("RS")
                || country.apiCode.equals("HR")
                || country.apiCode.equals("SG"))
                && deliveryMethod != DeliveryMethod.AIR
        ) {
            layoutController.setGoneRadioButton();
        }

    }

    @Override
    protected View createTitleBarRightView(LayoutInflater inflater, ViewGroup container) {
        // Supplies no extra view for the right side of the title bar.
        return null;
    }

    @Override
    protected View createTitleBarBottomView(LayoutInflater inflater, ViewGroup container) {
        // Supplies no view below the title bar.
        return null;
    }

    // Fetches the USD exchange rate, then requests the delivery price for the selected options
    Runnable apiLoader = new Runnable() {
        @Override
        public void run() {
            // getActivity() returns null once the fragment is detached, so a run that fires late
            // does nothing.
            PopupActivity activity = (PopupActivity) AbroadCalcResultGoodsFragment.this.getActivity();
            if (activity == null) {
                return;
            }
            // Local copy, so the worker thread uses the controller that was current when the run
            // fired, even if setContentLayout swaps the field meanwhile.
            GoodsResultLayoutController layoutController = AbroadCalcResultGoodsFragment.this.layoutController;

            // The controller's choices are read here on the UI thread, before the worker thread
            // starts.
            boolean takeByCourier = layoutController.toTakeByCourier();

            boolean recommended = layoutController.getOption() == ResultLayoutController.OPTION_RECOMMENDED;
            boolean fragile = layoutController.isFragile();

            int declaredValue;
            // An invalid declared value disables the button, shows a warning and sends no request.
            // The next change sets the button back to waiting and schedules another attempt.
            try {
                declaredValue = layoutController.getDeclaredValue();
            } catch (InvalidValue e) {
                AbroadCalcResultGoodsFragment.this.submitButton.setState(SubmitButton.STATE_DISABLED);
                activity.showPopup((inflater, container) -> {
                    View view = inflater.inflate(R.layout.popup_warning, container, false);
                    view.findViewById(R.id.close_button).setOnClickListener(v -> {
                        activity.hidePopup();
                    });
                    ((TextView)view.findViewById(R.id.error_textview)).setText(R.string.declared_price_required_without_type);
                    return view;
                });
                return;
            }

            // Captured so the response updates the view of the package type it priced.
            PackageType packageType = layoutController.getPackageType();


            // Network calls run on a new worker thread per request, off the UI thread.
            new Thread() {
                @Override
                public void run() {
                    try {
                        if (Profile.getUserId(activity) != null) {
                            CompanyInfo companyInfo = Profile.getProfile(activity).companyInfo;
                        }

                        // Stays empty if the response has no USD entry. get("rate") below then
                        // throws JSONException, which leads to the support popup.
                        JSONObject curExchangeRate = new JSONObject();

                        // Asks a public exchange-rate service for the USD rate on today's date,
                        // formatted with DateUtil's short format.
                        String url = "https://bank.gov.ua/NBUStatService/v1/statdirectory/exchange?valcode=USD&json&date="
                                + DateUtil.INSTANCE.getFORMAT_SHORT_NBU().format(new Date());
                        JSONArray array = Streams.getJsonArray(url, activity, Streams.MODE_REMOTE_FIRST, "GET", null, new String[]{"Content-Type", "application/json"});
                        // Takes the first entry whose "cc" is USD.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            if (jsonObject.get("cc").equals("USD")) {
                                curExchangeRate = jsonObject;
                                break;
                            }
                        }
                        JSONObject json = null;
                        json = new JSONObject()
                                .put("weight", parcelParameters.weightG)
                                .put("packageType", packageType.apiName)
                                .put("recipientCountryIso3166", country.apiCode);
                        // EMS requests omit the recommended flag and the declared price; every
                        // other type sends both.
                        if (packageType != PackageType.EMS) {
                            json.put("recommended", recommended)
                                    .put("declaredPrice", declaredValue);
                        }
                        // The delivery method sets both transportType and avia. cancelOrChange and
                        // w2d are always false.
                        json.put("transportType", deliveryMethod == DeliveryMethod.AIR ? "AVIA" : "GROUND")
                                .put("avia", deliveryMethod == DeliveryMethod.AIR ? true : false)
                                .put("fragile", fragile)
                                .put("cancelOrChange", false)
                                .put("w2d", false)
                                .put("byCourier", takeByCourier)
                                .put("currencyExchangeRate", curExchangeRate.get("rate"))
                                .put("currencyCode", curExchangeRate.get("cc"))
                                .put("length", parcelParameters.lengthCm)
                                .put("bulky", parcelParameters.isBulky());

                        url = "https://www.valretor.ua/ecom/0.0.1/international/delivery-price";
                        // Sent without cache because the price depends on the current options. The
                        // body is encoded with the platform default charset.
                        JSONObject resultJSON = Streams.getJsonObject(url,
                                activity,
                                Streams.MODE_NO_CACHE,
                                "POST",
                                json.toString().getBytes(),
                                new String[]{"Content-Type", "application/json", "Authorization", Simplicity.coolLocDoc("16;OK;A9gl1;ymwC6h10;Ll8bdsM1;14;wfpSplcJrFZkreEPPGsE2BWD7lo0joGXJAMWNNHxObXzog39L37FS8YVzdoFhb/Q")});

                        // Kept as a string and parsed to a float on the UI thread.
                        String deliveryPrice = resultJSON.getString("deliveryPrice");

                        AbroadCalcResultGoodsFragment.this.runOnUiThread(() -> {
                            AbroadCalcResultGoodsFragment.this.submitButton.setState(SubmitButton.STATE_ENABLED);
                            // Only the view for the priced type gets the new price; the other
                            // views keep their earlier prices.
                            if (packageType == PackageType.SMALL_BAG) {
                                AbroadCalcResultGoodsFragment.this.smallBagSelectableView.setPrice(Float.parseFloat(deliveryPrice));
                            }
                            if (packageType == PackageType.PRIME) {
                                AbroadCalcResultGoodsFragment.this.primeSelectableView.setPrice(Float.parseFloat(deliveryPrice));
                            }
                            if (packageType == PackageType.PARCEL) {
                                float f = Float.parseFloat(deliveryPrice);
                                AbroadCalcResultGoodsFragment.this.parcelSelectableView.setPrice(f);
                            }
                            if (packageType == PackageType.EMS) {
                                float f = Float.parseFloat(deliveryPrice);
                                AbroadCalcResultGoodsFragment.this.emsSelectableView.setPrice(f);
                            }
                        });
                    } catch (HttpException e) {
                        try {
                            // Shows the "message" field when the error body is JSON, and otherwise
                            // falls back to the raw error text.
                            String errorDescription = new JSONObject(e.errorMessage).getString("message");
                            AbroadCalcResultGoodsFragment.this.runOnUiThread(() -> {
                                activity.showWarningPopup(errorDescription);
                            });
                        } catch (JSONException e2) {
                            AbroadCalcResultGoodsFragment.this.runOnUiThread(() -> activity.showWarningPopup(e.errorMessage));
                        }
                    } catch (UnknownHostException e) {
                        // UnknownHostException is a subclass of IOException, so it has to be
                        // caught before the IOException clause. Both show the no-connection popup.
                        AbroadCalcResultGoodsFragment.this.runOnUiThread(() -> activity.showNoConnectionPopup());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed responses, or a missing deliveryPrice or rate, show the
                        // support popup.
                        AbroadCalcResultGoodsFragment.this.runOnUiThread(() -> activity.showWriteToSupportPopUp());
                    } catch (IOException e) {
                        e.printStackTrace();
                        AbroadCalcResultGoodsFragment.this.runOnUiThread(() -> activity.showNoConnectionPopup());
                    } finally {
                        // Runs on every exit from the try, so the button is enabled after success
                        // and after any error.
                        AbroadCalcResultGoodsFragment.this.runOnUiThread(()->AbroadCalcResultGoodsFragment.this.submitButton.setState(SubmitButton.STATE_ENABLED));
                    }
                }
            }.start();
        }
    };

    /**
     * Shows the EMS info popup, passing 70 dp converted to pixels as its second argument. The cast
     * requires the parent activity to be a CalcActivity.
     */
    private void getPopupInfo() {
        CalcActivity activity = (CalcActivity)getParentActivity();

        activity.showPopup((inflater, container) -> {
            View view = inflater.inflate(R.layout.popup_calc_info_ems, container, false);

            // Closing only hides the popup; the result screen stays as it is.
            view.findViewById(R.id.close_button).setOnClickListener(v -> activity.hidePopup());

            return view;
        }, Units.dpToPx(70, activity));
    }

}
