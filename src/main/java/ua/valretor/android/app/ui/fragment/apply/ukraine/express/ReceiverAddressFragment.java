/*
 * Collects the receiver's address for a Ukrainian shipment and registers the receiver before the
 * flow moves on. The constructor writes all values into the arguments Bundle, and
 * createContentView reads them back. The user then picks between a five-digit post code, checked
 * by a lookup on a background thread, and a full street address. In edit mode, the choice and the
 * address are first filled in from the JSON in editInfo. On submit, a background thread posts the
 * address, then posts the client record carrying the returned address id, and on success opens
 * OnReceiveFailedFragment with the client uuid and every carried-forward value. Background results
 * reach the views only through runOnUiThread, and the ShowDialogMapFragment dialog appears when
 * maxSize exceeds the controller limit and the office type is "ПВ".
 */
package ua.valretor.android.app.ui.fragment.apply.ukraine.express;

import android.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Streams;
import android.view.ExactlyOneSelectableGroup;
import android.view.LayoutInflater;
import android.view.Selectable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import throwables.HttpException;
import throwables.InvalidValue;

import timber.log.Timber;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.Address;
import ua.valretor.android.app.model.City;
import ua.valretor.android.app.model.ClientInfo;
import ua.valretor.android.app.model.District;
import ua.valretor.android.app.model.PersonalInfo;
import ua.valretor.android.app.model.PostCode;
import ua.valretor.android.app.model.ProfileType;
import ua.valretor.android.app.model.ReceiverUkraineCompanyPersonalInfo;
import ua.valretor.android.app.model.Region;
import ua.valretor.android.app.model.Street;
import ua.valretor.android.app.model.UkraineTariffType;
import ua.valretor.android.app.model.editShipment.ukraine.document.EditShipmentDocumentData;
import ua.valretor.android.app.model.editShipment.ukraine.parcel.Addresses;
import ua.valretor.android.app.model.editShipment.ukraine.parcel.EditShipmentParcelData;
import ua.valretor.android.app.ui.activity.apply.ApplyActivity;
import ua.valretor.android.app.ui.activity.postcode.PostCodeActivity;
import ua.valretor.android.app.ui.controller.apply.ukraine.express.ExpressLayoutController;
import ua.valretor.android.app.ui.fragment.apply.ApplyProgressFragment;
import ua.valretor.android.app.ui.layout.AddressInputLayout;
import ua.valretor.android.app.ui.view.EditText;
import ua.valretor.android.app.ui.view.RadioButtonWithLabel;
import ua.valretor.android.app.ui.view.SubmitButton;
import ua.valretor.android.app.util.Simplicity;

public class ReceiverAddressFragment extends ApplyProgressFragment {

    /**
     * Bundle keys shared by the constructor, which writes them, and createContentView, which reads
     * them back; a key renamed in only one place makes the value read as its default.
     */
    private static final String ARG_IS_PARCEL_EDIT = "isParcelEdit";
    private static final String ARG_EDIT_INFO = "editInfo";
    private static final String ARG_PROFILE_TYPE = "profileType";
    private static final String ARG_WEIGHT = "weight";
    private static final String ARG_MAX_SIZE = "maxSize";
    private static final String ARG_HEIGHT = "height";
    private static final String ARG_WIDTH = "width";
    private static final String ARG_FROM = "from";
    private static final String ARG_SENDER_ID = "senderId";

    private static final String ARG_TO_POST_CODE = "ARG_TO_POST_CODE";
    private static final String ARG_TO_CITY = "ARG_TO_CITY";
    private static final String ARG_TAKE_WITH_COURIER = "ARG_TAKE_WITH_COURIER";
    private static final String ARG_DELIVERY_WITH_COURIER = "ARG_DELIVERY_WITH_COURIER";
    private static final String ARG_SMS = "ARG_SMS";
    private static final String ARG_TARIFF_TYPE = "ARG_TARIFF_TYPE";

    /**
     * The Bundle holds the key that matches clientInfo's runtime type, company or person;
     * createContentView checks the personal key first.
     */
    private static final String ARG_RECEIVER_PERSONAL_INFO = "receiverPersonalInfo";
    private static final String ARG_COMPANY_INFO = "ARG_COMPANY_INFO";

    /**
     * Ties the PostCodeActivity result back to onActivityResult, which acts only on this code.
     */
    private static final int requestCode = 10001;

    /**
     * False until a submit succeeds; it is then taken from the clients response, written on the
     * background thread, and handed to OnReceiveFailedFragment.
     */
    private boolean checkOnDeliveryAllowed = false;
    private AddressInputLayout addressInputLayout;
    private boolean takeWithCourier;
    private boolean deliverWithCourier;
    private boolean sms;

