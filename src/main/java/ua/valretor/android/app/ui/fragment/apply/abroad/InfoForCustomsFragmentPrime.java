/*
 * Shows the customs step of an international shipment form: the user picks a shipment category
 * with radio buttons, may fill customs details through a swappable controller, and must give an
 * explanation when the category is "other". The parameterized constructor packs every input into
 * the argument Bundle. createContentView unpacks it, builds the views and schedules a delayed
 * background lookup of an exchange rate and a delivery price for the cost text. implementSubmit
 * reads the form on the UI thread, then on a worker thread builds the shipment JSON and either
 * creates it with POST or updates it with PUT when editing, saves the result locally and routes it
 * to the activity or the attached listener. saveState and restoreFromState carry the category,
 * explanation and customs numbers across recreation.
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
import ua.valretor.android.app.model.Enclosure;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.model.ParcelParameters;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.model.ProfileType;
import ua.valretor.android.app.model.Shipment;
import ua.valretor.android.app.model.editShipment.abroad.EditShipmentAbroadData;
import ua.valretor.android.app.ui.activity.apply.ApplyActivity;
import ua.valretor.android.app.ui.controller.ValueLayoutController;
import ua.valretor.android.app.ui.controller.apply.abroad.AddMoreDetailedInformationTextController;
import ua.valretor.android.app.ui.controller.apply.abroad.CommercialInformationControllerSubmit;
import ua.valretor.android.app.ui.main.myshipments.ShipInFolderAdapter;
import ua.valretor.android.app.ui.view.RadioButtonWithLabel;
import ua.valretor.android.app.ui.view.SubmitButton;
import ua.valretor.android.app.ui.view.WaitingAnimationView;
import ua.valretor.android.app.util.DateUtil;
import ua.valretor.android.app.util.Simplicity;

/**
 * Holds view references, parsed arguments and submit results. The parsed fields are valid only
 * after createContentView has run, and both background threads read them without synchronization.
 */
public class InfoForCustomsFragmentPrime extends InfoForCustomsFragment implements DeliveryMethodAndProcessingFragment.OnGroupeListener {
    /**
     * Keys for the argument Bundle written by the parameterized constructor and read back in
     * createContentView. The sender address uses the inline key "ARG_SENDER_ADDRESS" in both
     * places, so the two literals must change together.
     */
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
     * Category ids stored in selectedRadio, in saved state and in the detail controllers.
     * restoreFromState compares a saved id against each constant, so the values are matched by
     * identity, not by order (1, 6, 2, 3, 5).
     */
    private static byte PRESENT_RADIO_BUTTON = 1;
    private static byte SALE_OF_GOODS_RADIO_BUTTON = 6;
    private static byte COMMERCIAL_EXAMPLE_RADIO_BUTTON = 2;
    private static byte RETURN_COMMODITY_RADIO_BUTTON = 3;
    private static byte OTHER_RADIO_BUTTON = 5;

    private RadioButtonWithLabel presentRadio;
    private RadioButtonWithLabel saleOfGoodsRadio;
    private RadioButtonWithLabel commercialExampleRadio;
    private RadioButtonWithLabel returnCommodityRadio;
    /**
     * Hidden in createContentView but still listed in every selection group.
     */
    private RadioButtonWithLabel documentsRadio;
    private RadioButtonWithLabel otherRadio;

    private EditText descriptionField;

    private TextView allCostText;

    private LinearLayout contentLayoutContainer;

    /**
     * Detail controller currently shown in contentLayoutContainer. It stays null until a category
     * is selected or edit data is restored, in which case implementSubmit falls back to an
     * all-null CustomsInfo.
     */
    private ValueLayoutController<CustomsInfo> layoutController;

    private ProfileType profileType;
    /**
     * Zero (the byte default) until a selection listener or restore sets it, and zero matches none
     * of the category constants.
     */
    private byte selectedRadio;
    private String description;

    /**
     * Sent to the price endpoint; nothing in this class changes it from 0.
     */
    private int discount = 0;
    /**
     * Set to true after a successful submit when a user id exists, and this class never resets it.
     */
    private boolean paidByCardOnline = false;
    private Address addressFrom;

