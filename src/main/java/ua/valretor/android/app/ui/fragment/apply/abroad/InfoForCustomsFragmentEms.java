/*
 * Collects the customs category and optional customs details for an international EMS-style
 * shipment, shows its delivery price, and submits the shipment. The constructor packs the inputs
 * into arguments, and createContentView unpacks them and builds six category radios. Each radio's
 * listener sets selectedRadio and swaps a detail controller into contentLayoutContainer. Two
 * seconds after the view is built, apiLoader fetches the USD rate and then a delivery price on a
 * worker thread. implementSubmit reads the form on the UI thread, then POSTs a new shipment or
 * PUTs one being edited from editInfo, and hands the result to the host; saveState and
 * restoreFromState carry the choice across recreation.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import throwables.HttpException;
import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.Address;
import ua.valretor.android.app.model.Country;
import ua.valretor.android.app.model.CustomsInfo;
import ua.valretor.android.app.model.DeliveryMethod;
import ua.valretor.android.app.model.EnclosureEms;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.model.ParcelParameters;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.model.ProfileType;
import ua.valretor.android.app.model.Shipment;
import ua.valretor.android.app.model.editShipment.abroad.EditShipmentAbroadData;
import ua.valretor.android.app.ui.activity.apply.ApplyActivity;
import ua.valretor.android.app.ui.controller.ValueLayoutController;
import ua.valretor.android.app.ui.controller.apply.abroad.AddMoreDetailedInformationTextControllerEms;
import ua.valretor.android.app.ui.controller.apply.abroad.CommercialInformationControllerSubmit;
import ua.valretor.android.app.ui.fragment.apply.ApplyProgressFragment;
import ua.valretor.android.app.ui.fragment.apply.abroad.DeliveryMethodAndProcessingFragment.OnGroupeListener;
import ua.valretor.android.app.ui.main.myshipments.ShipInFolderAdapter;
import ua.valretor.android.app.ui.view.RadioButtonWithLabel;
import ua.valretor.android.app.ui.view.SubmitButton;
import ua.valretor.android.app.ui.view.WaitingAnimationView;
import ua.valretor.android.app.util.DateUtil;
import ua.valretor.android.app.util.Simplicity;

/**
 * Also acts as an OnGroupeListener, but its own onGroupeSelector is empty; after a submit, results
 * go to the attached listener or the activity instead.
 */
public class InfoForCustomsFragmentEms extends ApplyProgressFragment implements DeliveryMethodAndProcessingFragment.OnGroupeListener{
    private Address addressFrom;
    private Country country;
    private PackageType packageType;
    private ParcelParameters parcelParameters;
    private RadioButtonWithLabel presentRadio, saleOfGoodsRadio, commercialExampleRadio, returnCommodityRadio, documentsRadio, otherRadio;
    /**
     * Byte codes stored in selectedRadio and in the saved state; restoreFromState maps them back
     * to radios, so each code must stay unique. They are not in declaration order: sale of goods
     * is 6.
     */
    private static byte PRESENT_RADIO_BUTTON = 1,  SALE_OF_GOODS_RADIO_BUTTON = 6, COMMERCIAL_EXAMPLE_RADIO_BUTTON = 2,
            RETURN_COMMODITY_RADIO_BUTTON = 3, DOCUMENTS_RADIO_BUTTON = 4, OTHER_RADIO_BUTTON = 5;
    /**
     * Zero, the default, means no category has been chosen yet, since no code above is 0.
     */
    private byte selectedRadio;
    /**
     * categoryType holds one of the API category strings below and is set in implementSubmit;
     * description is the text read from descriptionField at submit time.
     */
    private String categoryType, description;
    private LinearLayout contentLayoutContainer;
    private CustomsInfo customsInfo;
    /**
     * Detail controller currently shown in contentLayoutContainer, or null for documents or before
     * any choice; implementSubmit reads the customs fields from it.
     */
    private ValueLayoutController<CustomsInfo> layoutController;
    private EditText descriptionField;
    private String senderId, receiverId;
    /**
     * Each bundle is decoded by EnclosureEms into one parcel item of the request.
     */
    private ArrayList<Bundle> enclosureList;
    private ProfileType profileType;
    private static final String ARG_IS_PARCEL_EDIT = "isParcelEdit";
    private static final String ARG_EDIT_INFO = "editInfo";
    private static final String ARG_COUNTRY = "country";
    private static final String ARG_PARCEL_TYPE = "parcelType";
    private static final String ARG_PARCEL_PARAMETERS = "parcelParameters";
    private static final String ARG_SENDER_ID = "senderId";
    private static final String ARG_RECEIVER_ID = "receiverId";
    private static final String ARG_ENCLOSURE_LIST = "enclosureList";
    private static final String ARG_PROFILE_TYPE = "profileType";
    private static final String ARG_DELIVERY_METHOD = "ARG_DELIVERY_METHOD";
    private static final String ARG_BY_COURIER = "ARG_BY_COURIER";
    /**
     * JSON of the shipment being edited, read only when isParcelEdit is true, both by Gson in
     * fillTheFieldsWhenParcelEdit and by JSONObject in implementSubmit.
     */
    private String editInfo;
    private boolean isParcelEdit;
    public static final String COMMERCIAL_SAMPLE = "COMMERCIAL_SAMPLE";
    public static final String GIFT = "GIFT";
    public static final String SALE_OF_GOODS = "SALE_OF_GOODS";
    public static final String RETURNING_GOODS = "RETURNING_GOODS";
    public static final String DOCUMENTS = "DOCUMENTS";
    /**
     * Named OTHER but sends MIXED_CONTENT, and it is the one category that adds an explanation to
     * the request and requires a description.
     */
    public static final String OTHER = "MIXED_CONTENT";
    private DeliveryMethod deliveryMethod;
    private boolean deliveryByCourier;
    /**
     * Sent with the price request; this class never changes it from 0.
     */
    private int discount = 0;
    /**
     * Host set in onAttach and cleared in onDetach; when present and the shipment is new, it
     * receives the result of a submit.
     */
    private OnGroupeListener listener;
    /**
     * Set to true after a submit when a user id is stored, then passed on to onGroupeSelector.
     */
    private boolean paidByCardOnline = false;