    private LinearLayout indexInputLayout;
    /**
     * Must exist before createContentView attaches its value listener; it is built either by
     * switchPostcodeAddressInputs in edit mode or directly in createContentView.
     */
    private ExactlyOneSelectableGroup<Selectable> deliveryGroup;
    private Address from;
    private RadioButtonWithLabel byPostCodeRadioButton;
    private RadioButtonWithLabel byAddressRadioButton;
    private ClientInfo clientInfo;
    /**
     * Set only on the UI thread after a lookup for the current field text succeeds, and it is the
     * code that submit sends for W2W; toPostCode is the prefill taken from the arguments or the
     * edit data.
     */
    private String postCode;
    private EditText postcodeField;
    private TextView findPostNumber;
    /**
     * Compared with ExpressLayoutController.MAX_ALOUD_HEIGHT_WIDTH to decide whether office type
     * "ПВ" blocks W2W delivery; height, weight and width are only passed on.
     */
    private int maxSize;
    private int height;
    private int weight;
    private int width;
    private boolean isParcelEdit;
    private String editInfo;
    /**
     * Pieces of the stored receiver address used in W2D edit mode; the background street lookup
     * turns them back into an Address for the address layout.
     */
    private String toAddressId, toStreet, toHouseNumber, toApartmentNumber;
    /**
     * "W2W" goes with the post-code input and "W2D" with the address input; the radio listener and
     * switchPostcodeAddressInputs both update it.
     */
    private String deliveryType = "W2W";
    /**
     * Office type from the first address of the latest successful post code lookup; null until one
     * finishes.
     */
    private String typeShort;
    /** Set when the back stack hands this screen its saved input; the edit's stored address must not overwrite it. */
    private boolean restored;
    /**
     * Compared with the UkraineTariffType api names to choose which analytics event to log; a
     * value matching none of them logs nothing.
     */
    private String tariffType;
    private String senderId;
    private String toPostCode;
    private City toCity;
    private ProfileType profileType;

    public ReceiverAddressFragment() {
    }