    private Country country;
    private PackageType packageType;
    private ParcelParameters parcelParameters;
    private boolean isParcelEdit;
    private String editInfo;
    private String senderId;

    private String receiverId;
    private ArrayList<Bundle> enclosureList;
    private DeliveryMethod deliveryMethod;
    private boolean deliveryByCourier;
    /**
     * API category name chosen from the selected radio in implementSubmit. If no listed radio is
     * selected it keeps its previous value, which is null on the first submit.
     */
    private String categoryType;

    private CustomsInfo customsInfo;
    /**
     * API category names. OTHER maps to "MIXED_CONTENT", and both submit and edit prefill compare
     * against these exact strings.
     */
    public static final String GIFT = "GIFT";
    public static final String COMMERCIAL_SAMPLE = "COMMERCIAL_SAMPLE";
    public static final String RETURNING_GOODS = "RETURNING_GOODS";
    public static final String SALE_OF_GOODS = "SALE_OF_GOODS";
    public static final String DOCUMENTS = "DOCUMENTS";
    public static final String OTHER = "MIXED_CONTENT";

    /**
     * Filled from editInfo on the submit worker only when editing; they stay empty for new
     * shipments and are then never sent.
     */
    private String parcelUuidForUpdate = "";
    private String shipmentUuidForUpdate = "";

