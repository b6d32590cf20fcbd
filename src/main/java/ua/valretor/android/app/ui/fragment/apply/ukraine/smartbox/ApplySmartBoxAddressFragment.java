/*
 * Final step of the smart-box apply flow: it collects the receiver's postal address and then
 * registers the address, the client and the shipment with a remote ecom API, one call after
 * another. The argument constructor packs the earlier steps' values into the arguments Bundle,
 * createContentView unpacks them into fields, and implementSubmit uses them on a background
 * thread. Each request depends on the previous response: the address id goes into the client body,
 * and the client uuid plus the address id go into the shipment PUT. On success a local shipment
 * record is saved and the success screen opens; saveState and restoreFromState persist only the
 * address input.
 */
package ua.valretor.android.app.ui.fragment.apply.ukraine.smartbox;

import android.os.Bundle;
import android.util.Streams;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import throwables.HttpException;
import throwables.InvalidValue;

import timber.log.Timber;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.Address;
import ua.valretor.android.app.model.City;
import ua.valretor.android.app.model.ClientInfo;
import ua.valretor.android.app.model.PersonalInfo;
import ua.valretor.android.app.model.ProfileType;
import ua.valretor.android.app.model.ReceiverUkraineCompanyPersonalInfo;
import ua.valretor.android.app.model.Shipment;
import ua.valretor.android.app.model.SmartBox;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.activity.apply.ApplyActivity;
import ua.valretor.android.app.ui.activity.apply.ApplySuccessActivity;
import ua.valretor.android.app.ui.fragment.apply.ApplyProgressFragment;
import ua.valretor.android.app.ui.layout.AddressInputLayout;
import ua.valretor.android.app.ui.view.SubmitButton;
import ua.valretor.android.app.util.DateUtil;
import ua.valretor.android.app.util.Simplicity;

public class ApplySmartBoxAddressFragment extends ApplyProgressFragment {

    private static final String ARG_RETURN_TYPE = "ARG_RETURN_TYPE";
    private static final String ARG_SMARTBOX_TYPE = "ARG_SMARTBOX_TYPE";
    private static final String ARG_SENDER_ID = "ARG_SENDER_ID";
    private static final String ARG_POST_PAY = "ARG_POST_PAY";
    private static final String ARG_DECLARED_PRICE = "ARG_DECLARED_PRICE";
    private static final String ARG_PERSONAL_INFO = "ARG_PERSONAL_INFO";
    private static final String ARG_COMPANY_INFO = "ARG_COMPANY_INFO";
    private static final String ARG_SMART_BOX_REQUEST = "ARG_SMART_BOX_REQUEST";
    private static final String ARG_TO_POST_CODE = "ARG_TO_POST_CODE";
    private static final String ARG_TO_CITY = "ARG_TO_CITY";
    /**
     * Filled from the arguments Bundle in createContentView; until that runs they are null or
     * zero, so implementSubmit depends on the view having been created first.
     */
    private String returnType;
    private SmartBox smartBoxType;
    private int declaredPrice;
    private int postPay;
    private String senderId;
    private ClientInfo clientInfo;
    private AddressInputLayout addressInputLayout;
    private JSONObject smartBoxRequestJson;
    private String toPostCode;
    private City toCity;