    /**
     * Filled from editInfo during an edit submit and used for the parcel uuid and the PUT path;
     * they stay empty for a new shipment.
     */
    private String parcelUuidForUpdate = "";
    private String shipmentUuidForUpdate = "";
    private TextView allCostText;
    private WaitingAnimationView animationView;

    /**
     * Used when the system recreates the fragment; fields are then rebuilt from the saved
     * arguments in createContentView.
     */
    public InfoForCustomsFragmentEms() {
        // Required empty public constructor
    }


    /**
     * Packs every input into the arguments bundle so createContentView can read them back after
     * recreation. packageType, parcelParameters, profileType and addressFrom are dereferenced
     * here, so they must not be null.
     */
    public InfoForCustomsFragmentEms(boolean isParcelEdit, String editInfo, Country country,
                                     PackageType packageType, ParcelParameters parcelParameters,
                                     String senderId, String receiverId,
                                     ArrayList<Bundle> enclosureList, ProfileType profileType,
                                     DeliveryMethod deliveryMethod, boolean deliveryByCourier,
                                     Address addressFrom) {
        Bundle arguments = new Bundle();

        arguments.putBoolean(ARG_IS_PARCEL_EDIT,isParcelEdit);
        arguments.putString(ARG_EDIT_INFO, editInfo);
        arguments.putBundle(ARG_COUNTRY, Country.toBundle(country));
        arguments.putByte(ARG_PARCEL_TYPE, packageType.toId());
        arguments.putBundle(ARG_PARCEL_PARAMETERS,parcelParameters.toBundle());
        arguments.putString(ARG_SENDER_ID, senderId);
        arguments.putString(ARG_RECEIVER_ID, receiverId);
        arguments.putParcelableArrayList(ARG_ENCLOSURE_LIST, enclosureList);
        arguments.putByte(ARG_PROFILE_TYPE, profileType.toId());
        arguments.putBoolean(ARG_BY_COURIER, deliveryByCourier);
        arguments.putByte(ARG_DELIVERY_METHOD,DeliveryMethod.toId(deliveryMethod));
        // The sender address key is a literal rather than a constant and must match the one read
        // in createContentView.
        arguments.putBundle("ARG_SENDER_ADDRESS", addressFrom.toBundle());
        setArguments(arguments);
    }