    /**
     * Every value goes into the arguments Bundle rather than into fields, so a recreated instance
     * built with the no-argument constructor can read them back. profileType and from must be
     * non-null, since toId and toBundle are called on them.
     */
    public ReceiverAddressFragment(boolean isParcelEdit, String editInfo, ProfileType profileType, int weight, int maxSize, int height, int width,
                                   Address from, String senderId, ClientInfo clientInfo, String postCode,
                                   City toCity, boolean takeWithCourier, boolean deliverWithCourier,
                                   boolean sms, String tariffType) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_PARCEL_EDIT, isParcelEdit);
        args.putString(ARG_EDIT_INFO, editInfo);
        args.putByte(ARG_PROFILE_TYPE, profileType.toId());
        args.putInt(ARG_WEIGHT, weight);
        args.putInt(ARG_MAX_SIZE, maxSize);
        args.putInt(ARG_HEIGHT, height);
        args.putInt(ARG_WIDTH, width);
        args.putBundle(ARG_FROM, from.toBundle());
        args.putString(ARG_SENDER_ID, senderId);
        args.putString(ARG_TO_POST_CODE, postCode);
        args.putBundle(ARG_TO_CITY, City.toBundle(toCity));
        args.putBoolean(ARG_TAKE_WITH_COURIER, takeWithCourier);
        args.putBoolean(ARG_DELIVERY_WITH_COURIER, deliverWithCourier);
        args.putBoolean(ARG_SMS, sms);
        args.putString(ARG_TARIFF_TYPE, tariffType);
        // For a company or personal clientInfo, exactly one cast matches; the other throws
        // ClassCastException, which is ignored, so only the matching key is written.
        try {
            args.putBundle(ARG_COMPANY_INFO, ((ReceiverUkraineCompanyPersonalInfo) clientInfo).toBundle());
        } catch (ClassCastException e) {
        }

        try {
            args.putBundle(ARG_RECEIVER_PERSONAL_INFO, ((PersonalInfo) clientInfo).toBundle());
        } catch (ClassCastException e) {
        }

        setArguments(args);
    }

    @Override
    protected float getProgressFraction() {
        // This step's fraction of the apply flow's progress, three quarters.
        return .75f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // The fields are rebuilt from the arguments on every view creation, so values changed on
        // an earlier view are reset here.
        Bundle arg = getArguments();
        isParcelEdit = arg.getBoolean(ARG_IS_PARCEL_EDIT);
        editInfo = arg.getString(ARG_EDIT_INFO);
        profileType = ProfileType.fromId(arg.getByte(ARG_PROFILE_TYPE));
        weight = arg.getInt(ARG_WEIGHT);
        maxSize = arg.getInt(ARG_MAX_SIZE);
        height = arg.getInt(ARG_HEIGHT);
        width = arg.getInt(ARG_WIDTH);
        from = new Address(arg.getBundle(ARG_FROM));
        senderId = arg.getString(ARG_SENDER_ID);
        toPostCode = arg.getString(ARG_TO_POST_CODE);
        toCity = City.fromBundle(arg.getBundle(ARG_TO_CITY));
        takeWithCourier = arg.getBoolean(ARG_TAKE_WITH_COURIER);
        sms = arg.getBoolean(ARG_SMS);
        deliverWithCourier = arg.getBoolean(ARG_DELIVERY_WITH_COURIER);
        tariffType = arg.getString(ARG_TARIFF_TYPE, "");

        // Personal info wins if both keys exist; with neither key, clientInfo keeps its current
        // value, which is null on a new instance.
        if (arg.containsKey(ARG_RECEIVER_PERSONAL_INFO)) {
            clientInfo = new PersonalInfo(arg.getBundle(ARG_RECEIVER_PERSONAL_INFO));
        } else if (arg.containsKey(ARG_COMPANY_INFO)) {
            clientInfo = new ReceiverUkraineCompanyPersonalInfo(arg.getBundle(ARG_COMPANY_INFO));
        }

        Activity activity = getParentActivity();

        View content = inflater.inflate(R.layout.fragment_apply_receiver_address, container, false);
        byPostCodeRadioButton = content.findViewById(R.id.index_radiobutton);
        byPostCodeRadioButton.setLabelText(R.string.txt_delivery_type_by_postCode);
        byAddressRadioButton = content.findViewById(R.id.address_radiobutton);
        byAddressRadioButton.setLabelText(R.string.txt_delivery_type_by_address);

        indexInputLayout = content.findViewById(R.id.llByIndex);
        addressInputLayout = content.findViewById(R.id.address_input_layout);
        postcodeField = indexInputLayout.findViewById(R.id.postcode_field);

        // In edit mode deliveryGroup is normally created inside fillTheFieldsWhenParcelEdit. The
        // listener below is attached to it, so it has to exist by then.
        if (isParcelEdit) {
            fillTheFieldsWhenParcelEdit(activity);
            // Needed when the edit data had a delivery type other than W2W or W2D, or failed in
            // the parcel branch before switchPostcodeAddressInputs ran; in both cases
            // deliveryGroup is still null here.
            if (deliveryGroup == null)
                deliveryGroup = new ExactlyOneSelectableGroup<>(byPostCodeRadioButton, byAddressRadioButton);
        } else {
            deliveryGroup = new ExactlyOneSelectableGroup<>(byPostCodeRadioButton, byAddressRadioButton);
        }

        // Selecting a button swaps which input is visible, records the delivery type and courier
        // flag, and logs the tariff's _5_1 or _5_2 event.
        deliveryGroup.addValueChangedListener(newValue -> {
            if (newValue == byPostCodeRadioButton) {
                deliveryType = "W2W";
                addressInputLayout.setVisibility(View.GONE);
                indexInputLayout.setVisibility(View.VISIBLE);
                if (UkraineTariffType.EXPRESS.apiName.equals(tariffType)) {
                    ThisApp.logEvent(activity, "Ов_укр_Ек_5_1");
                } else if (UkraineTariffType.STANDARD.apiName.equals(tariffType)) {
                    ThisApp.logEvent(activity, "Ов_укр_Ст_5_1");
                }else if (UkraineTariffType.DOCUMENT.apiName.equals(tariffType)) {
                    ThisApp.logEvent(activity, "Ов_укр_Док_5_1");
                }
                deliverWithCourier = false;
            } else {
                deliveryType = "W2D";
                indexInputLayout.setVisibility(View.GONE);
                addressInputLayout.setVisibility(View.VISIBLE);
                if (UkraineTariffType.EXPRESS.apiName.equals(tariffType)) {
                    ThisApp.logEvent(activity, "Ов_укр_Ек_5_2");
                } else if (UkraineTariffType.STANDARD.apiName.equals(tariffType)) {
                    ThisApp.logEvent(activity, "Ов_укр_Ст_5_2");
                }else if (UkraineTariffType.DOCUMENT.apiName.equals(tariffType)) {
                    ThisApp.logEvent(activity, "Ов_укр_Док_5_2");
                }
                deliverWithCourier = true;
            }
        });

        // Any edit clears the error state. A lookup starts only when the text is exactly five
        // characters long, so typing "01001" key by key queries once, on the last key, and a sixth
        // character queries nothing.
        postcodeField.addValueChangedListener(value -> {
            postcodeField.setErrorState(false);
            if (value.length() == 5) {
                // The thread changes this state only on success or on failure; an empty result or
                // a stale text leaves it as set here.
                setSubmitButtonState(SubmitButton.STATE_WAITING);
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // The call runs off the UI thread. value is the text captured when the
                            // thread started, and it is compared again with the live field so that
                            // a late reply for an older code is dropped.
                            final Address[] addresses = PostCode.findAddressesByPostCode(activity, value);
                            if (!postcodeField.getValue().equals(value)) {
                                // Field value has changed while the request was going.
                                return;
                            }
                            // With no matching address nothing changes, and postCode keeps its
                            // previous value.
                            if (addresses.length == 0) {
                                return;
                            }

                            Region region = addresses[0].street.city.district.region;
                            District district = addresses[0].street.city.district;
                            City city = addresses[0].street.city;
                            Street street = addresses[0].street;

                            for (int n = 1; n < addresses.length; n++) {
                                Address address = addresses[n];
                                if (street != null && !address.street.equals(street)) {
                                    street = null;
                                }
                                if (city != null && !address.street.city.equals(city)) {
                                    city = null;
                                }
                                if (district != null && !address.street.city.district.equals(district)) {
                                    district = null;
                                }
                                if (region != null && !address.street.city.district.region.equals(region)) {
                                    region = null;
                                }
                            }

                            activity.runOnUiThread(() -> {
                                // Checked again here, as the text may have changed since.
                                if (!postcodeField.getValue().equals(value)) return;
                                // postCode changes only here, so submit sends the last code
                                // confirmed by a lookup and never the raw field text.
                                postCode = value;
                                typeShort = addresses[0].street.typeShort;

                                // Example: with maxSize above the limit, W2W selected and the
                                // first address's typeShort equal to "ПВ", the dialog opens; the
                                // button is still enabled afterwards, and implementSubmit repeats
                                // this check and stops.
                                if (maxSize > ExpressLayoutController.MAX_ALOUD_HEIGHT_WIDTH
                                        && deliveryType.equals("W2W")) {
                                    if (typeShort.equals("ПВ")) {
                                        showDialog(activity);
                                    }
                                }
                                setSubmitButtonState(SubmitButton.STATE_ENABLED);
                            });
                        } catch (IOException | JSONException | HttpException e) {
                            Timber.e(e);
                            activity.runOnUiThread(() -> {
                                // A failed lookup marks the field through post, which queues the
                                // change on the view's message queue, and disables submit.
                                postcodeField.post(() -> postcodeField.setErrorState(true));
                                setSubmitButtonState(SubmitButton.STATE_DISABLED);
                            });
                        }
                    }
                }.start();
            }
        });

        // A carried post code goes into both inputs; otherwise a carried city goes into the
        // address layout only. In edit mode, toPostCode may already have been replaced with the
        // edit data's code.
        if (toPostCode != null) {
            addressInputLayout.setPostCode(toPostCode);
            postcodeField.setText(toPostCode);
        } else if (toCity != null) {
            addressInputLayout.setCity(toCity);
        }

        // The submit state follows the address layout's validity each time its error state
        // changes.
        addressInputLayout.addErrorStateChangedListener(hasError -> {
            setSubmitButtonState(hasError ? SubmitButton.STATE_DISABLED : SubmitButton.STATE_ENABLED);
        });

        findPostNumber = content.findViewById(R.id.btnFindPostNumber);
        // The picked code comes back through onActivityResult under requestCode.
        findPostNumber.setOnClickListener(v -> {
            ThisApp.logEvent(getContext(), "Знайти індекс");
            startActivityForResult(new Intent(getContext(), PostCodeActivity.class), requestCode);
        });

        // On opening, the same per-tariff _5_1 event as for the post-code choice is logged.
        activity.hideKeyboard();
        if (UkraineTariffType.EXPRESS.apiName.equals(tariffType)) {
            ThisApp.logEvent(activity, "Ов_укр_Ек_5_1");
        } else if (UkraineTariffType.STANDARD.apiName.equals(tariffType)) {
            ThisApp.logEvent(activity, "Ов_укр_Ст_5_1");
        }else if (UkraineTariffType.DOCUMENT.apiName.equals(tariffType)) {
            ThisApp.logEvent(activity, "Ов_укр_Док_5_1");
        }

        return content;
    }

    /**
     * Parses editInfo first as parcel edit data and, on JsonSyntaxException, as document edit
     * data; both branches do the same work with their own model classes. Each switches the inputs
     * to the stored delivery type, finds the recipient address whose id equals the recipient's
     * addressId, and takes its post code. For W2D it also rebuilds the stored street into an
     * Address on a background thread. It must run after the views are looked up, because
     * switchPostcodeAddressInputs changes their visibility.
     */
    private void fillTheFieldsWhenParcelEdit(Activity activity) {
        Gson g = new Gson();
        try {
            EditShipmentParcelData editData = g.fromJson(editInfo, EditShipmentParcelData.class);
            String deliveryType = editData.getDeliveryType();
            ArrayList<Addresses> addresses = editData.getRecipient().getAddresses();
            String addressId = editData.getRecipient().getAddressId();
            // Runs before the courier flag and address are set; an unrecognised type leaves
            // deliveryGroup null for createContentView to create.
            switchPostcodeAddressInputs(deliveryType);
            if (deliveryType.equals("W2W")) {
                deliverWithCourier = false;

                // Linear search; if no id matches, toPostCode keeps the value read from the
                // arguments.
                for (int i = 0; i < addresses.size(); i++) {
                    if (addressId.equals(addresses.get(i).getAddressId())) {
                        toPostCode = addresses.get(i).getAddress().getPostcode();
                        // Same size rule as the lookup callback, but this path can run before any
                        // lookup has set typeShort.
                        if (maxSize > ExpressLayoutController.MAX_ALOUD_HEIGHT_WIDTH) {
                            // typeShort is only set by the post code field's lookup, so while it
                            // is null the office type is fetched in the background by post code.
                            if (typeShort != null) {
                                if (typeShort.equals("ПВ"))
                                    showDialog(activity);
                            } else {
                                showDialogForMobileOffice(activity, toPostCode);
                            }
                        }
                        break;
                    }
                }
            } else if (deliveryType.equals("W2D")) {
                deliverWithCourier = true;
                for (int i = 0; i < addresses.size(); i++) {
                    if (addressId.equals(addresses.get(i).getAddressId())) {
                        toAddressId = addresses.get(i).getAddressId();
                        toPostCode = addresses.get(i).getAddress().getPostcode();
                        toStreet = addresses.get(i).getAddress().getStreet();
                        toHouseNumber = addresses.get(i).getAddress().getHouseNumber();
                        toApartmentNumber = addresses.get(i).getAddress().getApartmentNumber();

                        // The lookup runs on its own thread, and the address found is set on the
                        // UI thread when it arrives, unless the user's input came back from the
                        // back stack first. Any failure is only printed, and the
                        // address layout is then left unfilled.
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // An empty ad array throws at the next line and is caught
                                    // below like any other failure. The region, district and city
                                    // are looked up again by the names of the first post code
                                    // match and then narrow the street search.
                                    Address[] ad = PostCode.findAddressesByPostCode(activity, toPostCode);
                                    Region region = Region.getRegionByName(activity, ad[0].street.city.district.region.nameUa);
                                    District district = District.getDistrictByName(activity, region, ad[0].street.city.district.nameUa);
                                    City city = City.getCityByName(activity, region, district, ad[0].street.city.nameUa);
                                    // Example: stored street "Main Street" searches with "Main"
                                    // and keeps the first result whose nameUa equals "main street"
                                    // ignoring case; with no match, the address layout stays
                                    // unfilled.
                                    Street[] streets = Street.getStreets(activity, region, district, city, toStreet.split(" ")[0]);
                                    for(int k = 0; k < streets.length; k++){
                                        if(toStreet.equalsIgnoreCase(streets[k].nameUa)){
                                            // A non-numeric toAddressId makes Long.parseLong
                                            // throw, which ends in the catch below.
                                            Address value = new Address(Long.parseLong(toAddressId),
                                                    toPostCode, streets[k], toHouseNumber, toApartmentNumber, null, null);
                                            activity.runOnUiThread(() -> { if (!restored) addressInputLayout.setValue(value); });
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        thread.start();
                        break;
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            // Reached when editInfo does not fit the parcel model. An exception thrown by this
            // fallback is outside the try block, so it is not handled by the catch below and goes
            // up to createContentView.
            EditShipmentDocumentData editDataDoc = g.fromJson(editInfo, EditShipmentDocumentData.class);
            String deliveryType = editDataDoc.getDeliveryType();
            ArrayList<ua.valretor.android.app.model.editShipment.ukraine.document.Addresses> addresses = editDataDoc.getRecipient().getAddresses();
            String addressId = editDataDoc.getRecipient().getAddressId();
            switchPostcodeAddressInputs(deliveryType);
            // Mirrors the parcel W2W branch with the document model's classes.
            if (deliveryType.equals("W2W")) {
                deliverWithCourier = false;

                for (int i = 0; i < addresses.size(); i++) {
                    if (addressId.equals(addresses.get(i).getAddressId())) {
                        toPostCode = addresses.get(i).getAddress().getPostcode();
                        if (maxSize > ExpressLayoutController.MAX_ALOUD_HEIGHT_WIDTH) {
                            if (typeShort != null) {
                                if (typeShort.equals("ПВ"))
                                    showDialog(activity);
                            } else {
                                showDialogForMobileOffice(activity, toPostCode);
                            }
                        }
                        break;
                    }
                }
            } else if (deliveryType.equals("W2D")) {
                // Mirrors the parcel W2D branch, including the restored check before the address
                // is set.
                deliverWithCourier = true;
                for (int i = 0; i < addresses.size(); i++) {
                    if (addressId.equals(addresses.get(i).getAddressId())) {
                        toAddressId = addresses.get(i).getAddressId();
                        toPostCode = addresses.get(i).getAddress().getPostcode();
                        toStreet = addresses.get(i).getAddress().getStreet();
                        toHouseNumber = addresses.get(i).getAddress().getHouseNumber();
                        toApartmentNumber = addresses.get(i).getAddress().getApartmentNumber();

                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Address[] ad = PostCode.findAddressesByPostCode(activity, toPostCode);
                                    Region region = Region.getRegionByName(activity, ad[0].street.city.district.region.nameUa);
                                    District district = District.getDistrictByName(activity, region, ad[0].street.city.district.nameUa);
                                    City city = City.getCityByName(activity, region, district, ad[0].street.city.nameUa);
                                    Street[] streets = Street.getStreets(activity, region, district, city, toStreet.split(" ")[0]);
                                    for(int k = 0; k < streets.length; k++){
                                        if(toStreet.equalsIgnoreCase(streets[k].nameUa)){
                                            Address value = new Address(Long.parseLong(toAddressId),
                                                    toPostCode, streets[k], toHouseNumber, toApartmentNumber, null, null);
                                            activity.runOnUiThread(() -> { if (!restored) addressInputLayout.setValue(value); });
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        thread.start();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any other failure in the parcel branch is only printed, and the fields set before it
            // keep their values.
            e.printStackTrace();
        }
    }

    /**
     * Records the delivery type, builds a new deliveryGroup and shows the matching input. The
     * buttons are passed post-code first for W2W and address first for W2D; any other value
     * changes nothing.
     */
    private void switchPostcodeAddressInputs(String deliveryType) {
        if (deliveryType.equals("W2W")) {
            this.deliveryType = deliveryType;
            deliveryGroup = new ExactlyOneSelectableGroup<>(byPostCodeRadioButton, byAddressRadioButton);
            addressInputLayout.setVisibility(View.GONE);
            indexInputLayout.setVisibility(View.VISIBLE);
        } else if (deliveryType.equals("W2D")) {
            this.deliveryType = deliveryType;
            deliveryGroup = new ExactlyOneSelectableGroup<>(byAddressRadioButton, byPostCodeRadioButton);
            indexInputLayout.setVisibility(View.GONE);
            addressInputLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void implementSubmit() {
        // Blocks W2W delivery of an oversized item to an office of type "ПВ" by showing the dialog
        // again. Otherwise it reads the address and registers the receiver in two requests on a
        // background thread: the address POST returns the id that the client POST then carries as
        // addressId.
        ApplyActivity activity = (ApplyActivity) getParentActivity();
        try {
            if (maxSize > ExpressLayoutController.MAX_ALOUD_HEIGHT_WIDTH) {
                // The "ПВ".equals form lets a null typeShort, meaning no lookup has finished, pass
                // this check.
                if (deliveryType.equals("W2W"))
                    if ("ПВ".equals(typeShort)) {
                        showDialog(activity);
                        return;
                    }
            }
            // With the address button selected, the layout's value is used; otherwise an Address
            // carrying only postCode, with every other part null.
            Address address = null;
            if (deliveryGroup.getSelected() == byAddressRadioButton)
                address = addressInputLayout.getValue();
            else address = new Address(null, postCode, null, null, null, null, null);

            setSubmitButtonState(SubmitButton.STATE_WAITING);

            // Copied to an effectively final local so the anonymous thread can capture it.
            Address finalAddress = address;
            new Thread() {
                @Override
                public void run() {
                    try {
                        JSONObject addressObject = new JSONObject();
                        // Full address fields are sent only for the address option; the post-code
                        // option sends just the postcode.
                        if (deliveryGroup.getSelected() == byAddressRadioButton && finalAddress != null) {
                            addressObject.put("postcode", finalAddress.postCode);
                            addressObject.put("country", "UA");
                            addressObject.put("region", finalAddress.street.city.district.region.nameUa);
                            addressObject.put("district", finalAddress.street.city.district.nameUa);
                            addressObject.put("city", finalAddress.street.city.nameUa);
                            addressObject.put("street", finalAddress.street.nameUa);
                            addressObject.put("houseNumber", finalAddress.house);
                            addressObject.put("apartmentNumber", finalAddress.apt);
                        } else
                            addressObject.put("postcode", postCode);
                        int addressId = Streams.getJsonObject("https://www.valretor.ua/ecom/0.0.1/addresses", activity, Streams.MODE_NO_CACHE,
                                "POST", addressObject.toString().getBytes(),
                                new String[]{"Content-Type", "application/json",
                                "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")}
                        ).getInt("id");

                        // Filled by whichever block's cast matches clientInfo; for a company or
                        // personal receiver, the other cast throws ClassCastException, which is
                        // swallowed, so that block adds nothing.
                        JSONObject clientObject = new JSONObject();
                        try {
                            ReceiverUkraineCompanyPersonalInfo companyObject = (ReceiverUkraineCompanyPersonalInfo) clientInfo;
                            clientObject.put("name", companyObject.companyName);
                            clientObject.put("type", ProfileType.COMPANY.toApiCode());
                            clientObject.put("edrpou", "00000000");
                            clientObject.put("phoneNumber", companyObject.phone);
                            clientObject.put("addressId", addressId);
                            clientObject.put("name", companyObject.companyName);

                            try {
                                Timber.d("CHECK_PHONE_NUMBER run: %s", companyObject.phone);
                                clientObject.put("contactPersonName",
                                        companyObject.contactPersonPib.surname + " " +
                                                companyObject.contactPersonPib.firstName + " " +
                                                companyObject.contactPersonPib.patronymic);
                            } catch (ClassCastException e1) {
                            }
                        } catch (ClassCastException e) {
                        }

                        try {
                            PersonalInfo personalObject = (PersonalInfo) clientInfo;
                            clientObject.put("type", ProfileType.INDIVIDUAL.toApiCode());
                            // The personal "name" is built first name, patronymic, surname, while
                            // the company contact name above is surname, first name, patronymic.
                            clientObject.put("name", personalObject.pib.firstName + " " + personalObject.pib.patronymic + " " + personalObject.pib.surname);
                            clientObject.put("firstName", personalObject.pib.firstName);
                            clientObject.put("middleName", personalObject.pib.patronymic);
                            clientObject.put("lastName", personalObject.pib.surname);
                            clientObject.put("phoneNumber", personalObject.phone);
                            clientObject.put("addressId", addressId);
                        } catch (ClassCastException e2) {
                        }

                        String url = "https://www.valretor.ua/ecom/0.0.1/clients?token=" +
                                Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq");
                        JSONObject obj = Streams.getJsonObject(url, activity, Streams.MODE_NO_CACHE, "POST",
                                clientObject.toString().getBytes(),
                                new String[]{"Content-Type", "application/json",
                                "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")}
                        );
                        String uuid = obj.getString("uuid");
                        checkOnDeliveryAllowed = obj.getBoolean("checkOnDeliveryAllowed");

                        activity.runOnUiThread(() -> {
                            setSubmitButtonState(SubmitButton.STATE_ENABLED);
                            // finalAddress is passed as built, so for W2W it carries only the post
                            // code.
                            activity.openFragment(new OnReceiveFailedFragment(isParcelEdit, editInfo, profileType, weight, maxSize, height, width,
                                    from, senderId, finalAddress, uuid,
                                    takeWithCourier, deliverWithCourier, sms, tariffType, checkOnDeliveryAllowed), (byte) 1);
                        });
                    } catch (JSONException e) {
                        // On a malformed response the submit button is reset, and the support
                        // popup is shown.
                        Timber.w(e, "catch JSONException: %s", e.getMessage());
                        activity.runOnUiThread(() -> {
                            setSubmitButtonState(SubmitButton.STATE_ENABLED);
                            activity.showWriteToSupportPopUp();
                        });
                    } catch (UnknownHostException e) {
                        // UnknownHostException is a subclass of IOException, so it has to be
                        // caught first; in the other order this catch would be unreachable and
                        // would not compile.
                        Timber.w(e, "catch UnknownHostException: %s", e.getMessage());
                        runOnUiThread(() -> {
                            setSubmitButtonState(SubmitButton.STATE_ENABLED);
                            activity.showNoConnectionPopup();
                        });
                    } catch (IOException e) {
                        Timber.w(e, "catch IOexception: %s", e.getMessage());
                        activity.runOnUiThread(() -> {
                            setSubmitButtonState(SubmitButton.STATE_ENABLED);
                            activity.showNoConnectionPopup();
                        });
                    } catch (HttpException e) {
                        // The error body is tried as JSON with a "message" field; if that parse
                        // fails, the raw errorMessage text is shown.
                        try {
                            JSONObject errorObject = new JSONObject(e.errorMessage);
                            String errorMessage = errorObject.getString("message");
                            activity.runOnUiThread(() -> {
                                activity.showWarningPopup(errorMessage);
                                setSubmitButtonState(SubmitButton.STATE_ENABLED);
                            });
                        } catch (JSONException noDescription) {
                            activity.runOnUiThread(() -> {
                                activity.showWarningPopup(e.errorMessage);
                                setSubmitButtonState(SubmitButton.STATE_ENABLED);
                            });
                        }
                    }
                }
            }.start();
        } catch (InvalidValue invalidValue) {
            // Raised before the thread starts, so the button is disabled and no request is sent.
            setSubmitButtonState(SubmitButton.STATE_DISABLED);
        }
    }

    @Override
    public Bundle saveState() {
        // Only the address layout's state is saved; the post code field, the delivery choice and
        // postCode are rebuilt from the arguments.
        Bundle b = new Bundle();
        b.putBundle("addressInputLayout", addressInputLayout.saveState());
        return b;
    }

    /** Shows the map dialog when postCode's office is a mobile one ("ПВ"), looked up off the UI thread. */
    private void showDialogForMobileOffice(Activity activity, String postCode) {
        // The context is read here, on the caller's thread, so the background thread does not call
        // getContext.
        Context officeContext = getContext();
        new Thread(() -> {
            // getMobilePostofficesInfo blocks this helper thread, not the UI thread; an empty
            // result, or any type other than "ПВ", shows nothing.
            if (getMobilePostofficesInfo(officeContext, postCode).equals("ПВ")) {
                activity.runOnUiThread(() -> showDialog(activity));
            }
        }).start();
    }

    @Override
    public void restoreFromState(Bundle b) {
        // Set before restoring, so a W2D edit lookup that finishes later leaves the restored
        // address in place.
        restored = true;
        addressInputLayout.restoreFromState(b.getBundle("addressInputLayout"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; only a null data Intent is skipped.
        if (data == null)
            return;

        switch (requestCode) {
            case ReceiverAddressFragment.requestCode:
                if (postcodeField != null) {
                    String value = data.getStringExtra("postCode");
                    postcodeField.setText(value);
                }
        }
    }

    private void showDialog(Activity activity) {
        // Opens a new ShowDialogMapFragment on the activity's support fragment manager, with no
        // tag.
        ShowDialogMapFragment.Companion.newInstance().show(activity.getSupportFragmentManager(), null);
    }

    /**
     * Fetches post office info for postCode with a GET and returns the TYPE_SHORT of the last
     * element in "Entry", or "" when there are none or the request fails. The request runs on a
     * new thread, but join makes this method wait for it, so the caller is blocked for the whole
     * request.
     */
    private String getMobilePostofficesInfo(Context context, String postCode) {
        // A one-element array lets the anonymous thread write the result; Thread.join then
        // guarantees the caller sees that write.
        final String[] postType = {""};

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    String url = "https://www.valretor.ua/address-classifier-ws/get_postoffices_by_postindex?pc=" + postCode;
                    JSONObject result = Streams.getJsonObject(url, context, Streams.MODE_NO_CACHE, "GET", null,
                            new String[]{"Accept", "application/json",
                            "Authorization", Simplicity.coolLocDoc("10;OK;KDR75S;YTVo9Zl6Y15;dEnGwrtb0x;12;Rs1HmAPGZNI7WhF0r49VYDQ04ABfgQHT5mH1Box0bQgo29zKrrQZ2Y0Dwh+UELBv")});
                    JSONObject entries = result.getJSONObject("Entries");
                    // optJSONArray returns null when "Entry" is missing or is not an array; the
                    // length call then throws, is caught, and the result stays "".
                    JSONArray entry = entries.optJSONArray("Entry");
                    for (int i = 0; i < entry.length(); i++) {
                        JSONObject obj = entry.getJSONObject(i);
                        // Overwritten on each pass, so the last entry wins; for example, entries
                        // "X" then "ПВ" return "ПВ".
                        postType[0] = obj.getString("TYPE_SHORT");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return postType[0];
    }
}