    @Override
    protected float getProgressFraction() {
        // Fraction of the apply progress bar shown for this step; 0.98 puts it close to the end,
        // after the personal info step's 0.8888.
        return 0.98f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // The host activity must be a PopupActivity here; it is used for the support popup and for
        // hiding the keyboard.
        PopupActivity activity = (PopupActivity) getParentActivity();

        Bundle args = getArguments();
        declaredPrice = args.getInt(ARG_DECLARED_PRICE);
        postPay = args.getInt(ARG_POST_PAY);
        smartBoxType = new SmartBox(args.getBundle(ARG_SMARTBOX_TYPE));
        senderId = args.getString(ARG_SENDER_ID);
        returnType = args.getString(ARG_RETURN_TYPE);
        toCity = City.fromBundle(args.getBundle(ARG_TO_CITY));
        toPostCode = args.getString(ARG_TO_POST_CODE);
        // Personal info is checked first, so it wins if both keys are present; if neither key is
        // present, clientInfo stays null.
        if (args.containsKey(ARG_PERSONAL_INFO)) {
            clientInfo = new PersonalInfo(args.getBundle(ARG_PERSONAL_INFO));
        } else if ((args.containsKey(ARG_COMPANY_INFO))) {
            clientInfo = new ReceiverUkraineCompanyPersonalInfo(args.getBundle(ARG_COMPANY_INFO));
        }
        try {
            // The request JSON travels as a string and is parsed again here; if parsing fails,
            // smartBoxRequestJson stays null, the support popup is shown and the view is still
            // built.
            smartBoxRequestJson = new JSONObject(args.getString(ARG_SMART_BOX_REQUEST));
        } catch (JSONException e) {
            e.printStackTrace();
            activity.showWriteToSupportPopUp();
        }
        View view = inflater.inflate(R.layout.fragment_apply_receiver_address, container, false);
        addressInputLayout = view.findViewById(R.id.address_input_layout);
        // Postcode and city are prefilled only when the earlier step supplied them.
        if (toPostCode != null) {
            addressInputLayout.setPostCode(toPostCode);
        }
        if (toCity != null) {
            addressInputLayout.setCity(toCity);
        }
        // The submit button follows the address layout's error state: true disables it and false
        // enables it.
        addressInputLayout.addErrorStateChangedListener(value -> setSubmitButtonState(value ? SubmitButton.STATE_DISABLED : SubmitButton.STATE_ENABLED));
        activity.hideKeyboard();
        return view;
    }