    /**
     * Unpacks the arguments, wires the radios and description field, groups the radios and
     * schedules the price load. Fields set here are used by every later method, so this must run
     * before submit, state restore or setContentLayout.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        final Activity parentActivity = getParentActivity();

        Bundle arguments = getArguments();
        isParcelEdit = arguments.getBoolean(ARG_IS_PARCEL_EDIT);
        editInfo = arguments.getString(ARG_EDIT_INFO);
        country = Country.fromBundle(arguments.getBundle(ARG_COUNTRY));
        // Enum values travel as byte ids and are turned back into values with fromId.
        packageType = PackageType.fromId(arguments.getByte(ARG_PARCEL_TYPE));
        parcelParameters = new ParcelParameters(arguments.getBundle(ARG_PARCEL_PARAMETERS));
        senderId = arguments.getString(ARG_SENDER_ID);
        receiverId = arguments.getString(ARG_RECEIVER_ID);
        enclosureList = arguments.getParcelableArrayList(ARG_ENCLOSURE_LIST);
        profileType = ProfileType.fromId(arguments.getByte(ARG_PROFILE_TYPE));
        deliveryMethod = DeliveryMethod.fromId(arguments.getByte(ARG_DELIVERY_METHOD));
        deliveryByCourier = arguments.getBoolean(ARG_BY_COURIER);
        addressFrom = new Address(arguments.getBundle("ARG_SENDER_ADDRESS"));

        View view = inflater.inflate(R.layout.fragment_apply_info_for_customs_ems, container, false);


        presentRadio = view.findViewById(R.id.present_radio_button);
        saleOfGoodsRadio = view.findViewById(R.id.sale_of_goods_radio_button);
        commercialExampleRadio = view.findViewById(R.id.commercial_example_radio_button);
        returnCommodityRadio = view.findViewById(R.id.return_radio_button);
        documentsRadio = view.findViewById(R.id.documents_radio_button);
        otherRadio = view.findViewById(R.id.other_radio_button);
        descriptionField = view.findViewById(R.id.about_field);
        allCostText = view.findViewById(R.id.service_cost_textview);
        animationView = view.findViewById(R.id.service_cost_waiting_animation_view);


        // Typing clears the error set by implementSubmit for an empty other-category description
        // and re-enables the submit button it disabled; the button change is posted to the UI
        // thread.
        descriptionField.addValueChangedListener(value -> {
            descriptionField.setErrorState(false);
            parentActivity.runOnUiThread(() ->
                    setSubmitButtonState(SubmitButton.STATE_ENABLED)
            );

        });

        contentLayoutContainer = view.findViewById(R.id.more_info_container);

        presentRadio.setLabelText(R.string.present_label_radio);
        saleOfGoodsRadio.setLabelText(R.string.sale_of_goods_label_radio);

        // For EMS, sale of goods is never offered, and documents are hidden above 1000 g: 1500 g
        // hides it, exactly 1000 g keeps it.
        if(packageType == PackageType.EMS){
            saleOfGoodsRadio.setVisibility(View.GONE);
            if(parcelParameters.weightG>1000){
                documentsRadio.setVisibility(View.GONE);
            }
        }

        commercialExampleRadio.setLabelText(R.string.commercial_example_label_radio);
        returnCommodityRadio.setLabelText(R.string.return_commodity_label_radio);
        documentsRadio.setLabelText(R.string.documents_label_radio);
        otherRadio.setLabelText(R.string.other_label_radio);


        // Each category listener records its code, installs a fresh detail controller built with
        // that code, and hides and clears the description, which only the other category uses.
        presentRadio.addSelectStateChangeListener(selected -> {
            if (selected) {
                selectedRadio = PRESENT_RADIO_BUTTON;
                setContentLayout(new AddMoreDetailedInformationTextControllerEms(this, profileType, packageType, selectedRadio));
                descriptionField.setVisibility(View.GONE);
                descriptionField.setText("");
            }
        });

        saleOfGoodsRadio.addSelectStateChangeListener(selected -> {
            if (selected) {
                selectedRadio = SALE_OF_GOODS_RADIO_BUTTON;
                setContentLayout(new AddMoreDetailedInformationTextControllerEms(this, profileType, packageType, selectedRadio));
                descriptionField.setVisibility(View.GONE);
                descriptionField.setText("");
            }
        });

        commercialExampleRadio.addSelectStateChangeListener(selected -> {
            if (selected) {
                selectedRadio = COMMERCIAL_EXAMPLE_RADIO_BUTTON;
                setContentLayout(new AddMoreDetailedInformationTextControllerEms(this, profileType, packageType, selectedRadio));
                descriptionField.setVisibility(View.GONE);
                descriptionField.setText("");
            }
        });

        returnCommodityRadio.addSelectStateChangeListener(selected -> {
            if (selected) {
                selectedRadio = RETURN_COMMODITY_RADIO_BUTTON;
                setContentLayout(new AddMoreDetailedInformationTextControllerEms(this, profileType, packageType, selectedRadio));
                descriptionField.setVisibility(View.GONE);
                descriptionField.setText("");
            }
        });

        // Documents has no detail controller, so implementSubmit falls back to an all-null
        // CustomsInfo and sends no customs fields.
        documentsRadio.addSelectStateChangeListener(selected -> {
            if (selected) {
                selectedRadio = DOCUMENTS_RADIO_BUTTON;
                setContentLayout(null);
                descriptionField.setText("");
                descriptionField.setVisibility(View.GONE);
            }
        });

        // The description is shown but not cleared, so text typed earlier survives switching away
        // and back to this category.
        otherRadio.addSelectStateChangeListener(selected -> {
            if (selected) {
                selectedRadio = OTHER_RADIO_BUTTON;
                setContentLayout(new AddMoreDetailedInformationTextControllerEms(this, profileType, packageType, selectedRadio));
                descriptionField.setVisibility(View.VISIBLE);
            }
        });

        // A new shipment groups the radios in a fixed order; an edit groups them in
        // fillTheFieldsWhenParcelEdit according to the stored category.
        if(!isParcelEdit) {
            new ExactlyOneSelectableGroup(presentRadio, saleOfGoodsRadio, commercialExampleRadio, returnCommodityRadio, documentsRadio, otherRadio);
        }
        else {
            fillTheFieldsWhenParcelEdit();
        }

        // Removing pending callbacks first keeps a recreated view from queuing a second price
        // load; the load starts after 2000 ms.
        handler.removeCallbacks(apiLoader);
        handler.postDelayed(apiLoader, 2000);

        // Records two analytics events through ThisApp.logEvent each time the view is built.
        ThisApp.logEvent(parentActivity, "\u041e\u0432_\u0437\u0430_\u043a\u043e\u0440\u0434\u043e\u043d_EMS_7");
        ThisApp.logEvent(parentActivity, "\u041e\u0432_\u0437\u0430_\u043a\u043e\u0440\u0434\u043e\u043d_EMS_8_1");

        return view;
    }

    /**
     * Created with the default constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    Handler handler = new Handler();
    // Loads the USD exchange rate, then requests the delivery price and shows it
    Runnable apiLoader = new Runnable() {
        @Override
        public void run() {
            // If the fragment is no longer attached there is no activity to report to, so the load
            // is skipped.
            final ApplyActivity activity = (ApplyActivity) getParentActivity();

            if(activity==null){
                return;
            }

            // The spinner replaces the price text until either the price arrives or
            // showCostAfterFailure runs.
            animationView.setVisibility(View.VISIBLE);
            allCostText.setVisibility(View.GONE);

            // Both network calls run on this worker thread; every view change below is posted back
            // to the UI thread.
            new Thread(() -> {
                // Stays empty if the response has no USD entry, in which case get("rate") below
                // throws JSONException and the second catch handles it.
                JSONObject nbuResponse = new JSONObject();

                try {
                    // The rate query is for today's date as formatted by DateUtil; the returned
                    // array is scanned for the first entry whose cc is USD.
                    JSONArray a = Streams.getJsonArray("https://bank.gov.ua/NBUStatService/v1/statdirectory/exchange?valcode=USD&json&date=" + DateUtil.INSTANCE.getFORMAT_SHORT_NBU().format(new Date()),
                            activity, Streams.MODE_REMOTE_FIRST, "GET", null, new String[]{"Content-Type", "application/json"});
                    for(int i = 0, l = a.length(); i<l; i++){
                        JSONObject jo = a.getJSONObject(i);

                        if(jo.get("cc").equals("USD")){
                            nbuResponse = jo;
                            break;
                        }
                    }
                }catch (ConnectException e){
                    runOnUiThread(() -> activity.showWarningPopup(getResources().getString(R.string.server_error_we_work)));
                    showCostAfterFailure();
                    return;
                } catch (HttpException e) {
                    activity.runOnUiThread(() -> {
                        activity.showWarningPopup(getResources().getString(R.string.server_error_delivery));
                    });
                } catch (JSONException | IOException e) {
                    activity.handleExErrors(e);
                    showCostAfterFailure();
                    return;
                }

                try {
                    // Price request body: weight in grams and length in centimetres from
                    // parcelParameters, the API codes of package type and country, air transport,
                    // the bulk flag, and the rate and currency code from the matched entry.
                    JSONObject jo = new JSONObject();
                    jo.put("weight", parcelParameters.weightG);
                    jo.put("packageType", packageType.apiName);
                    jo.put("recipientCountryIso3166", country.apiCode);
                    jo.put("transportType", "AVIA");
                    jo.put("currencyExchangeRate", nbuResponse.get("rate"));
                    jo.put("currencyCode", nbuResponse.get("cc"));
                    jo.put("length", parcelParameters.lengthCm);
                    jo.put("bulky", parcelParameters.isBulky());
                    jo.put("discount", discount);

                    // Sent with remote-first mode, like the rate request, and with a JSON content
                    // type.
                    JSONObject deliveryPriceResponse = Streams.getJsonObject("https://www.valretor.ua/ecom/0.0.1/international/delivery-price",
                            activity, Streams.MODE_REMOTE_FIRST, "POST", jo.toString().getBytes(), new String[]{"Content-Type", "application/json", "Authorization",
                                    Simplicity.coolLocDoc("16;OK;A9gl1;ymwC6h10;Ll8bdsM1;14;wfpSplcJrFZkreEPPGsE2BWD7lo0joGXJAMWNNHxObXzog39L37FS8YVzdoFhb/Q")});

                    // deliveryPrice arrives as a string and is parsed to a float.
                    float deliveryPrice = Float.parseFloat(deliveryPriceResponse.getString("deliveryPrice"));

                    runOnUiThread(() -> {
                        // Shown with two decimals: 123.456 becomes 123.46 and 5 becomes 5.00.
                        allCostText.setText(new DecimalFormat("0.00").format(deliveryPrice));
                        allCostText.setVisibility(View.VISIBLE);
                        animationView.setVisibility(View.GONE);
                    });
                } catch (JSONException | IOException | HttpException e) {
                    activity.handleExErrors(e);
                    showCostAfterFailure();
                }
            }).start();
        }
    };

    /**
     * Hides the spinner and shows the price text with whatever content it already has, so the user
     * is not left on the waiting animation.
     */
    private void showCostAfterFailure() {
        runOnUiThread(() -> {
            allCostText.setVisibility(View.VISIBLE);
            animationView.setVisibility(View.GONE);
        });
    }

