/*
 * Collects the foreign recipient's postal address for an international letter or other package
 * type, shows a delayed delivery-price estimate, and on submit registers the address, the
 * recipient client and, for letters, the shipment with the postal API. The constructor packs the
 * setup data into the argument bundle, and createContentView unpacks it into fields, wires the
 * address inputs and schedules the first price lookup. onDataChanged runs apiLoader after a
 * 2-second delay; it fetches the day's USD rate on a worker thread, then posts the parcel figures
 * to the price endpoint. implementSubmit validates the five fields and then creates the address
 * and the client in a chain, after which it either calls createLetter or opens the enclosure step.
 * createLetter posts a new shipment or, in edit mode, puts an update to the existing one, saves it
 * locally and passes the barcode to the activity or the attached listener.
 */
package ua.valretor.android.app.ui.fragment.apply.abroad;

import android.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Streams;
import android.view.LayoutInflater;
import android.view.ValueChangedListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import throwables.HttpException;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.Address;
import ua.valretor.android.app.model.ClientInfo;
import ua.valretor.android.app.model.Country;
import ua.valretor.android.app.model.DeliveryMethod;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.model.ParcelParameters;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.model.ProfileType;
import ua.valretor.android.app.model.ReceiverAbroadCompanyInfo;
import ua.valretor.android.app.model.ReceiverPersonalInfoAbroad;
import ua.valretor.android.app.model.Shipment;
import ua.valretor.android.app.model.editShipment.abroad.EditShipmentAbroadData;
import ua.valretor.android.app.ui.activity.apply.ApplyActivity;
import ua.valretor.android.app.ui.fragment.apply.ApplyProgressFragment;
import ua.valretor.android.app.ui.main.myshipments.ShipInFolderAdapter;
import ua.valretor.android.app.ui.view.EditText;
import ua.valretor.android.app.ui.view.SubmitButton;
import ua.valretor.android.app.ui.view.WaitingAnimationView;
import ua.valretor.android.app.util.DateUtil;
import ua.valretor.android.app.util.Simplicity;

/**
 * Этап адреса получателя письма за рубеж
 *
 */
public class ReceiverAddressFragmentLetter extends ApplyProgressFragment implements DeliveryMethodAndProcessingFragment.OnGroupeListener {
    private static final String ARG_COUNTRY = "country";
    private static final String ARG_PARCEL_TYPE = "parcelType";
    private static final String ARG_PARCEL_PARAMETERS = "parcelParameters";
    private static final String ARG_PROFILE_TYPE = "profileType";
    private static final String ARG_RECEIVER_PERSONAL_INFO = "receiverPersonalInfo";
    private static final String ARG_RECEIVER_COMPANY_INFO = "receiverCompanyInfo";
    private static final String ARG_IS_PARCEL_EDIT = "isParcelEdit";
    private static final String ARG_EDIT_INFO = "editInfo";
    private static final String ARG_DELIVERY_METHOD = "ARG_DELIVERY_METHOD";
    private static final String ARG_BY_COURIER = "ARG_BY_COURIER";
    private static final String ARG_SENDER_ID = "senderId";

    /**
     * Filled by createLetter only in edit mode, from the uuids inside editInfo, and then sent so
     * the server updates the existing parcel and shipment instead of creating new ones.
     */
    private String parcelUuidForUpdate = "";
    private String shipmentUuidForUpdate = "";
    private Country country;
    private PackageType packageType;
    private ProfileType profileType;
    private ParcelParameters parcelParameters;
    private ClientInfo receiverInfo;
    private EditText receiverPostCode;
    private EditText receiverCity;
    private EditText receiverStreet;
    private EditText receiverHouseNumber;
    private EditText receiverApartmentNumber;
    private TextView allCostText;
    private WaitingAnimationView animationView;
    private boolean isParcelEdit;
    private String editInfo;
    private String senderId;
    private DeliveryMethod deliveryMethod;
    /**
     * Host callback set in onAttach and cleared in onDetach; createLetter checks it for null and
     * falls back to the activity's own onGroupeSelector.
     */
    private DeliveryMethodAndProcessingFragment.OnGroupeListener listener;
    private boolean deliveryByCourier;