    @Override
    protected void implementSubmit() {
        // getValue throws InvalidValue when the address is incomplete, and the button is then
        // disabled without any request. Otherwise the button shows waiting and a plain Thread runs
        // the three blocking network calls, because they must stay off the UI thread.
        ApplyActivity activity = (ApplyActivity) getParentActivity();
        try {
            final Address address = addressInputLayout.getValue();
            setSubmitButtonState(SubmitButton.STATE_WAITING);


            new Thread() {
                public void run() {
                    try {

                        //create address
                        JSONObject jsonAddress = new JSONObject();
                        // Country is fixed to "UA"; region, district and city names are read as
                        // Ukrainian names along the street → city → district → region chain of the
                        // chosen address.
                        jsonAddress.put("postcode", address.postCode);
                        jsonAddress.put("country", "UA");
                        jsonAddress.put("region", address.street.city.district.region.nameUa);
                        jsonAddress.put("district", address.street.city.district.nameUa);
                        jsonAddress.put("city", address.street.city.nameUa);
                        jsonAddress.put("street", address.street.nameUa);
                        jsonAddress.put("houseNumber", address.house);
                        jsonAddress.put("apartmentNumber", address.apt);

                        // Blocking POST with caching off. The header array holds name/value pairs
                        // in turn, with the Authorization value produced by Simplicity.coolLocDoc.
                        JSONObject addressResp = Streams.getJsonObject(
                                "https://www.post.example/ecom/0.0.1/addresses",
                                activity,
                                Streams.MODE_NO_CACHE,
                                "POST",
                                jsonAddress.toString().getBytes(),
                                new String[]{
                                        "Content-Type",
                                        "application/json",
                                        "Authorization",
                                        Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")
                                }
                        );

                        // The server-assigned address id is reused in both the client body and the
                        // shipment body.
                        int addressId = addressResp.getInt("id");




                        //create client
                        JSONObject postAddClientContent = new JSONObject();
                        // Only one of the two casts below matches. The other throws
                        // ClassCastException, which is logged and skipped. A company receiver gets
                        // the type from ProfileType.PE.toApiCode() and a contact person in the
                        // order "surname first patronymic". org.json's put with a null value
                        // removes the key, so the name parts are absent from the sent body.
                        try {

                            ReceiverUkraineCompanyPersonalInfo receiverUkraineCompanyPersonalInfo = (ReceiverUkraineCompanyPersonalInfo) clientInfo;
                            postAddClientContent.put("name", receiverUkraineCompanyPersonalInfo.companyName);
                            postAddClientContent.put("phoneNumber", receiverUkraineCompanyPersonalInfo.phone);
                            postAddClientContent.put("addressId", addressId);
                            postAddClientContent.put("name", receiverUkraineCompanyPersonalInfo.companyName);
                            postAddClientContent.put("contactPersonName", receiverUkraineCompanyPersonalInfo.contactPersonPib.surname + " " + receiverUkraineCompanyPersonalInfo.contactPersonPib.firstName + " " + receiverUkraineCompanyPersonalInfo.contactPersonPib.patronymic);
                            postAddClientContent.put("type", ProfileType.PE.toApiCode());
                            postAddClientContent.put("firstName", null);
                            postAddClientContent.put("middleName", null);
                            postAddClientContent.put("lastName", null);


                        } catch (ClassCastException e) {
                            Timber.w(e);
                        }

                        try {

                            // An individual's name is joined as "first patronymic surname" with
                            // type "INDIVIDUAL"; the null bank fields are dropped from the JSON in
                            // the same way as above.
                            PersonalInfo personalInfo = (PersonalInfo) clientInfo;

                            postAddClientContent.put("name", personalInfo.pib.firstName + " " + personalInfo.pib.patronymic + " " + personalInfo.pib.surname);
                            postAddClientContent.put("firstName", personalInfo.pib.firstName);
                            postAddClientContent.put("middleName", personalInfo.pib.patronymic);
                            postAddClientContent.put("lastName", personalInfo.pib.surname);
                            postAddClientContent.put("phoneNumber", personalInfo.phone);
                            postAddClientContent.put("addressId", addressId);
                            postAddClientContent.put("bankCode", null);
                            postAddClientContent.put("bankAccount", null);
                            postAddClientContent.put("addressId", addressId);
                            postAddClientContent.put("type", "INDIVIDUAL");
                        } catch (ClassCastException e) {
                            Timber.w(e);
                        }

                        JSONObject jsonAddClient = Streams.getJsonObject(
                                "https://www.post.example/ecom/0.0.1/clients?token=" + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"),
                                activity,
                                Streams.MODE_NO_CACHE,
                                "POST",
                                postAddClientContent.toString().getBytes(),
                                new String[]{
                                        "Content-Type",
                                        "application/json",
                                        "Authorization",
                                        Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")
                                }
                        );

                        // The uuid of the created client identifies the recipient in the shipment
                        // update.
                        String clientUUiD = jsonAddClient.getString("uuid");


                        // The shipment body holds the recipient uuid, the address id, postPay and
                        // a single parcel. For example, declaredPrice 500 and postPay 0 give
                        // "postPay":0 and "parcels":[{"declaredPrice":500}].
                        JSONObject postAddShipmentContent = new JSONObject();

                        //rcipient uuid
                        JSONObject jsonObjectRecipient = new JSONObject();
                        jsonObjectRecipient.put("uuid", clientUUiD);
                        postAddShipmentContent.put("recipient", jsonObjectRecipient);

                        //recipient address id
                        postAddShipmentContent.put("recipientAddressId", addressId);

                        postAddShipmentContent.put("postPay", postPay);

                        JSONArray jsonArrayParcels = new JSONArray();
                        JSONObject jsonObjectParcels = new JSONObject();
                        jsonObjectParcels.put("declaredPrice", declaredPrice);
                        jsonArrayParcels.put(jsonObjectParcels);
                        postAddShipmentContent.put("parcels", jsonArrayParcels);

                        //shipment uuid
                        String shipmentUuid = smartBoxRequestJson.getString("uuid");

                        JSONObject jsonPutObject = Streams.getJsonObject(
                                "https://www.post.example/ecom/0.0.1/shipments/" + shipmentUuid + "?token=" + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"),
                                activity,
                                Streams.MODE_NO_CACHE,
                                "PUT",
                                postAddShipmentContent.toString().getBytes(),
                                new String[]{
                                        "Content-Type",
                                        "application/json",
                                        "Authorization",
                                        Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")
                                }
                        );

                        // The barcode, both dates and the uuid from the PUT response feed the
                        // local shipment record; the dates are parsed with DateUtil.
                        final String barcode = jsonPutObject.getString("barcode");
                        Date lastModify = DateUtil.INSTANCE.string2Date(jsonPutObject.getString("lastModify"));
                        Date deliveryDate = DateUtil.INSTANCE.string2Date(jsonPutObject.getString("deliveryDate"));
                        String shipmentUuid_ = jsonPutObject.getString("uuid");

                        // UI work is posted to the main thread. The shipment is saved with the
                        // city name in parentheses as its label, the success screen opens with the
                        // barcode and uuid, and this activity finishes.
                        activity.runOnUiThread(() -> {
                            Shipment.MyShipment shipment = new Shipment.MyShipment(barcode, shipmentUuid_, false, " (" + address.street.city.nameUa + ")", "", lastModify, deliveryDate);
                            shipment.save(activity);
                            ApplySuccessActivity.start(activity, barcode, "", shipmentUuid_, false, true, null, false, false);
                            activity.finish();
                        });

                    } catch (JSONException | IOException | HttpException e) {
                        // Any JSON, IO or HTTP failure at any of the three calls stops the chain
                        // there; it is logged and handed to the activity's error handler.
                        Timber.w(e);
                        activity.handleExErrors(e);
                    } finally {
                        // Runs on success and on failure alike, so the button leaves the waiting
                        // state in both cases.
                        activity.runOnUiThread(() -> setSubmitButtonState(SubmitButton.STATE_ENABLED));
                    }
                }
            }.start();


        } catch (InvalidValue invalidValue) {
            // Reached only when the address input is invalid, before any thread starts.
            setSubmitButtonState(SubmitButton.STATE_DISABLED);
        }

    }