    /**
     * Replaces the detail area with the controller's view; null just empties it. The controller is
     * stored before the views change so later getValue and setValue calls reach the one on screen.
     * Needs an attached activity for its inflater.
     */
    public void setContentLayout(ValueLayoutController<CustomsInfo> layoutController){
        LayoutInflater inflater = getParentActivity().getLayoutInflater();

        this.layoutController = layoutController;
        contentLayoutContainer.removeAllViews();
        if(layoutController!=null) {
            contentLayoutContainer.addView(layoutController.createView(inflater, contentLayoutContainer));
        }
    }

    /**
     * Validates and collects the form on the UI thread, then builds and sends the shipment on a
     * worker thread. The submit button is re-enabled in the finally block whatever the outcome.
     */
    @Override
    protected void implementSubmit() {
        final ApplyActivity activity = (ApplyActivity) getParentActivity();

        // With no controller, for documents or before any choice, all four customs fields are null
        // and none are sent.
        if (layoutController != null) {
            try {
                customsInfo = layoutController.getValue();
            } catch (InvalidValue invalidValue) {
                // An invalid controller value is rethrown unchecked, ending the submit before any
                // request is made.
                throw new RuntimeException(invalidValue);
            }
        } else {
            customsInfo = new CustomsInfo(null, null, null, null);
        }

        // The other category needs a description: an empty one marks the field, disables submit
        // and stops here; typing re-enables it through the field's listener.
        if(otherRadio.isSelected() && descriptionField.getValue().isEmpty()){
            descriptionField.setErrorState(true);
            setSubmitButtonState(SubmitButton.STATE_DISABLED);
            return;
        }

        // Each check is independent, so if more than one radio reported selected the last match
        // would win; with none selected, categoryType keeps its earlier value.
        if(presentRadio.isSelected()){
            categoryType = GIFT;
        }
        if(saleOfGoodsRadio.isSelected()){
            categoryType = SALE_OF_GOODS;
        }
        if(commercialExampleRadio.isSelected()){
            categoryType = COMMERCIAL_SAMPLE;
        }
        if(returnCommodityRadio.isSelected()){
            categoryType = RETURNING_GOODS;
        }
        if(documentsRadio.isSelected()){
            categoryType = DOCUMENTS;
        }
        if(otherRadio.isSelected()){
            categoryType = OTHER;
        }

        // Read here on the UI thread, before the worker thread starts.
        description = descriptionField.getValue();

        new Thread(() -> {
            try {

                // Sender and recipient are sent by uuid only.
                JSONObject senderJson = new JSONObject();
                senderJson.put("uuid",senderId);

                JSONObject recipientJson = new JSONObject();
                recipientJson.put("uuid",receiverId);

                JSONObject internationalDataJson;

                internationalDataJson = new JSONObject();

                // Only customs fields that are present are added, so absent ones are left out of
                // the request rather than sent as null.
                try {
                    if(customsInfo.licenceNumber!= null){
                        internationalDataJson.put("licenceNumber",customsInfo.licenceNumber);
                    }
                    if(customsInfo.certificateNumber!= null){
                        internationalDataJson.put("certificateNumber",customsInfo.certificateNumber);
                    }
                    if(customsInfo.invoiceNumber!= null){
                        internationalDataJson.put("invoiceNumber",customsInfo.invoiceNumber);
                    }
                    if(customsInfo.additionalInfoForCustoms!= null){
                        internationalDataJson.put("additionalInfoForCustoms",customsInfo.additionalInfoForCustoms);
                    }
                } catch(NullPointerException pe){
                    pe.printStackTrace();
                }


                // Fixed values: zero days for return and air transport.
                internationalDataJson.put("daysForReturn",0);
                internationalDataJson.put("categoryType", categoryType);

                // The explanation carries the raw user text; it is set before the fallback below,
                // so only the top-level description gets the default string.
                if(OTHER.equals(categoryType)){
                    internationalDataJson.put("explanation",description);
                }

                // An empty or null description is replaced with a string resource, so the
                // request's description is never empty.
                if(description == null || description.isEmpty()){
                    description = getString(R.string.delivery_from_textview_lat);
                }

                internationalDataJson.put("transportType","AVIA");

                JSONArray editedEnclosures = null;
                // When editing, editInfo supplies the first parcel's stored items, the parcel uuid
                // and the shipment uuid; the deleted-item pass and the PUT request both depend on
                // these.
                if (isParcelEdit){
                    JSONObject resultJson = new JSONObject(editInfo);
                    editedEnclosures = resultJson
                            .getJSONArray("parcels")
                            .getJSONObject(0)
                            .getJSONArray("parcelItems");
                    parcelUuidForUpdate = resultJson
                            .getJSONArray("parcels")
                            .getJSONObject(0)
                            .getString("uuid");
                    shipmentUuidForUpdate =resultJson.getString("uuid");

                }
                JSONArray enclosuresJsonArray = new JSONArray();
                List<String> uuidList = new ArrayList<>();
                try {
                    for (Bundle bundle : enclosureList) {
                        JSONObject jsonObject = new JSONObject();
                        EnclosureEms enclosureEms = new EnclosureEms(bundle);
                        // Only edited items that have a uuid keep it; new items are sent without
                        // one. Kept uuids are collected to find the items that were removed.
                        if(isParcelEdit &&!enclosureEms.uuid.isEmpty() ){
                            jsonObject.put("uuid",enclosureEms.uuid);
                            uuidList.add(enclosureEms.uuid);
                        }
                        jsonObject.put("name", enclosureEms.titleUa);
                        jsonObject.put("latinName", enclosureEms.titleEn);
                        jsonObject.put("weight", enclosureEms.weight);
                        jsonObject.put("value", enclosureEms.cost);
                        jsonObject.put("quantity", enclosureEms.quantity);
                        jsonObject.put("hsCode", enclosureEms.hsCode);
                        // Upper-cased with Locale.ROOT so the device locale cannot change the
                        // letters; for example ua becomes UA.
                        jsonObject.put("countryOfOrigin", enclosureEms.countryOfOrigin.toUpperCase(Locale.ROOT));

                        enclosuresJsonArray.put(jsonObject);
                    }
                    if(isParcelEdit){
                        // Enclosures that were removed while editing are sent as deleted
                        for (int i = 0; i<editedEnclosures.length(); i++){
                            // Example: stored items A, B, C and current items A, C produce A and C
                            // in full plus an entry with uuid B and deleted true.
                            if(!uuidList.contains(editedEnclosures.getJSONObject(i).getString("uuid"))){
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("uuid", editedEnclosures.getJSONObject(i).getString("uuid"));
                                jsonObject.put("deleted", true);
                                enclosuresJsonArray.put(jsonObject);
                            }
                        }
                    }
                } catch(NullPointerException pe){
                    pe.printStackTrace();
                }

                JSONArray parcelsJsonArray = new JSONArray();

                JSONObject parcelsJson = new JSONObject();

                if(isParcelEdit){
                    parcelsJson.put("uuid",parcelUuidForUpdate);
                }

                parcelsJson.put("name", packageType.apiName);
                parcelsJson.put("weight",parcelParameters.weightG);
                parcelsJson.put("length",parcelParameters.lengthCm);
                parcelsJson.put("height",parcelParameters.heightCm);
                parcelsJson.put("width",parcelParameters.widthCm);
                // Documents are sent as DOCS contents; every other category as GOODS.
                parcelsJson.put("contentsType", categoryType.equals(DOCUMENTS) ? "DOCS" : "GOODS");

                // parcelItems is left out when there are no enclosures and nothing was deleted.
                if(enclosuresJsonArray.length()!=0) {
                    parcelsJson.put("parcelItems", enclosuresJsonArray);
                }

                parcelsJsonArray.put(parcelsJson);

                JSONObject jo = new JSONObject();
                // Top-level shipment: a fixed failed-delivery handling, sender, recipient, package
                // type, bulk flag, description, the single parcel, the customs data and the sender
                // address id.
                jo.put("onFailReceiveType", "PROCESS_AS_REFUSAL");
                jo.put("sender",senderJson);
                jo.put("recipient", recipientJson);

                jo.put("packageType", packageType.apiName);

                jo.put("bulky", parcelParameters.isBulky());

                jo.put("description", description);
                jo.put("international", true);

                jo.put("parcels",parcelsJsonArray);

                jo.put("internationalData", internationalDataJson);


                jo.put("senderAddressId",addressFrom.id);

                try {
                    JSONObject object = null;
                    // A new shipment is POSTed to the shipments endpoint; an edit is PUT to the
                    // path of the stored shipment uuid. Both send the same body with
                    // Streams.MODE_NO_CACHE.
                    if(!isParcelEdit) {
                        object = Streams.getJsonObject("https://www.valretor.ua/ecom/0.0.1/shipments?token=" + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"),
                                activity, Streams.MODE_NO_CACHE, "POST", jo.toString().getBytes(), new String[]{"Content-Type", "application/json", "Authorization",
                                        Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});
                    }
                    else{
                        object = Streams.getJsonObject("https://www.valretor.ua/ecom/0.0.1/shipments/" + shipmentUuidForUpdate+"?token=" + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"),
                                activity, Streams.MODE_NO_CACHE, "PUT", jo.toString().getBytes(), new String[]{"Content-Type", "application/json", "Authorization",
                                        Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});
                    }

                    // The response must carry barcode and uuid; a missing key throws
                    // JSONException, which the outer catch reports.
                    final String barcode = object.getString("barcode");
                    final String uuid = object.getString("uuid");

                    Date deliveryDate;

                    // A delivery date is kept only for non-EMS packages whose response includes
                    // one; otherwise it is null.
                    if(object.has("deliveryDate") && packageType != PackageType.EMS){
                        deliveryDate = DateUtil.INSTANCE.string2Date(object.getString("deliveryDate"));
                    } else {
                        deliveryDate = null;
                    }

                    // Saved locally with a title made from a string resource plus the country
                    // name, and the current time as its creation time.
                    Shipment.MyShipment foreignMyShipment = new Shipment.MyShipment(
                            barcode,
                            uuid,
                            true,
                            true,
                            getString(R.string.delivery_from_textview) + country.name,
                            "",
                            Calendar.getInstance().getTime(),
                            deliveryDate);

                    foreignMyShipment.save(activity);

                    // A stored user id marks the shipment as paid online for onGroupeSelector.
                    final String userId = Profile.getUserId(activity);
                    if (userId != null) {
                        paidByCardOnline = true;
                    }

                    runOnUiThread(() -> {
                        setSubmitButtonState(SubmitButton.STATE_ENABLED);
                        activity.hidePopup();
                        ThisApp.logEvent(activity, "\u041e\u0432_\u0437\u0430_\u043a\u043e\u0440\u0434\u043e\u043d_EMS_9");
                        
                        // Routing: with no user id, null or empty, the activity gets
                        // onSendSuccess; otherwise, with no listener the activity's
                        // onGroupeSelector is used, a listener gets it for new shipments, and
                        // edits go to onSendSuccess.
                        if (TextUtils.isEmpty(userId)) {
                            activity.onSendSuccess(barcode, uuid, "Ukraine-" + country, true, packageType, false, isParcelEdit);
                        }
                        else {

                            if (null == listener) {

                                activity.onGroupeSelector(
                                        barcode,
                                        uuid,
                                        "Ukraine-" + country,
                                        "INTERNATIONAL",
                                        packageType.toString(),
                                        paidByCardOnline,
                                        isParcelEdit);

                            } else if (!isParcelEdit) {

                                listener.onGroupeSelector(
                                        barcode,
                                        uuid,
                                        "Ukraine-" + country,
                                        "INTERNATIONAL",
                                        packageType.toString(),
                                        paidByCardOnline,
                                        isParcelEdit);
                            } else {
                                activity.onSendSuccess(barcode, uuid, "Ukraine-" + country, true, packageType, false, isParcelEdit);
                            }
 

                        }

                        // The shared to-pay list is reset to hold only this shipment's barcode.
                        List<String> toPayBarcodesList = ShipInFolderAdapter.Companion.getToPayBarcodesList();
                        toPayBarcodesList.clear();
                        toPayBarcodesList.add(barcode);
                    });
                } catch (HttpException | UnknownHostException e) {
                    activity.handleExErrors(e);
                    activity.runOnUiThread(() -> setSubmitButtonState(SubmitButton.STATE_ENABLED));
                }
            } catch (JSONException | IOException e) {
                activity.handleExErrors(e);
            } finally {
                // Runs on every path, so the button is re-enabled after success as well as after
                // any error.
                activity.runOnUiThread(() -> setSubmitButtonState(SubmitButton.STATE_ENABLED));
            }
        }).start();
    }