    /**
     * Percentage sent with the price request: 0 for anonymous users, and set in createContentView
     * to 5 for individuals or 10 for other profile types when a user id exists.
     */
    private int discount = 0;
    private Address addressFrom;

    /**
     * Posts apiLoader on the main thread, so removeCallbacks in onDataChanged can cancel a lookup
     * that is still waiting.
     */
    Handler handler = new Handler();
    /**
     * Price lookup, run on the main thread by the handler. It shows the spinner, then does both
     * network calls on a new thread, because they block.
     */
    Runnable apiLoader = new Runnable() {
        @Override
        public void run() {
            // The fragment may be detached by the time the delayed post fires; in that case
            // nothing is shown and no request is made.
            final ApplyActivity parentActivity = (ApplyActivity) getParentActivity();
            if (parentActivity == null) return;

            animationView.setVisibility(View.VISIBLE);
            allCostText.setVisibility(View.GONE);
            new Thread(() -> {
                JSONObject usDollarPrice = new JSONObject();
                try {
                    JSONArray currencyArray;
                    try {
                        // Asks the exchange-rate service for the USD rate on today's date,
                        // formatted by DateUtil, and keeps the first array entry whose "cc" is
                        // "USD".
                        currencyArray = Streams.getJsonArray("https://bank.gov.ua/NBUStatService/v1/statdirectory/exchange?valcode=USD&json&date=" + DateUtil.INSTANCE.getFORMAT_SHORT_NBU().format(new Date()), parentActivity, Streams.MODE_REMOTE_FIRST, "GET", null, new String[]{"Content-Type", "application/json"});
                        for (int i = 0; i < currencyArray.length(); i++) {
                            JSONObject jsonObject = currencyArray.getJSONObject(i);
                            if (jsonObject.get("cc").equals("USD")) {
                                usDollarPrice = jsonObject;
                                break;
                            }
                        }
                    } catch (ConnectException e) {
                        // A connection failure shows the popup and stops here, so no price request
                        // is sent; the spinner gives way to the empty price.
                        runOnUiThread(() -> parentActivity.showWarningPopup(getResources().getString(R.string.server_error_we_work)));
                        // Restores the cost text and hides the spinner. The success path and every
                        // caught failure do the same, so the spinner is not left running after
                        // those outcomes.
                        runOnUiThread(() -> { allCostText.setVisibility(View.VISIBLE); animationView.setVisibility(View.GONE); });
                        return;
                    } catch (throwables.HttpException hE) {
                        parentActivity.runOnUiThread(() -> {
                            parentActivity.showWarningPopup(getResources().getString(R.string.server_error_delivery));
                        });
                    } catch (JSONException | IOException e) {
                        parentActivity.handleExErrors(e);
                        runOnUiThread(() -> { allCostText.setVisibility(View.VISIBLE); animationView.setVisibility(View.GONE); });
                        return;
                    }

                    // The price request uses the parcel's weight in grams and length in cm, always
                    // by air, with a zero declared value. It also sends the rate and currency code
                    // from the USD entry and the user's discount.
                    JSONObject requestObject = new JSONObject();
                    requestObject.put("weight", parcelParameters.weightG);
                    requestObject.put("packageType", packageType.apiName);
                    requestObject.put("recipientCountryIso3166", country.apiCode);
                    requestObject.put("transportType", "AVIA");
                    requestObject.put("declaredPrice", 0);
                    requestObject.put("recommended", true);
                    requestObject.put("currencyExchangeRate", usDollarPrice.get("rate"));
                    requestObject.put("currencyCode", usDollarPrice.get("cc"));
                    requestObject.put("length", parcelParameters.lengthCm);
                    requestObject.put("bulky", parcelParameters.isBulky());
                    requestObject.put("discount", discount);

                    // The Authorization header value comes from Simplicity.coolLocDoc; the
                    // response's "deliveryPrice" is read as a string and parsed to a float.
                    JSONObject serviceCostObject = Streams.getJsonObject("https://api.post-service.example/ecom/0.0.1/international/delivery-price", parentActivity, Streams.MODE_REMOTE_FIRST, "POST", requestObject.toString().getBytes(), new String[]{"Content-Type", "application/json", "Authorization", Simplicity.coolLocDoc("16;OK;A9gl1;ymwC6h10;Ll8bdsM1;14;wfpSplcJrFZkreEPPGsE2BWD7lo0joGXJAMWNNHxObXzog39L37FS8YVzdoFhb/Q")});

                    float price = Float.parseFloat(serviceCostObject.getString("deliveryPrice"));
                    runOnUiThread(() -> {
                        // "0.00" always shows two decimals, so a price of 123.4 is shown as
                        // 123.40. DecimalFormat uses the default locale's decimal separator.
                        allCostText.setText(new DecimalFormat("0.00").format(price));
                        allCostText.setVisibility(View.VISIBLE);
                        animationView.setVisibility(View.GONE);
                    });
                } catch (JSONException | IOException | throwables.HttpException e) {
                    // Catches errors from the price request and response parsing. These include a
                    // missing "rate" or "cc" in the rate entry, which makes get throw
                    // JSONException.
                    parentActivity.handleExErrors(e);
                    runOnUiThread(() -> { allCostText.setVisibility(View.VISIBLE); animationView.setVisibility(View.GONE); });
                }
            }).start();
        }
    };