    /**
     * Host callback assigned in onAttach and cleared in onDetach. implementSubmit uses it to
     * choose where a logged-in user's result goes.
     */
    private DeliveryMethodAndProcessingFragment.OnGroupeListener listener;
    /**
     * A Handler created this way binds to the looper of the constructing thread, so the fragment
     * has to be constructed on a looper thread, normally the main one.
     */
    Handler handler=new Handler();
    private WaitingAnimationView animationView;
    /**
     * Posted two seconds after the view is created. On the UI thread it swaps the cost text for
     * the waiting animation, then a worker thread fetches today's USD rate and posts it with the
     * parcel data to get a delivery price.
     */
    Runnable apiLoader = new Runnable() {
        @Override
        public void run() {
            // getParentActivity gives null once the fragment is detached; returning here keeps the
            // delayed run from touching a dead activity.
            ApplyActivity parent = (ApplyActivity) getParentActivity();
            if(parent==null) return;
            animationView.setVisibility(View.VISIBLE);
            allCostText.setVisibility(View.GONE);
            new Thread(() -> {
                try {
                    JSONObject currencyObj = new JSONObject();
                    try {
                        // The date query parameter is today formatted for the rate service. The
                        // loop keeps the first entry whose "cc" is "USD". If none matches,
                        // currencyObj stays empty, the get("rate") below throws JSONException, and
                        // the outer catch reports it.
                        JSONArray result = Streams.getJsonArray("https://bank.gov.ua/NBUStatService/v1/statdirectory/exchange?valcode=USD&json&date=" + DateUtil.INSTANCE.getFORMAT_SHORT_NBU().format(new Date()), parent, Streams.MODE_REMOTE_FIRST, "GET", null, new String[]{"Content-Type", "application/json"});
                        for (int t = 0; t < result.length(); t++) {
                            JSONObject obj = result.getJSONObject(t);
                            if (obj.get("cc").equals("USD")) {
                                currencyObj = obj;
                                break;
                            }
                        }
                    }catch (ConnectException ex) {
                        runOnUiThread(() -> parent.showWarningPopup(getResources().getString(R.string.server_error_we_work)));
                        runOnUiThread(() -> { allCostText.setVisibility(View.VISIBLE); animationView.setVisibility(View.GONE); });
                        return;
                    }catch (HttpException ex) {
                        parent.runOnUiThread(() -> parent.showWarningPopup(getResources().getString(R.string.server_error_delivery)));
                    } catch (JSONException|IOException   ex) {
                        parent.handleExErrors(ex);
                        runOnUiThread(() -> { allCostText.setVisibility(View.VISIBLE); animationView.setVisibility(View.GONE); });
                        return;
                    }
                    // Weight is in grams and length in centimetres, taken from the parcel
                    // parameters. Transport is fixed to "AVIA", and the rate and currency code
                    // come straight from the matched exchange entry.
                    JSONObject deliveryBody = new JSONObject();
                    deliveryBody.put("weight",parcelParameters.weightG);
                    deliveryBody.put("packageType",packageType.apiName);
                    deliveryBody.put("recipientCountryIso3166",country.apiCode);
                    deliveryBody.put("transportType","AVIA");
                    deliveryBody.put("currencyExchangeRate",currencyObj.get("rate"));
                    deliveryBody.put("currencyCode",currencyObj.get("cc"));
                    deliveryBody.put("length",parcelParameters.lengthCm);
                    deliveryBody.put("bulky", parcelParameters.isBulky());
                    deliveryBody.put("discount", discount);
                    JSONObject response = Streams.getJsonObject("https://www.post-api.example/ecom/0.0.1/international/delivery-price", parent, Streams.MODE_REMOTE_FIRST, "POST", deliveryBody.toString().getBytes(), new String[]{"Content-Type", "application/json", "Authorization", Simplicity.coolLocDoc("16;OK;A9gl1;ymwC6h10;Ll8bdsM1;14;wfpSplcJrFZkreEPPGsE2BWD7lo0joGXJAMWNNHxObXzog39L37FS8YVzdoFhb/Q")});
                    // The price arrives as a string. For example "123.4" parses to 123.4f, and the
                    // "0.00" pattern shows it as "123.40".
                    float delivery = Float.parseFloat(response.getString("deliveryPrice"));
                    runOnUiThread(() -> {
                        allCostText.setText(new DecimalFormat("0.00").format(delivery));
                        allCostText.setVisibility(View.VISIBLE);
                        animationView.setVisibility(View.GONE);
                    });
                } catch (JSONException | IOException|HttpException ex) {
                    parent.handleExErrors(ex);
                    runOnUiThread(() -> { allCostText.setVisibility(View.VISIBLE); animationView.setVisibility(View.GONE); });
                }
            }).start();
        }
    };
    /**
     * Fields are not set here. Everything goes into arguments so a framework-recreated instance,
     * built with the no-arg constructor, can rebuild its state in createContentView. packageType,
     * parcelParameters, profileType and addressFrom are dereferenced, so none of them may be null.
     */
    public InfoForCustomsFragmentPrime(boolean isParcelEdit, String editInfo, Country country, PackageType packageType, ParcelParameters parcelParameters, String senderId, String receiverId, ArrayList<Bundle> enclosureList, ProfileType profileType, DeliveryMethod deliveryMethodOld, boolean deliveryByCourier, Address addressFrom) {
        final Bundle args;
        setArguments(args = new Bundle());
        args.putBoolean(ARG_IS_PARCEL_EDIT, isParcelEdit);
        args.putString(ARG_EDIT_INFO, editInfo);
        args.putBundle(ARG_COUNTRY, Country.toBundle(country));
        args.putByte(ARG_PARCEL_TYPE, packageType.toId());
        args.putBundle(ARG_PARCEL_PARAMETERS, parcelParameters.toBundle());
        args.putString(ARG_SENDER_ID, senderId);
        args.putString(ARG_RECEIVER_ID, receiverId);
        args.putParcelableArrayList(ARG_ENCLOSURE_LIST, enclosureList);
        args.putByte(ARG_PROFILE_TYPE, profileType.toId());
        args.putBoolean(ARG_BY_COURIER, deliveryByCourier);
        args.putByte(ARG_DELIVERY_METHOD, DeliveryMethod.toId(deliveryMethodOld));
        args.putBundle("ARG_SENDER_ADDRESS", addressFrom.toBundle());
    }

    /**
     * Used when the framework recreates the fragment; the state then comes only from the preserved
     * arguments.
     */
    public InfoForCustomsFragmentPrime() {
    }