    /**
     * Preselects the stored category in edit mode and restores its customs details. Any failure,
     * such as malformed editInfo or a missing category, is printed and the remaining steps are
     * skipped, so in that case no radio group is created.
     */
    private void fillTheFieldsWhenParcelEdit(){
        Gson gson = new Gson();
        try {
            EditShipmentAbroadData data = gson.fromJson(editInfo, EditShipmentAbroadData.class) ;
            String category = data.getInternationalData().getCategoryType();
            // Each branch passes the radio of the stored category first, while the new-form path
            // passes presentRadio first. Any unlisted category gets the new-form order.
            if(category.equals(GIFT)){
                new ExactlyOneSelectableGroup(presentRadio, saleOfGoodsRadio, commercialExampleRadio, returnCommodityRadio, documentsRadio, otherRadio);
                descriptionField.setVisibility(View.GONE);
                descriptionField.setText("");
            }
            else if(category.equals(COMMERCIAL_SAMPLE)){
                new ExactlyOneSelectableGroup(commercialExampleRadio, presentRadio, saleOfGoodsRadio, returnCommodityRadio, documentsRadio, otherRadio);
                descriptionField.setVisibility(View.GONE);
                descriptionField.setText("");
            }
            else if(category.equals(RETURNING_GOODS)){
                new ExactlyOneSelectableGroup(returnCommodityRadio, presentRadio, saleOfGoodsRadio, commercialExampleRadio, documentsRadio, otherRadio);
                descriptionField.setVisibility(View.GONE);
                descriptionField.setText("");
            }
            else if(category.equals(DOCUMENTS)){
                new ExactlyOneSelectableGroup(documentsRadio, presentRadio, saleOfGoodsRadio, commercialExampleRadio, returnCommodityRadio, otherRadio);
                descriptionField.setVisibility(View.GONE);
                descriptionField.setText("");
            }
            else if(category.equals(OTHER)){
                new ExactlyOneSelectableGroup(otherRadio, presentRadio, saleOfGoodsRadio, commercialExampleRadio, returnCommodityRadio, documentsRadio);
                // Only the other category shows the description, filled with the stored
                // explanation.
                descriptionField.setVisibility(View.VISIBLE);
                descriptionField.setText(data.getInternationalData().getExplanation());
            }
            else if(category.equals(SALE_OF_GOODS)){
                new ExactlyOneSelectableGroup(saleOfGoodsRadio, presentRadio, commercialExampleRadio, returnCommodityRadio, documentsRadio, otherRadio);
                descriptionField.setVisibility(View.GONE);
                descriptionField.setText("");
            }
            else {
                new ExactlyOneSelectableGroup(presentRadio, saleOfGoodsRadio, commercialExampleRadio, returnCommodityRadio, documentsRadio, otherRadio);
                descriptionField.setVisibility(View.GONE);
                descriptionField.setText("");
            }


            String licenceNumber = data.getInternationalData().getLicenceNumber();
            String certificateNumber = data.getInternationalData().getCertificateNumber();
            String invoiceNumber = data.getInternationalData().getInvoiceNumber();
            String additionalInfoForCustoms = data.getInternationalData().getAdditionalInfoForCustoms();

            // The commercial detail controller is shown only when at least one of the four stored
            // customs fields is present. setContentLayout must run before setValue, which goes to
            // the controller it stores; the controller is built with selectedRadio as it stands
            // after grouping.
            if (!(licenceNumber==null && certificateNumber==null && invoiceNumber==null && additionalInfoForCustoms==null) ) {
                CustomsInfo customsInfo = new CustomsInfo(licenceNumber, certificateNumber, invoiceNumber, additionalInfoForCustoms);
                setContentLayout(new CommercialInformationControllerSubmit(profileType, selectedRadio));
                layoutController.setValue(customsInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Saves the radio code, profile type and description. Customs details are kept only when a
     * licence, certificate or invoice number is set; additional info alone is not saved.
     */
    @Override
    public Bundle saveState() {
        Bundle bundle =  new Bundle();
        bundle.putByte("selectedRadio",selectedRadio);
        bundle.putByte("profileType", profileType.toId());
        bundle.putString("description",descriptionField.getValue());
        if (!(customsInfo.licenceNumber==null && customsInfo.certificateNumber==null && customsInfo.invoiceNumber==null)) {
            bundle.putBundle("customsInfo", customsInfo.toBundle());
        }

        return bundle;
    }

    /**
     * Selects the radio matching the saved code; code 0 or an unknown code selects nothing. Only
     * the other category restores the description text.
     */
    @Override
    public void restoreFromState(Bundle bundle) {
        ProfileType profileType = ProfileType.fromId(bundle.getByte("profileType"));
        byte selectedRadio = bundle.getByte("selectedRadio");

        if(selectedRadio == PRESENT_RADIO_BUTTON){
            presentRadio.setSelected(true);
        }

        else if(selectedRadio == SALE_OF_GOODS_RADIO_BUTTON){
            saleOfGoodsRadio.setSelected(true);
        }

        else if(selectedRadio == COMMERCIAL_EXAMPLE_RADIO_BUTTON){
            commercialExampleRadio.setSelected(true);
        }

        else  if(selectedRadio == RETURN_COMMODITY_RADIO_BUTTON){
            returnCommodityRadio.setSelected(true);
        }

        else if(selectedRadio == DOCUMENTS_RADIO_BUTTON){
            documentsRadio.setSelected(true);
        }

        else if(selectedRadio == OTHER_RADIO_BUTTON){
            otherRadio.setSelected(true);
            descriptionField.setText(bundle.getString("description"));
        }

        // Saved customs details reinstall the commercial controller with the saved profile type
        // and radio code; the key is then removed, so the same bundle does not apply them twice.
        if(bundle.containsKey("customsInfo")) {
            CustomsInfo customsInfo = new CustomsInfo(bundle.getBundle("customsInfo"));
            setContentLayout(new CommercialInformationControllerSubmit(profileType, selectedRadio));
            layoutController.setValue(customsInfo);

            bundle.remove("customsInfo");
        }
    }

    /**
     * The host must implement OnGroupeListener, or the cast throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnGroupeListener) context;
    }

    /**
     * Same cast for the older Activity-based attach callback.
     */
    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        listener = (OnGroupeListener) activity;
    }

    /**
     * With the listener cleared, a submit that finishes after detach takes the activity's own
     * onGroupeSelector path.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * The body is empty, so calls on this fragment have no effect.
     */
    @Override
    public void onGroupeSelector(String barcode, String shipmentUuid, String fromTo, String type, String packageType,
                                 boolean paidByCardOnline, boolean isParcelEdit) {

    }

    /**
     * Reports 0.95 as this step's progress fraction.
     */
    @Override
    protected float getProgressFraction(){
        return 0.95f;
    }
}