    /**
     * Stores every input in the argument bundle; createContentView reads it back, so each key
     * written here must match the key read there. The sender address goes under a literal key
     * rather than one of the ARG_ constants.
     */
    public ReceiverAddressFragmentLetter(boolean isParcelEdit, String editInfo, Country country, PackageType packageType, ParcelParameters parcelParameters, String senderID, ClientInfo receiverInfo, ProfileType profileType, DeliveryMethod deliveryMethod, boolean deliveryByCourier, Address selectedAddress) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARG_IS_PARCEL_EDIT, isParcelEdit);
        arguments.putString(ARG_EDIT_INFO,editInfo);
        arguments.putBundle(ARG_COUNTRY, Country.toBundle(country));
        arguments.putByte(ARG_PARCEL_TYPE, packageType.toId());
        arguments.putBundle(ARG_PARCEL_PARAMETERS, parcelParameters.toBundle());
        arguments.putString(ARG_SENDER_ID, senderID);
        arguments.putByte(ARG_PROFILE_TYPE, profileType.toId());
        arguments.putBoolean(ARG_BY_COURIER, deliveryByCourier);
        arguments.putByte(ARG_DELIVERY_METHOD, DeliveryMethod.toId(deliveryMethod));
        arguments.putBundle("ARG_SENDER_ADDRESS", selectedAddress.toBundle());

        // Each cast is tried in turn, so only the bundle for receiverInfo's actual class is stored
        // and the failed cast is ignored. createContentView then checks which key is present.
        try {
            arguments.putBundle(ARG_RECEIVER_COMPANY_INFO, ((ReceiverAbroadCompanyInfo) receiverInfo).toBundle());
        } catch (ClassCastException ignore) {
        }
        try {
            arguments.putBundle(ARG_RECEIVER_PERSONAL_INFO, ((ReceiverPersonalInfoAbroad) receiverInfo).toBundle());
        } catch (ClassCastException ignore) {
        }

        setArguments(arguments);
    }

    /**
     * Leaves the arguments unset; createContentView reads getArguments, so an instance made this
     * way needs its arguments set before its view is built.
     */
    public ReceiverAddressFragmentLetter() {
    }


    /**
     * Fixed progress value reported to the ApplyProgressFragment base for this step.
     */
    @Override
    protected float getProgressFraction() {
        return 0.97f;
    }

    /**
     * Builds the view and restores all setup fields from the arguments. This must happen before
     * onDataChanged, because apiLoader reads country, packageType, parcelParameters and discount
     * when it fires.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        Activity parentActivity = getParentActivity();
        Bundle arguments = getArguments();
        isParcelEdit = arguments.getBoolean(ARG_IS_PARCEL_EDIT);
        editInfo = arguments.getString(ARG_EDIT_INFO);
        country = Country.fromBundle(arguments.getBundle(ARG_COUNTRY));
        packageType = PackageType.fromId(arguments.getByte(ARG_PARCEL_TYPE));
        parcelParameters = new ParcelParameters(arguments.getBundle(ARG_PARCEL_PARAMETERS));
        profileType = ProfileType.fromId(arguments.getByte(ARG_PROFILE_TYPE));
        senderId = arguments.getString(ARG_SENDER_ID);
        addressFrom = new Address(arguments.getBundle("ARG_SENDER_ADDRESS"));
        deliveryMethod = DeliveryMethod.fromId(arguments.getByte(ARG_DELIVERY_METHOD));
        deliveryByCourier = arguments.getBoolean(ARG_BY_COURIER);
        // If both receiver keys were present, the personal info wins; if neither is, receiverInfo
        // stays null.
        if (arguments.containsKey(ARG_RECEIVER_PERSONAL_INFO))
            receiverInfo = new ReceiverPersonalInfoAbroad(arguments.getBundle(ARG_RECEIVER_PERSONAL_INFO));
        else if (arguments.containsKey(ARG_RECEIVER_COMPANY_INFO))
            receiverInfo = new ReceiverAbroadCompanyInfo(arguments.getBundle(ARG_RECEIVER_COMPANY_INFO));

        View view = inflater.inflate(R.layout.fragment_apply_receiver_address_abroad_letter, container, false);

        TextView countryText = view.findViewById(R.id.country_text);
        countryText.setText(country.name);

        receiverPostCode = view.findViewById(R.id.postcode_field);
        allCostText = view.findViewById(R.id.service_cost_textview);
        animationView = view.findViewById(R.id.service_cost_waiting_animation_view);
        // The discount is set here, before onDataChanged schedules the lookup, so the first price
        // request already uses it.
        if(Profile.getUserId(parentActivity) != null) {
            if (profileType == ProfileType.INDIVIDUAL)
                discount = 5;
            else
                discount = 10;
        }

        // Schedules the first price lookup 2 seconds after the view is built. The address fields
        // do not call onDataChanged, so typing does not reschedule it.
        onDataChanged();
        receiverPostCode.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                receiverPostCode.setErrorState(false);
            }
        });
        // The listener reads receiverCity only when the user confirms, by which time that field
        // has been assigned below.
        receiverPostCode.addOnOkayListener(new android.view.EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                receiverCity.requestFocusFromTouch();
            }
        });

        receiverCity = view.findViewById(R.id.city_field);
        receiverCity.addValueChangedListener(value -> receiverCity.setErrorState(false));
        receiverCity.addOnOkayListener(value -> receiverStreet.requestFocusFromTouch());

        receiverStreet = view.findViewById(R.id.street_field);
        receiverStreet.addValueChangedListener(value -> receiverStreet.setErrorState(false));
        receiverStreet.addOnOkayListener(value -> receiverHouseNumber.requestFocusFromTouch());

        receiverHouseNumber = view.findViewById(R.id.house_field);
        receiverHouseNumber.addValueChangedListener(value -> receiverHouseNumber.setErrorState(false));
        receiverHouseNumber.addOnOkayListener(value -> receiverApartmentNumber.requestFocusFromTouch());

        receiverApartmentNumber = view.findViewById(R.id.flat_field);
        receiverApartmentNumber.addValueChangedListener(value -> receiverApartmentNumber.setErrorState(false));
        // Confirming the last field submits the form directly, so validation runs without the
        // submit button.
        receiverApartmentNumber.addOnOkayListener(value -> implementSubmit());

        // Prefilling must come after every input field has been looked up, since it writes to all
        // five.
        if (isParcelEdit)
            fillTheFieldsWhenParcelEdit();

        // Four analytics events are logged each time the view is built.
        ThisApp.logEvent(parentActivity, "Ов_за_кордон_Лист_5");
        ThisApp.logEvent(parentActivity, "Ов_за_кордон_Лист_6");
        ThisApp.logEvent(parentActivity, "Ов_за_кордон_Лист_7");
        ThisApp.logEvent(parentActivity, "Ов_за_кордон_Лист_8_1");

        return view;
    }

    /**
     * Restarts the 2-second delay: removing the pending post first means several calls within 2
     * seconds produce a single price request. It also re-enables submit.
     */
    public void onDataChanged() {
        handler.removeCallbacks(apiLoader);
        handler.postDelayed(apiLoader, 2000);
        setSubmitButtonState(SubmitButton.STATE_ENABLED);
    }
    /**
     * The cast fails with ClassCastException if the host does not implement OnGroupeListener. Both
     * onAttach overloads set the listener so it is assigned whichever one the platform calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (DeliveryMethodAndProcessingFragment.OnGroupeListener) context;
    }

    @Override
    public void onAttach(android.app.Activity context) {
        super.onAttach(context);
        listener = (DeliveryMethodAndProcessingFragment.OnGroupeListener) context;
    }

    /**
     * Clearing the listener makes createLetter's success branch use the activity instead of a
     * detached host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;

    }

    /**
     * Every field is checked before any early return, so all invalid fields show their error state
     * at once. A null value marks a failed field, and the request chain starts only when none is
     * null.
     */
    @Override
    protected void implementSubmit() {
        ApplyActivity activity = (ApplyActivity) getParentActivity();
        final String postCode;
        // Minimum lengths are 3 characters for the postcode, 2 for city and street, and 1 for the
        // house; for example "12" fails the postcode check. Lengths are measured on getText, but
        // the value sent is getValue.
        if (receiverPostCode.getText().toString().length() < 3) {
            receiverPostCode.setErrorState(true);
            activity.hideKeyboard();
            postCode = null;
        } else {
            receiverPostCode.setErrorState(false);
            postCode = receiverPostCode.getValue();
        }
        final String city;
        if (receiverCity.getText().toString().length() < 2) {
            receiverCity.setErrorState(true);
            activity.hideKeyboard();
            city = null;
        } else {
            receiverCity.setHintTextColor(getResources().getColor(R.color.colorTitleGray));
            city = receiverCity.getValue();
        }
        final String street1;
        if (receiverStreet.getText().toString().length() < 2) {
            receiverStreet.setErrorState(true);
            activity.hideKeyboard();
            street1 = null;
        } else {
            receiverStreet.setErrorState(false);
            street1 = receiverStreet.getValue();
        }
        final String house;
        if (receiverHouseNumber.getText().toString().length() < 1) {
            receiverHouseNumber.setErrorState(true);
            activity.hideKeyboard();
            house = null;
        } else {
            receiverHouseNumber.setErrorState(false);
            house = receiverHouseNumber.getValue();
        }
        final String flat;
        // The apartment is optional: an empty value passes, and only values longer than 4
        // characters fail. For example, "12A" passes and "Apt12" fails.
        if(receiverApartmentNumber.getText().toString().length() > 4){
            receiverApartmentNumber.setErrorState(true);
            activity.hideKeyboard();
            flat = null;
        }else {
            receiverApartmentNumber.setErrorState(false);
            flat = receiverApartmentNumber.getValue();
        }
        if (postCode == null) return;
        if (city == null) return;
        if (street1 == null) return;
        if (house == null) return;
        if (flat == null) return;
        // Submit stays in the waiting state until the finally block below re-enables it.
        setSubmitButtonState(SubmitButton.STATE_WAITING);

        // The requests run in order. The address is created first to get its id, then the client
        // is created with that addressId to get its uuid, and that uuid is passed to createLetter
        // (or, for the other types, to the enclosures step).
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject addressObject = new JSONObject();
                    addressObject.put("postcode", postCode);
                    addressObject.put("country", country.apiCode);
                    addressObject.put("city", city);
                    addressObject.put("street", street1);
                    addressObject.put("houseNumber", house);
                    addressObject.put("apartmentNumber", flat);
                    // The address is created without cache; the new "id" from the response links
                    // the client to this address.
                    JSONObject response = Streams.getJsonObject("https://api.post-service.example/ecom/0.0.1/addresses", activity, Streams.MODE_NO_CACHE, "POST", addressObject.toString().getBytes(), new String[]{"Content-Type", "application/json", "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});
                    int id = response.getInt("id");

                    JSONObject clientJson = new JSONObject();
                    // As in the constructor, only the cast that matches receiverInfo's class fills
                    // clientJson. Individuals send latinName as both names; companies send
                    // companyName as both names with the PE type.
                    try {
                        ReceiverPersonalInfoAbroad receiverPersonalInfo1 = (ReceiverPersonalInfoAbroad) receiverInfo;
                        clientJson.put("name", receiverPersonalInfo1.latinName);
                        clientJson.put("type", ProfileType.INDIVIDUAL.toApiCode());
                        clientJson.put("latinName", receiverPersonalInfo1.latinName);
                        clientJson.put("phoneNumber", receiverPersonalInfo1.phone);
                        clientJson.put("addressId", id);
                    } catch (ClassCastException ignore) {
                    }
                    try {
                        ReceiverAbroadCompanyInfo receiverCompanyInfo = (ReceiverAbroadCompanyInfo) receiverInfo;
                        clientJson.put("type", ProfileType.PE.toApiCode());
                        clientJson.put("latinName", receiverCompanyInfo.companyName);
                        clientJson.put("name", receiverCompanyInfo.companyName);
                        clientJson.put("phoneNumber", receiverCompanyInfo.phone);
                        clientJson.put("addressId", id);
                    } catch (ClassCastException ignore) {
                    }

                    // Creates the recipient client with the token query parameter and the same
                    // Authorization header; its "uuid" identifies the recipient in the shipment.
                    response = Streams.getJsonObject("https://api.post-service.example/ecom/0.0.1/clients?token=" + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"), activity, Streams.MODE_NO_CACHE, "POST", clientJson.toString().getBytes(), new String[]{"Content-Type", "application/json", "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});
                    String uuid = response.getString("uuid");

                    // A letter is sent from here; the other types go on to their enclosures.
                    if (packageType == PackageType.LETTER)
                        createLetter(uuid);
                    else
                        runOnUiThread(() -> activity.openFragment(packageType == PackageType.EMS
                                ? new SpoilerEmsEnclosureAbroadFragment(isParcelEdit, editInfo, country, packageType, parcelParameters, senderId, uuid, profileType, deliveryMethod, deliveryByCourier, addressFrom)
                                : new SpoilerEnclosureAbroadFragment(isParcelEdit, editInfo, country, packageType, parcelParameters, senderId, uuid, profileType, deliveryMethod, deliveryByCourier, addressFrom), (byte) 1));
                } catch (JSONException | IOException | throwables.HttpException e) {
                    // Any failure in the chain is passed to the activity's error handling and
                    // followed by the support popup; no later request is made after the failing
                    // one.
                    activity.handleExErrors(e);
                    runOnUiThread(activity::showWriteToSupportPopUp);
                } finally {
                    // Runs after every outcome of the chain, including after createLetter has only
                    // started its own thread.
                    runOnUiThread(() -> setSubmitButtonState(SubmitButton.STATE_ENABLED));
                }
            }
        }.start();
    }

    /**
     * Builds the shipment from the sender uuid, the new recipient uuid and one parcel holding one
     * item. It posts the shipment on a worker thread, or puts it when editing, then saves the
     * result locally and routes it on the main thread.
     */
    private void createLetter(String clientUuid) {
        setSubmitButtonState(SubmitButton.STATE_WAITING);
        ApplyActivity parentActivity = (ApplyActivity) getParentActivity();
        new Thread(() -> {
            try {
                JSONObject sender = new JSONObject();
                sender.put("uuid", senderId);

                JSONObject recipient = new JSONObject();
                recipient.put("uuid", clientUuid);

                JSONObject internationalData = new JSONObject();
                internationalData.put("transportType", "AVIA");
                internationalData.put("tracked", true);

                // In edit mode editInfo must hold a "uuid" and at least one parcel with at least
                // one parcel item. Otherwise getJSONArray or getJSONObject throws JSONException,
                // which the outer catch handles, and nothing is sent.
                String parcelItemUuidForUpdate = "";
                if(isParcelEdit){
                    JSONObject editInfoJson =  new JSONObject(editInfo);
                    parcelItemUuidForUpdate = editInfoJson.getJSONArray("parcels").getJSONObject(0).getJSONArray("parcelItems").getJSONObject(0).getString("uuid");
                    parcelUuidForUpdate = editInfoJson.getJSONArray("parcels").getJSONObject(0).getString("uuid");
                    shipmentUuidForUpdate = editInfoJson.getString("uuid");
                }

                JSONArray parcelItems = new JSONArray();
                JSONObject parcelItem = new JSONObject();
                // Sending the existing item and parcel uuids on edit lets the update reuse those
                // records; new shipments omit them.
                if(isParcelEdit)
                    parcelItem.put("uuid", parcelItemUuidForUpdate);
                parcelItem.put("name",  packageType.apiName);
                parcelItem.put("latinName", packageType.apiName);
                parcelItem.put("weight", parcelParameters.weightG);
                parcelItem.put("value", 0);
                parcelItem.put("quantity", 1);
                parcelItems.put(parcelItem);

                JSONArray parcels = new JSONArray();
                JSONObject parcel = new JSONObject();
                if(isParcelEdit)
                    parcel.put("uuid", parcelUuidForUpdate);
                parcel.put("name",  packageType.apiName);
                parcel.put("latinName", packageType.apiName);
                parcel.put("weight", parcelParameters.weightG);
                parcel.put("length", parcelParameters.lengthCm);
                parcel.put("height", parcelParameters.heightCm);
                parcel.put("width", parcelParameters.widthCm);
                // parcelItems always holds the one item built above here, so the array is always
                // attached.
                if(parcelItems.length() != 0)
                    parcel.put("parcelItems", parcelItems);
                parcels.put(parcel);

                JSONObject shipment = new JSONObject();
                shipment.put("sender", sender);
                shipment.put("recipient", recipient);
                shipment.put("packageType", packageType.apiName);
                shipment.put("bulky", parcelParameters.isBulky());
                shipment.put("description", getString(R.string.delivery_from_textview_lat));
                shipment.put("parcels", parcels);
                shipment.put("internationalData", internationalData);
                // The sender address id comes from the address passed in through the constructor's
                // bundle.
                shipment.put("senderAddressId", addressFrom.id);

                try {
                    JSONObject response;

                    // A new shipment is created with POST to the shipments collection. An edit
                    // sends PUT to the path of the shipment uuid taken from editInfo.
                    if(!isParcelEdit) //не редактируем посылку
                        response = Streams.getJsonObject("https://api.post-service.example/ecom/0.0.1/shipments?token=" + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"), parentActivity, Streams.MODE_NO_CACHE, "POST", shipment.toString().getBytes(), new String[]{"Content-Type", "application/json", "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});
                    else                  //редактируем посылку
                        response = Streams.getJsonObject("https://api.post-service.example/ecom/0.0.1/shipments/" + shipmentUuidForUpdate + "?token=" + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"), parentActivity, Streams.MODE_NO_CACHE, "PUT", shipment.toString().getBytes(), new String[]{"Content-Type", "application/json", "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});
                    String barcode = response.getString("barcode");
                    String uuid = response.getString("uuid");
                    // "deliveryDate" is optional in the response; without it the saved record has
                    // a null delivery date.
                    Date deliveryDate = response.has("deliveryDate") ? DateUtil.INSTANCE.string2Date(response.getString("deliveryDate")) : null;
                    // Saves the shipment in the local list with a "from" label plus the country
                    // name, and the current time as its creation date.
                    new Shipment.MyShipment(barcode, uuid,true, true, getString(R.string.delivery_from_textview) + country.name, "", Calendar.getInstance().getTime(), deliveryDate).save(parentActivity);

                    runOnUiThread(() -> {
                        setSubmitButtonState(SubmitButton.STATE_ENABLED);
                        parentActivity.hidePopup();
                        ThisApp.logEvent(parentActivity, "Ов_за_кордон_Лист_9");
                        // Routing: anonymous users go to onSendSuccess. Logged-in users go to the
                        // activity's onGroupeSelector when no listener is attached. With a
                        // listener, new shipments go to listener.onGroupeSelector and edits go to
                        // onSendSuccess.
                        if (TextUtils.isEmpty(Profile.getUserId(parentActivity))) {
                            parentActivity.onSendSuccess(barcode, uuid, "Ukraine-" + country, true, packageType, false,isParcelEdit);
                        } else {
                            if (listener == null) {
                                parentActivity.onGroupeSelector(barcode, uuid, "Ukraine-" + country, "INTERNATIONAL", packageType.toString(), false,isParcelEdit);
                            } else {
                                if(!isParcelEdit)
                                    listener.onGroupeSelector(barcode, uuid, "Ukraine-" + country, "INTERNATIONAL", packageType.toString(), false,isParcelEdit);
                                else
                                    parentActivity.onSendSuccess(barcode, uuid, "Ukraine-" + country, true, packageType, false,isParcelEdit);
                            }

                        }
                        // Clears the adapter's shared to-pay barcode list after each successful
                        // send.
                        ShipInFolderAdapter.Companion.getToPayBarcodesList().clear();
                    });
                } catch (HttpException | UnknownHostException e) {
                    // Only the send call's HTTP and unknown-host errors reach this inner handler;
                    // UnknownHostException is an IOException, so it is caught here before the
                    // outer catch.
                    parentActivity.handleExErrors(e);
                    parentActivity.runOnUiThread(() -> setSubmitButtonState(SubmitButton.STATE_ENABLED));
                }
            } catch (JSONException | IOException e) {
                // Catches JSON building errors, such as a malformed editInfo, and other IO
                // failures from the send.
                parentActivity.handleExErrors(e);
            } finally {
                // Re-enables submit after every outcome, so it never stays in the waiting state
                // set at the start.
                parentActivity.runOnUiThread(() -> setSubmitButtonState(SubmitButton.STATE_ENABLED));
            }
        }).start();
    }

    /**
     * Prefills the five inputs from the first recipient address in editInfo. The fields are set in
     * order, so if parsing or lookup throws partway, the earlier fields keep their new text and
     * the rest stay as they were.
     */
    private void fillTheFieldsWhenParcelEdit(){

        Gson gson = new Gson();
        try {
            EditShipmentAbroadData data = gson.fromJson(editInfo, EditShipmentAbroadData.class);
            receiverPostCode.setText(data.getRecipient().getAddresses().get(0).getAddress().getPostcode());
            receiverCity.setText(data.getRecipient().getAddresses().get(0).getAddress().getCity());
            receiverStreet.setText(data.getRecipient().getAddresses().get(0).getAddress().getStreet());
            receiverHouseNumber.setText(data.getRecipient().getAddresses().get(0).getAddress().getHouseNumber());
            receiverApartmentNumber.setText(data.getRecipient().getAddresses().get(0).getAddress().getApartmentNumber());

        }catch (Exception e){
            // Any exception, including an empty address list or a null part, is only printed; the
            // form stays editable.
            e.printStackTrace();
        }
    }

    /**
     * Saves the five field values under fixed keys that restoreFromState reads back, so the keys
     * in both methods must stay the same.
     */
    @Override
    public Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putString("postCode", receiverPostCode.getValue());
        bundle.putString("city", receiverCity.getValue());
        bundle.putString("street", receiverStreet.getValue());
        bundle.putString("house", receiverHouseNumber.getValue());
        bundle.putString("apartment", receiverApartmentNumber.getValue());
        return bundle;
    }

    /**
     * Needs the view to be built first, since it writes straight into the field views.
     */
    @Override
    public void restoreFromState(Bundle savedState) {
        receiverPostCode.setText(savedState.getString("postCode"));
        receiverCity.setText(savedState.getString("city"));
        receiverStreet.setText(savedState.getString("street"));
        receiverHouseNumber.setText(savedState.getString("house"));
        receiverApartmentNumber.setText(savedState.getString("apartment"));
    }

    /**
     * Required by the OnGroupeListener interface; this fragment takes no action on the callback.
     */
    @Override
    public void onGroupeSelector(String barcode, String shipmentUuid, String fromTo, String type, String packageType, boolean paidByCardOnline,boolean isParcelEdit) {

    }
}