    @Override
    protected float getProgressFraction() {
        return 0.95f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Arguments are parsed before any listener is attached, because the selection listeners
        // and the edit prefill read profileType, editInfo and isParcelEdit.
        Activity parent = getParentActivity();
        Bundle args = getArguments();

        isParcelEdit = args.getBoolean(ARG_IS_PARCEL_EDIT);
        editInfo = args.getString(ARG_EDIT_INFO);

        country = Country.fromBundle(args.getBundle(ARG_COUNTRY));
        packageType = PackageType.fromId(args.getByte(ARG_PARCEL_TYPE));
        parcelParameters = new ParcelParameters(args.getBundle(ARG_PARCEL_PARAMETERS));
        senderId = args.getString(ARG_SENDER_ID);
        receiverId = args.getString(ARG_RECEIVER_ID);
        enclosureList = args.getParcelableArrayList(ARG_ENCLOSURE_LIST);
        profileType = ProfileType.fromId(args.getByte(ARG_PROFILE_TYPE));
        deliveryMethod = DeliveryMethod.fromId(args.getByte(ARG_DELIVERY_METHOD));
        deliveryByCourier = args.getBoolean(ARG_BY_COURIER);
        addressFrom = new Address(args.getBundle("ARG_SENDER_ADDRESS"));
        final View v = inflater.inflate(R.layout.fragment_apply_info_for_customs_ems, container, false);

        presentRadio = v.findViewById(R.id.present_radio_button);
        saleOfGoodsRadio = v.findViewById(R.id.sale_of_goods_radio_button);
        commercialExampleRadio = v.findViewById(R.id.commercial_example_radio_button);
        returnCommodityRadio = v.findViewById(R.id.return_radio_button);
        documentsRadio = v.findViewById(R.id.documents_radio_button);
        otherRadio = v.findViewById(R.id.other_radio_button);
        allCostText = v.findViewById(R.id.service_cost_textview);
        animationView = v.findViewById(R.id.service_cost_waiting_animation_view);

        descriptionField = v.findViewById(R.id.about_field);
        // Any edit clears the error mark and re-enables submit, undoing what implementSubmit does
        // when "other" is chosen with an empty explanation.
        descriptionField.addValueChangedListener(val -> {
            descriptionField.setErrorState(false);
            setSubmitButtonState(SubmitButton.STATE_ENABLED);
        });
        contentLayoutContainer = v.findViewById(R.id.more_info_container);
        presentRadio.setLabelText(R.string.present_label_radio);
        saleOfGoodsRadio.setLabelText(R.string.sale_of_goods_label_radio);
        // Only the visibility is changed; the documents button still takes part in the selection
        // groups and gets a label.
        documentsRadio.setVisibility(View.GONE);
        commercialExampleRadio.setLabelText(R.string.commercial_example_label_radio);
        returnCommodityRadio.setLabelText(R.string.return_commodity_label_radio);
        documentsRadio.setLabelText(R.string.documents_label_radio);
        otherRadio.setLabelText(R.string.other_label_radio);

        // Each category listener reacts only to becoming selected, so the false event from the
        // button losing selection is ignored. Non-"other" categories hide and clear the
        // explanation so stale text is not submitted, and the controller is rebuilt with the
        // profile type and the new category id.
        presentRadio.addSelectStateChangeListener(s -> {
            if (s) {
                selectedRadio = PRESENT_RADIO_BUTTON;
                setContentLayout(new AddMoreDetailedInformationTextController(this, profileType, selectedRadio));
                descriptionField.setVisibility(View.GONE);
                descriptionField.setText("");
            }
        });

        saleOfGoodsRadio.addSelectStateChangeListener(s -> {
            if (s) {
                selectedRadio = SALE_OF_GOODS_RADIO_BUTTON;
                setContentLayout(new AddMoreDetailedInformationTextController(this, profileType, selectedRadio));
                descriptionField.setVisibility(View.GONE);
                descriptionField.setText("");
            }
        });

        commercialExampleRadio.addSelectStateChangeListener(s -> {
            if (s) {
                selectedRadio = COMMERCIAL_EXAMPLE_RADIO_BUTTON;
                setContentLayout(new AddMoreDetailedInformationTextController(this, profileType, selectedRadio));
                descriptionField.setVisibility(View.GONE);
                descriptionField.setText("");
            }
        });

        returnCommodityRadio.addSelectStateChangeListener(s -> {
            if (s) {
                selectedRadio = RETURN_COMMODITY_RADIO_BUTTON;
                setContentLayout(new AddMoreDetailedInformationTextController(this, profileType, selectedRadio));
                descriptionField.setVisibility(View.GONE);
                descriptionField.setText("");
            }
        });

        // Unlike the other categories, "other" keeps any existing explanation text and shows the
        // field, because implementSubmit requires it to be non-empty.
        otherRadio.addSelectStateChangeListener(s -> {
            if (s) {
                selectedRadio = OTHER_RADIO_BUTTON;
                setContentLayout(new AddMoreDetailedInformationTextController(this, profileType, selectedRadio));
                descriptionField.setVisibility(View.VISIBLE);
            }
        });

        // A new shipment gets the buttons in fixed order. An edit instead builds the group in
        // fillTheFieldsWhenParcelEdit, with the saved category's button listed first.
        if (!isParcelEdit) {
            new ExactlyOneSelectableGroup(new RadioButtonWithLabel[]{
                    presentRadio, saleOfGoodsRadio, commercialExampleRadio, returnCommodityRadio, documentsRadio, otherRadio
            });
        } else {
            fillTheFieldsWhenParcelEdit();
        }
        // Removing pending callbacks first means a recreated view schedules at most one price
        // lookup instead of stacking them.
        handler.removeCallbacks(apiLoader);
        handler.postDelayed(apiLoader, 2000);
        ThisApp.logEvent(parent, "ОВ_за_кордон_PRIME_7");
        ThisApp.logEvent(parent, "ОВ_за_кордон_PRIME_8_1");

        return v;
    }