    @Override
    public Bundle saveState() {
        Bundle result = new Bundle();
        // Only the address input is saved, under the key that restoreFromState reads back.
        result.putBundle("addressInputLayout", addressInputLayout.saveState());
        return result;
    }

    @Override
    public void restoreFromState(Bundle state) {
        // Needs addressInputLayout, so it works only after createContentView has run.
        addressInputLayout.restoreFromState(state.getBundle("addressInputLayout"));
    }

    /**
     * Packs every value into the arguments Bundle, because createContentView reads only from
     * there. The request JSON is stored as a string. clientInfo goes under the company key or the
     * personal key, depending on which cast succeeds; the failing cast is only logged.
     */
    public ApplySmartBoxAddressFragment(String senderId, SmartBox smartBoxType, String returnType, int declaredPrice, int postPay, ClientInfo clientInfo, JSONObject smartBoxRequestJson, City toCity, String toPostCode) {
        Bundle arguments = new Bundle();
        arguments.putBundle(ARG_SMARTBOX_TYPE, smartBoxType.toBundle());
        arguments.putString(ARG_SENDER_ID, senderId);
        arguments.putString(ARG_RETURN_TYPE, returnType);
        arguments.putInt(ARG_DECLARED_PRICE, declaredPrice);
        arguments.putInt(ARG_POST_PAY, postPay);
        arguments.putString(ARG_SMART_BOX_REQUEST, smartBoxRequestJson.toString());
        arguments.putBundle(ARG_TO_CITY, City.toBundle(toCity));
        arguments.putString(ARG_TO_POST_CODE, toPostCode);
        try {
            ReceiverUkraineCompanyPersonalInfo receiverUkraineCompanyPersonalInfo = (ReceiverUkraineCompanyPersonalInfo) clientInfo;
            arguments.putBundle(ARG_COMPANY_INFO, receiverUkraineCompanyPersonalInfo.toBundle());
        } catch (ClassCastException e) {
            Timber.w(e);
        }

        try {
            PersonalInfo personalInfo = (PersonalInfo) clientInfo;
            arguments.putBundle(ARG_PERSONAL_INFO, personalInfo.toBundle());
        } catch (ClassCastException e) {
            Timber.w(e);
        }

        setArguments(arguments);
    }

    /**
     * Leaves the arguments unset; createContentView reads getArguments(), so arguments must be set
     * before the view is created.
     */
    public ApplySmartBoxAddressFragment() {
    }

}