    @Override
    public void onGroupeSelector(String barcode, String shipmentUuid, String fromTo, String type, String packageType, boolean paidByCardOnline, boolean isParcelEdit) {

    }

    @Override
    public void setContentLayout(ValueLayoutController<CustomsInfo> controller) {
        final Activity parent = getParentActivity();
        final LayoutInflater inflater = parent.getLayoutInflater();
        layoutController = controller;
        contentLayoutContainer.removeAllViews();
        if (controller != null) {
            contentLayoutContainer.addView(controller.createView(inflater, contentLayoutContainer));
        }
    }

    @Override
    protected void implementSubmit() {
        final ApplyActivity parent = (ApplyActivity) getParentActivity();
        if (layoutController != null) {
            try {
                customsInfo = layoutController.getValue();
            } catch (InvalidValue invalidValue) {
                throw new RuntimeException(invalidValue);
            }
        } else {
            customsInfo = new CustomsInfo(null, null, null, null);
        }

        // "Other" needs an explanation. Submit stays disabled until the description listener
        // re-enables it on the next edit.
        if (otherRadio.isSelected() && descriptionField.getValue().isEmpty()) {
            descriptionField.setErrorState(true);
            setSubmitButtonState(SubmitButton.STATE_DISABLED);
            return;
        }

        // Independent checks: if several radios reported selected, the last matching line would
        // win, and the documents button sets no category.
        if(presentRadio.isSelected()) categoryType = GIFT;
        if(saleOfGoodsRadio.isSelected()) categoryType = SALE_OF_GOODS;
        if(commercialExampleRadio.isSelected()) categoryType = COMMERCIAL_SAMPLE;
        if(returnCommodityRadio.isSelected()) categoryType = RETURNING_GOODS;
        if(otherRadio.isSelected()) categoryType = OTHER;
        // The explanation is captured here because the worker thread reads only fields, not views.
        description = descriptionField.getValue();

        new Thread(() -> {
            try {
                JSONObject sender = new JSONObject();
                sender.put("uuid", senderId);

                JSONObject receiver = new JSONObject();
                receiver.put("uuid", receiverId);

                JSONObject internationalData = new JSONObject();

                try {
                    // customsInfo is never null here, since both branches above assign it. Only
                    // non-null customs fields are sent, so absent values are omitted rather than
                    // sent as null.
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
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
                // Return period, tracking and the transport type below are fixed values for every
                // shipment built here.
                internationalData.put("daysForReturn", 30);
                internationalData.put("categoryType", categoryType);
                internationalData.put("tracked", true);

                // The explanation is attached before the fallback below, so it only ever carries
                // the user's own text.
                if(OTHER.equals(categoryType)) internationalData.put("explanation", description);

                // An empty or null description becomes a localized default, which is used only as
                // the parcel description.
                if ((description == null) || (description.isEmpty()))
                    description = getString(R.string.delivery_from_textview_lat);

                internationalData.put("transportType", "AVIA");

                // In edit mode the stored shipment JSON supplies the first parcel's existing
                // items, its uuid and the shipment uuid. Any later parcels in editInfo are not
                // read.
                JSONArray parcelItemsArray = null;
                if (isParcelEdit) {
                    JSONObject jsonObject = null;
                    jsonObject = new JSONObject(editInfo);
                    parcelItemsArray = jsonObject.getJSONArray("parcels").getJSONObject(0).getJSONArray("parcelItems");
                    parcelUuidForUpdate = jsonObject.getJSONArray("parcels").getJSONObject(0).getString("uuid");
                    shipmentUuidForUpdate = jsonObject.getString("uuid");
                }

                JSONArray parcelItems = new JSONArray();
                try {
                    final ArrayList<String> arraysUuid = new ArrayList<>();
                    // Enclosures that already have a uuid keep it when editing, so the server
                    // updates them in place; enclosures without one are sent as new items.
                    // Uppercasing with Locale.ROOT keeps country codes independent of the device
                    // language.
                    for (Bundle arg : enclosureList) {
                        JSONObject enclosureObject = new JSONObject();
                        final Enclosure e = new Enclosure(arg);
                        if (isParcelEdit && !e.uuid.isEmpty()) {
                            enclosureObject.put("uuid", e.uuid);
                            arraysUuid.add(e.uuid);
                        }
                        enclosureObject.put("latinName", e.title);
                        enclosureObject.put("weight", e.weight);
                        enclosureObject.put("value", e.cost);
                        enclosureObject.put("quantity", e.quantity);
                        enclosureObject.put("hsCode", e.hsCode);
                        enclosureObject.put("countryOfOrigin", e.countryOfOrigin.toUpperCase(Locale.ROOT));
                        parcelItems.put(enclosureObject);
                    }

                    // Existing items missing from the current enclosures are sent with deleted
                    // true. For example, if the server had items A and B and the user kept A and
                    // added C, the array holds A with its uuid, C without a uuid, and a deletion
                    // entry for B.
                    if (isParcelEdit) {
                        for (int i = 0; i < parcelItemsArray.length(); i++) {
                            if (!arraysUuid.contains(parcelItemsArray.getJSONObject(i).getString("uuid"))) {
                                JSONObject js = new JSONObject();
                                js.put("uuid", parcelItemsArray.getJSONObject(i).getString("uuid"));
                                js.put("deleted", true);
                                parcelItems.put(js);
                            }
                        }
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }

                JSONArray parcels = new JSONArray();
                JSONObject parcel1 = new JSONObject();
                if (isParcelEdit) {
                    parcel1.put("uuid", parcelUuidForUpdate);
                }
                parcel1.put("weight", parcelParameters.weightG);
                parcel1.put("length", parcelParameters.lengthCm);
                parcel1.put("height", parcelParameters.heightCm);
                parcel1.put("width", parcelParameters.widthCm);
                parcel1.put("description", description);
                // The key is omitted entirely when there are no items, rather than sent as an
                // empty array.
                if (parcelItems.length() != 0) {
                    parcel1.put("parcelItems", parcelItems);
                }
                parcels.put(parcel1);

                JSONObject jsonBody = new JSONObject();
                jsonBody.put("sender", sender);
                jsonBody.put("recipient", receiver);
                jsonBody.put("packageType", packageType.apiName);

                jsonBody.put("bulky", parcelParameters.isBulky());

                jsonBody.put("international", true);

                jsonBody.put("parcels", parcels);
                jsonBody.put("internationalData", internationalData);
                jsonBody.put("senderAddressId", addressFrom.id);
                try {
                    String url = null;
                    String token = null;
                    JSONObject result = null;
                    // A new shipment is created with POST. An edit is sent with PUT to the
                    // shipment's uuid path. Both requests carry the same token query parameter and
                    // Authorization header.
                    if (!isParcelEdit) {
                        token = Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq");
                        url = "https://www.post-api.example/ecom/0.0.1/shipments?token=" + token;
                        result = Streams.getJsonObject(url, parent, Streams.MODE_NO_CACHE, "POST", jsonBody.toString().getBytes(), new String[]{"Content-Type", "application/json", "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});
                    } else {
                        token = Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq");
                        url = "https://www.post-api.example/ecom/0.0.1/shipments/" + shipmentUuidForUpdate + "?token=" + token;
                        result = Streams.getJsonObject(url, parent, Streams.MODE_NO_CACHE, "PUT", jsonBody.toString().getBytes(), new String[]{"Content-Type", "application/json", "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});
                    }
                    // Both fields are required: a missing one makes getString throw JSONException,
                    // which the outer catch reports.
                    final String barcode = result.getString("barcode");
                    final String uuid = result.getString("uuid");

                    Date deliveryDate = null;
                    // The delivery date is optional and stays null when the response lacks it.
                    if(result.has("deliveryDate")){
                        deliveryDate=DateUtil.INSTANCE.string2Date(result.getString("deliveryDate"));
                    }
                    // Records the shipment locally with a localized prefix plus the country name,
                    // the current time as creation time and the optional delivery date.
                    new Shipment.MyShipment(barcode, uuid, true, true, getString(R.string.delivery_from_textview) + country.name, "", Calendar.getInstance().getTime(),deliveryDate).save(parent);

                    // check user state

                    final String userId = Profile.getUserId(parent);

                    // Any non-null user id marks the shipment as payable online.
                    if (userId != null)
                        paidByCardOnline = true;

                    runOnUiThread(() -> {
                        setSubmitButtonState(SubmitButton.STATE_ENABLED);
                        parent.hidePopup();
                        ThisApp.logEvent(parent, "ОВ_за_кордон_PRIME_9");

                        // Routing: with no user id (null or empty) the activity gets
                        // onSendSuccess. A logged-in user with no listener goes to the activity's
                        // onGroupeSelector. With a listener, new shipments go to it and edits
                        // still go to onSendSuccess. The "Ukraine-" route label appends country's
                        // toString.
                        if (TextUtils.isEmpty(userId)) {
                            parent.onSendSuccess(barcode, uuid, "Ukraine-"+country, true, packageType, false, isParcelEdit);
                        } else if(listener==null) {
                            parent.onGroupeSelector(barcode, uuid,"Ukraine-"+country, "INTERNATIONAL", packageType.toString(), paidByCardOnline, isParcelEdit);
                        } else {
                            if (!isParcelEdit)
                                listener.onGroupeSelector(barcode, uuid, "Ukraine-" + country, "INTERNATIONAL", packageType.toString(), paidByCardOnline, isParcelEdit);
                            else
                                parent.onSendSuccess( barcode, uuid,"Ukraine-"+country, true, packageType, false, isParcelEdit);
                        }

                        // The shared to-pay list is reset to hold only this barcode.
                        ShipInFolderAdapter.Companion.getToPayBarcodesList().clear();
                        ShipInFolderAdapter.Companion.getToPayBarcodesList().add(barcode);
                    });
                } catch (HttpException| UnknownHostException ex) {
                    parent.handleExErrors(ex);
                    parent.runOnUiThread(()->setSubmitButtonState(SubmitButton.STATE_ENABLED));
                }
            } catch (JSONException | IOException ex) {
                parent.handleExErrors(ex);
            }finally {
                parent.runOnUiThread(()->setSubmitButtonState(SubmitButton.STATE_ENABLED));
            }
        }).start();
    }

    /**
     * Parses the stored shipment JSON with Gson and preselects the saved category. The matching
     * button is listed first in the group, and the explanation is shown only for "other". Category
     * values not compared here create no group. A null category or any parse failure is caught
     * below, leaving the form unfilled.
     */
    private void fillTheFieldsWhenParcelEdit() {
        Gson gson = new Gson();
        try {
            EditShipmentAbroadData data = gson.fromJson(editInfo, EditShipmentAbroadData.class);
            String category = data.getInternationalData().getCategoryType();

            if (category.equals(GIFT)) {
                new ExactlyOneSelectableGroup(new RadioButtonWithLabel[]{
                        presentRadio, saleOfGoodsRadio, commercialExampleRadio, returnCommodityRadio, documentsRadio, otherRadio
                });
                descriptionField.setVisibility(View.GONE);
                descriptionField.setText("");
            } else if (category.equals(COMMERCIAL_SAMPLE)) {
                new ExactlyOneSelectableGroup(new RadioButtonWithLabel[]{
                        commercialExampleRadio, presentRadio, saleOfGoodsRadio, returnCommodityRadio, documentsRadio, otherRadio
                });
                descriptionField.setVisibility(View.GONE);
                descriptionField.setText("");
            } else if (category.equals(RETURNING_GOODS)) {
                new ExactlyOneSelectableGroup(new RadioButtonWithLabel[]{
                        returnCommodityRadio, presentRadio, saleOfGoodsRadio, commercialExampleRadio, documentsRadio, otherRadio
                });
                descriptionField.setVisibility(View.GONE);
                descriptionField.setText("");
            } else if (category.equals(OTHER)) {
                new ExactlyOneSelectableGroup(new RadioButtonWithLabel[]{
                        otherRadio, presentRadio, saleOfGoodsRadio, commercialExampleRadio, returnCommodityRadio, documentsRadio
                });
                descriptionField.setVisibility(View.VISIBLE);
                descriptionField.setText(data.getInternationalData().getExplanation());
            }

            String licenceNumber = data.getInternationalData().getLicenceNumber();
            String certificateNumber = data.getInternationalData().getCertificateNumber();
            String invoiceNumber = data.getInternationalData().getInvoiceNumber();
            String additionalInfoForCustoms = data.getInternationalData().getAdditionalInfoForCustoms();

            // The customs controller is installed only when at least one customs value exists. It
            // is built with the current selectedRadio and then given the saved values.
            if (!(licenceNumber == null && certificateNumber == null && invoiceNumber == null && additionalInfoForCustoms == null)) {
                final CustomsInfo customsInfo = new CustomsInfo(licenceNumber, certificateNumber, invoiceNumber, additionalInfoForCustoms);
                setContentLayout(new CommercialInformationControllerSubmit(profileType, selectedRadio));
                layoutController.setValue(customsInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Bundle saveState() {
        Bundle savedState = new Bundle();
        savedState.putByte("selectedRadio", selectedRadio);
        savedState.putByte("profileType", profileType.toId());
        savedState.putString("description", descriptionField.getValue());

        // The customs bundle is kept only when a licence, certificate or invoice number is set;
        // additional info alone is not saved.
        if (customsInfo.licenceNumber != null || customsInfo.certificateNumber != null || customsInfo.invoiceNumber != null) {
            savedState.putBundle("customsInfo", customsInfo.toBundle());
        }
        return savedState;
    }

    @Override
    public void restoreFromState(Bundle savedState) {
        final ProfileType savedProfileType = ProfileType.fromId(savedState.getByte("profileType"));
        byte selectedRadioId = savedState.getByte("selectedRadio");
        if (selectedRadioId == PRESENT_RADIO_BUTTON) {
            presentRadio.setSelected(true);
        } else if (selectedRadioId == SALE_OF_GOODS_RADIO_BUTTON) {
            saleOfGoodsRadio.setSelected(true);
        } else if (selectedRadioId == COMMERCIAL_EXAMPLE_RADIO_BUTTON) {
            commercialExampleRadio.setSelected(true);
        } else if (selectedRadioId == RETURN_COMMODITY_RADIO_BUTTON) {
            returnCommodityRadio.setSelected(true);
        } else if (selectedRadioId == OTHER_RADIO_BUTTON) {
            otherRadio.setSelected(true);
            descriptionField.setText(savedState.getString("description"));
        }

        // The saved profile type and category id rebuild the customs controller. The key is
        // removed afterwards, so a second restore from the same Bundle does not reinstall it.
        if (savedState.containsKey("customsInfo")) {
            final CustomsInfo customsInfo = new CustomsInfo(savedState.getBundle("customsInfo"));
            setContentLayout(new CommercialInformationControllerSubmit(savedProfileType, selectedRadioId));
            layoutController.setValue(customsInfo);
            savedState.remove("customsInfo");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (DeliveryMethodAndProcessingFragment.OnGroupeListener) context;
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        listener = (DeliveryMethodAndProcessingFragment.OnGroupeListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
