/*
 * Collects the sender's address for a Ukrainian shipment application, then registers that address
 * and the sender as a client with the postal API before moving to the receiver step. The
 * constructor packs every shipment parameter into the fragment arguments, and createContentView
 * unpacks them into fields and prefills the address input from a post code, a city, the edited
 * shipment JSON or the profile's main address. implementSubmit reads the input, reuses a matching
 * profile address or posts a new one, then creates or updates the client record and hands the
 * resolved address and client uuid to ReceiverInfoFragment. Classifier and network work runs on
 * plain threads and posts results back to the UI thread. Saved state covers only the address input
 * layout, since everything else is rebuilt from the arguments.
 */
package ua.valretor.android.app.ui.fragment.apply.ukraine.express;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Streams;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import throwables.HttpException;
import throwables.InvalidValue;
import throwables.NotFound;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.databinding.PopupBigSuggestBinding;
import ua.valretor.android.app.model.Address;
import ua.valretor.android.app.model.City;
import ua.valretor.android.app.model.ClientInfo;
import ua.valretor.android.app.model.CompanyInfo;
import ua.valretor.android.app.model.District;
import ua.valretor.android.app.model.PersonalInfo;
import ua.valretor.android.app.model.PostCode;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.model.ProfileType;
import ua.valretor.android.app.model.Region;
import ua.valretor.android.app.model.Street;
import ua.valretor.android.app.model.UkraineTariffType;
import ua.valretor.android.app.model.editShipment.ukraine.document.EditShipmentDocumentData;
import ua.valretor.android.app.model.editShipment.ukraine.parcel.Addresses;
import ua.valretor.android.app.model.editShipment.ukraine.parcel.EditShipmentParcelData;
import ua.valretor.android.app.model.useraddress.UserAddress;
import ua.valretor.android.app.ui.activity.apply.ApplyActivity;
import ua.valretor.android.app.ui.fragment.apply.ApplyProgressFragment;
import ua.valretor.android.app.ui.layout.AddressInputLayout;
import ua.valretor.android.app.ui.view.SubmitButton;
import ua.valretor.android.app.util.Simplicity;

public class SenderAddressFragment extends ApplyProgressFragment {
    /**
     * Argument keys shared by the constructor, which writes them, and createContentView, which
     * reads them back; a key changed in one place must change in the other or the value silently
     * reads as its default.
     */
    private static final String ARG_IS_PARCEL_EDIT = "isParcelEdit";
    private static final String ARG_EDIT_INFO = "editInfo";
    private static final String ARG_PROFILE_TYPE = "profileType";
    private static final String ARG_WEIGHT = "weight";
    private static final String ARG_MAX_SIZE = "maxSize";
    private static final String ARG_HEIGHT = "height";
    private static final String ARG_WIDTH = "width";
    private static final String ARG_FROM_POST_CODE = "ARG_FROM_POST_CODE";
    private static final String ARG_FROM_CITY = "ARG_FROM_CITY";
    private static final String ARG_TAKE_WITH_COURIER = "ARG_TAKE_WITH_COURIER";
    private static final String ARG_DELIVERY_WITH_COURIER = "ARG_DELIVERY_WITH_COURIER";
    private static final String ARG_SMS = "ARG_SMS";
    private static final String ARG_PROFILE = "ARG_PROFILE";
    private static final String ARG_TO_POST_CODE = "ARG_TO_POST_CODE";
    private static final String ARG_TO_CITY = "ARG_TO_CITY";
    private static final String ARG_SENDER_PERSONAL_INFO = "clientInfo";
    private static final String ARG_COMPANY_INFO = "ARG_COMPANY_INFO";
    private static final String ARG_TARIFF_TYPE = "ARG_TARIFF_TYPE";

    /**
     * The addresses endpoint answers a POST with the new address "id"; the clients endpoint
     * answers a POST or PUT with the client "uuid".
     */
    private static final String API_URL_ADDRESSES = "https://post.example/ecom/0.0.1/addresses";
    private static final String API_URL_CLIENTS = "https://post.example/ecom/0.0.1/clients";

    private AddressInputLayout addressInputLayout;
    private boolean isParcelEdit;
    private String editInfo;
    private ProfileType profileType;
    private City fromCity;
    private City toCity;
    private String fromPostCode;
    private String toPostCode;
    private Profile profile;
    private ClientInfo clientInfo;
    private String tariffType;
    private boolean deliverWithCourier;
    private boolean takeWithCourier;
    private boolean sms;
    private FrameLayout blockButtons;
    private FrameLayout inputWrapper;
    /**
     * Sender address parts read from the edited shipment JSON; setAddressWhenParcelEdit fills them
     * before fetchAddress starts, and that thread reads them, so they start as empty strings
     * rather than null.
     */
    private String sAddressId = "";
    private String sPostCode = "";
    /**
     * Parcel dimensions are not used in this step; they are only carried through to
     * ReceiverInfoFragment.
     */
    private int weight, maxSize, height, width;
    private String sStreet = "";
    private String sHouseNumber = "";
    private String sApartmentNumber = "";

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        ApplyActivity activity;
        View contentView;

        Bundle args = getArguments();

        isParcelEdit = args.getBoolean(ARG_IS_PARCEL_EDIT);
        editInfo = args.getString(ARG_EDIT_INFO);

        // The profile type travels as a byte id, written with toId in the constructor and decoded
        // here with fromId.
        profileType = ProfileType.fromId(args.getByte(ARG_PROFILE_TYPE));
        weight = args.getInt(ARG_WEIGHT);
        maxSize = args.getInt(ARG_MAX_SIZE);
        height = args.getInt(ARG_HEIGHT);
        width = args.getInt(ARG_WIDTH);

        fromPostCode = args.getString(ARG_FROM_POST_CODE);
        fromCity = City.fromBundle(args.getBundle(ARG_FROM_CITY));
        toPostCode = args.getString(ARG_TO_POST_CODE);
        toCity = City.fromBundle(args.getBundle(ARG_TO_CITY));
        takeWithCourier = args.getBoolean(ARG_TAKE_WITH_COURIER);
        sms = args.getBoolean(ARG_SMS);
        deliverWithCourier = args.getBoolean(ARG_DELIVERY_WITH_COURIER);
        profile = new Profile(args.getBundle(ARG_PROFILE));
        // Defaults to an empty string, so the tariff comparisons below never receive null from
        // this field.
        tariffType = args.getString(ARG_TARIFF_TYPE, "");

        // The constructor writes at most one of these two keys, whichever cast matched the
        // client's runtime type; if neither is present clientInfo stays null.
        if (args.containsKey(ARG_SENDER_PERSONAL_INFO)) {
            clientInfo = new PersonalInfo(args.getBundle(ARG_SENDER_PERSONAL_INFO));
        } else if (args.containsKey(ARG_COMPANY_INFO)) {
            clientInfo = new CompanyInfo(args.getBundle(ARG_COMPANY_INFO));
        }

        activity = (ApplyActivity) getParentActivity();

        contentView = inflater.inflate(R.layout.fragment_apply_sender_address, parent, false);

        addressInputLayout = contentView.findViewById(R.id.address_input_layout);

        // Prefill priority: a known origin post code wins, and the city is used only when no post
        // code was given.
        if (fromPostCode != null) {
            addressInputLayout.setPostCode(fromPostCode);
        } else if (fromCity != null) {
            addressInputLayout.setCity(fromCity);
        }

        // Keeps the submit button in step with validation: any input error disables it, and
        // clearing the errors enables it again.
        addressInputLayout.addErrorStateChangedListener(hasError ->
                setSubmitButtonState(hasError ? SubmitButton.STATE_DISABLED : SubmitButton.STATE_ENABLED));

        if (isParcelEdit) {
            setAddressWhenParcelEdit(activity);
        }

        // The profile address is loaded only when no origin post code was given and no shipment is
        // being edited; it arrives asynchronously, so it can replace a city set just above.
        if (fromPostCode == null && !isParcelEdit) {
            setAddressFromProfile();
        }

        activity.hideKeyboard();

        // log events
        if (UkraineTariffType.EXPRESS.apiName != null && UkraineTariffType.EXPRESS.apiName.equals(tariffType)) {
            // Each tariff logs its own event name; an empty or unknown tariffType matches no
            // branch and logs nothing.
            ThisApp.logEvent(activity, "Ов_укр_Ек_3");
        } else if (UkraineTariffType.STANDARD.apiName.equals(tariffType)) {
            ThisApp.logEvent(activity, "Ов_укр_Ст_3");
        } else if (UkraineTariffType.DOCUMENT.apiName.equals(tariffType)) {
            ThisApp.logEvent(activity, "Ов_укр_Док_3");
        }

        // Users with no stored user id get an address suggestion popup 1000 ms later; the close
        // button hides it, and the height passed is read from the popup root before it is shown.
        if (TextUtils.isEmpty(Profile.getUserId(activity))) {
            PopupBigSuggestBinding popupBinding = PopupBigSuggestBinding.inflate(inflater);
            activity.postDelayed(() -> activity.showPopup((popupInflater, popupContainer) -> {
                popupBinding.tvSuggest.setText(R.string.txt_sugest_address);
                popupBinding.btnClose.setOnClickListener((button) -> activity.hidePopup());
                return popupBinding.getRoot();
            }, popupBinding.getRoot().getHeight()), 1000);
        }

        // In edit mode the block_buttons overlay is shown and the inputs are dimmed to half
        // opacity.
        if (isParcelEdit) {
            blockButtons = contentView.findViewById(R.id.block_buttons);
            inputWrapper = contentView.findViewById(R.id.input_wrapper);
            blockButtons.setVisibility(View.VISIBLE);
            inputWrapper.setAlpha(0.5f);
        }
        return contentView;
    }

    /**
     * Picks the first profile address flagged as main, falling back to the first entry when none
     * is, normalizes it through the postal classifier on a background thread and writes the result
     * into the input on the UI thread. An empty address list returns at once; any exception is
     * printed and the input is left unchanged.
     */
    private void setAddressFromProfile() {
        if (profile.addresses.size() == 0) return;
        List<UserAddress> profileAddresses = profile.addresses;
        Address fullAddress = profileAddresses.get(0).getAddress();
        for (int i = 0; i < profile.addresses.size(); i++) {
            if (profile.addresses.get(i).getMain()) {
                fullAddress = profile.addresses.get(i).getAddress();
                break;
            }
        }

        final Address finalFullAddress = fullAddress;
        new Thread() {
            @Override
            public void run() {
                try {
                    Region region = finalFullAddress.street.city.district.region;
                    District district = finalFullAddress.street.city.district;
                    City city = finalFullAddress.street.city;
                    Street street = finalFullAddress.street;
                    // Each name prefers the Ukrainian form and falls back to English only when the
                    // Ukrainian one is empty, for example a region with nameUa "" is looked up by
                    // its nameEn.
                    final Address address = Address.getAddressByPostClassifier(getContext(),
                            finalFullAddress.id, finalFullAddress.postCode,
                            region.nameUa.isEmpty() ? region.nameEn : region.nameUa,
                            district.nameUa.isEmpty() ? district.nameEn : district.nameUa,
                            city.nameUa.isEmpty() ? city.nameEn : city.nameUa,
                            street.nameUa.isEmpty() ? street.nameEn : street.nameUa,
                            finalFullAddress.house, finalFullAddress.apt, null, null, null);

                    // The classifier call runs off the UI thread, while the view update has to run
                    // on it.
                    getParentActivity().runOnUiThread(() -> addressInputLayout.setValue(address));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Validates the input synchronously, then on a worker thread resolves the address id, creates
     * or updates the client record and opens the receiver step. An invalid input throws
     * InvalidValue from getValue before any thread starts.
     */
    @Override
    protected void implementSubmit() {
        ApplyActivity activity = (ApplyActivity) getParentActivity();

        try {
            Address address = addressInputLayout.getValue();
            // The button shows the waiting state before the worker starts, so a second tap cannot
            // submit again while requests are running.
            setSubmitButtonState(SubmitButton.STATE_WAITING);

            new Thread() {
                @Override
                public void run() {
                    try {
                        long fullAddressId;
                        Address fullAddress;

                        // A profile address that matches the input reuses its id and skips both
                        // the classifier lookup and the address POST.
                        Address existingAddress = checkExistAddress(address);
                        if (existingAddress == null || existingAddress.id == null) {
                            Region region = address.street.city.district.region;
                            District district = address.street.city.district;
                            City city = address.street.city;
                            Street street = address.street;

                            // A new address is normalized through the classifier first, so the
                            // POST below carries classifier names rather than raw input.
                            fullAddress = Address.getAddressByPostClassifier(getContext(),
                                    address.id, address.postCode,
                                    region.nameUa.isEmpty() ? region.nameEn : region.nameUa,
                                    district.nameUa.isEmpty() ? district.nameEn : district.nameUa,
                                    city.nameUa.isEmpty() ? city.nameEn : city.nameUa,
                                    street.nameUa.isEmpty() ? street.nameEn : street.nameUa,
                                    address.house, address.apt, null, null, null);
                            // The request body sends only the Ukrainian names of the normalized
                            // address, with the country fixed to UA.
                            JSONObject addressRequestObject = new JSONObject();

                            addressRequestObject.put("postcode", fullAddress.postCode);
                            addressRequestObject.put("country", "UA");
                            addressRequestObject.put("region", fullAddress.street.city.district.region.nameUa);
                            addressRequestObject.put("district", fullAddress.street.city.district.nameUa);
                            addressRequestObject.put("city", fullAddress.street.city.nameUa);
                            addressRequestObject.put("street", fullAddress.street.nameUa);
                            addressRequestObject.put("houseNumber", fullAddress.house);
                            // The apartment number is left out when it is blank after trimming, so
                            // an apartment of " " sends no apartmentNumber key at all.
                            if (!fullAddress.apt.trim().isEmpty()) {
                                addressRequestObject.put("apartmentNumber", fullAddress.apt);
                            }

                            // The "id" in the response becomes the sender address id used in the
                            // client body.
                            fullAddressId = Streams.getJsonObject(API_URL_ADDRESSES, activity, Streams.MODE_NO_CACHE,
                                    "POST", addressRequestObject.toString().getBytes(),
                                    new String[]{"Content-Type", "application/json",
                                    "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")})
                                    .getInt("id");
                        } else {
                            fullAddressId = existingAddress.id;
                            // A null fullAddress tells the UI step below to pass the address typed
                            // into the input.
                            fullAddress = null;
                        }

                        JSONObject personalInfoJsonObject = new JSONObject();

                        // Only the cast matching the actual client type succeeds
                        try {
                            CompanyInfo info = (CompanyInfo) clientInfo;

                            personalInfoJsonObject.put("name", info.companyName);
                            // A company without a tin is sent as a company with its EDRPOU code;
                            // one with a tin is sent as a PE with the tin instead.
                            if (info.tin == null) {
                                personalInfoJsonObject.put("edrpou", info.edrpouCode);
                                personalInfoJsonObject.put("type", ProfileType.COMPANY.toApiCode());
                            } else {
                                personalInfoJsonObject.put("tin", info.tin);
                                personalInfoJsonObject.put("type", ProfileType.PE.toApiCode());
                            }
                            personalInfoJsonObject.put("bankCode", info.mfoBankCode);
                            personalInfoJsonObject.put("bankAccount", info.bankAccount);
                            personalInfoJsonObject.put("phoneNumber", info.phone);

                            if (existingAddress == null) personalInfoJsonObject.put("addressId", fullAddressId);
                            // org.json removes a key when it is put with a null value, so the
                            // company body carries no person name fields.
                            personalInfoJsonObject.put("firstName", null);
                            personalInfoJsonObject.put("middleName", null);
                            personalInfoJsonObject.put("lastName", null);
                        } catch (ClassCastException ignore) {
                        }

                        try {
                            PersonalInfo info = (PersonalInfo) clientInfo;

                            // The display name joins first name, patronymic and surname with
                            // single spaces, so parts A, B and C give "A B C".
                            personalInfoJsonObject.put("name", info.pib.firstName + " " + info.pib.patronymic + " " + info.pib.surname);
                            personalInfoJsonObject.put("firstName", info.pib.firstName);
                            personalInfoJsonObject.put("middleName", info.pib.patronymic);
                            personalInfoJsonObject.put("lastName", info.pib.surname);
                            personalInfoJsonObject.put("phoneNumber", info.phone);
                            personalInfoJsonObject.put("bankCode", null);
                            personalInfoJsonObject.put("bankAccount", null);
                            if (existingAddress == null) personalInfoJsonObject.put("addressId", fullAddressId);
                            personalInfoJsonObject.put("type", "INDIVIDUAL");
                        } catch (ClassCastException ignore) {
                        }

                        // A known user id updates that client with a PUT and falls back to the
                        // user id when the response has no uuid; without one a new client is
                        // created with a POST, and a missing uuid throws JSONException.
                        String userId = Profile.getUserId(activity);
                        String uuid;
                        if (!TextUtils.isEmpty(userId)) {
                            uuid = Streams.getJsonObject(API_URL_CLIENTS + "/" + userId + "?token=" + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"),
                                    activity, Streams.MODE_NO_CACHE, "PUT",
                                    personalInfoJsonObject.toString().getBytes(),
                                    new String[]{"Content-Type", "application/json",
                                    "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")}).optString("uuid", userId);
                        } else {
                            uuid = Streams.getJsonObject(API_URL_CLIENTS + "?token=" + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"),
                                    activity, Streams.MODE_NO_CACHE, "POST",
                                    personalInfoJsonObject.toString().getBytes(),
                                    new String[]{"Content-Type", "application/json",
                                    "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")}).getString("uuid");
                        }

                        // Final copies let the UI lambda capture values that were assigned in
                        // branches above.
                        final Address finalAddress = fullAddress;
                        final String finalUuid = uuid;
                        runOnUiThread(() -> {
                            setSubmitButtonState(SubmitButton.STATE_ENABLED);

                            ReceiverInfoFragment nextFragment;
                            // The receiver step gets the classifier-normalized address when one
                            // was created, otherwise the address from the input, together with the
                            // client uuid and the pass-through shipment parameters.
                            nextFragment = new ReceiverInfoFragment(
                                    isParcelEdit, editInfo, profileType,
                                    weight, maxSize, height, width,
                                    finalAddress != null ? finalAddress : address, finalUuid,
                                    toPostCode, toCity, takeWithCourier, deliverWithCourier,
                                    sms, tariffType);

                            activity.openFragment(nextFragment, (byte) 1);
                        });
                    } catch (JSONException | IOException | HttpException | NullPointerException | NotFound jsonException) {
                        // Request, parse and lookup failures are shown through the activity's
                        // error handler on the UI thread.
                        activity.runOnUiThread(() -> activity.handleExErrors(jsonException));
                    } finally {
                        // Runs after success and failure alike, so the button leaves the waiting
                        // state once the worker finishes.
                        runOnUiThread(() -> setSubmitButtonState(SubmitButton.STATE_ENABLED));
                    }
                }
            }.start();
        } catch (InvalidValue invalidValue) {
            // Validation failed before any request was made, so the button is disabled until the
            // input's error listener enables it again.
            setSubmitButtonState(SubmitButton.STATE_DISABLED);
        }
    }

    /**
     * Returns the stored address of the first profile entry whose address model isTheSameUA as the
     * input. A null input, an empty profile or no match returns null, and entries without an
     * address model are skipped.
     */
    private Address checkExistAddress(Address address) {
        if (address == null) return null;
        if (profile.addresses.size() == 0) return null;

        for (UserAddress userAddress : profile.addresses) {
            if (userAddress.getAddressModel() == null) continue;

            if (userAddress.getAddressModel().isTheSameUA(address)) {
                return userAddress.getAddress();
            }
        }
        return null;
    }

    /**
     * Android recreates fragments through the no-argument constructor, and createContentView then
     * reads everything back from the restored arguments.
     */
    public SenderAddressFragment() {
    }

    /**
     * Stores every parameter in the arguments bundle rather than in fields, so the values survive
     * fragment recreation; createContentView is the only reader.
     */
    public SenderAddressFragment(boolean isParcelEdit, String editInfo, ClientInfo clientInfo, Profile profile,
                                 int weight, int maxSize, int height, int width, String targetPostCode,
                                 City toCity, String fromPostCode, City fromCity, ProfileType profileType,
                                 boolean takeWithCourier, boolean deliverWithCourier, boolean sms, String tariffType) {
        Bundle args = new Bundle();

        args.putBoolean(ARG_IS_PARCEL_EDIT, isParcelEdit);
        args.putString(ARG_EDIT_INFO, editInfo);
        args.putInt(ARG_WEIGHT, weight);
        args.putInt(ARG_MAX_SIZE, maxSize);
        args.putInt(ARG_HEIGHT, height);
        args.putInt(ARG_WIDTH, width);
        args.putByte(ARG_PROFILE_TYPE, profileType.toId());
        args.putBundle(ARG_PROFILE, profile.toBundle());

        args.putString(ARG_TO_POST_CODE, targetPostCode);
        args.putBundle(ARG_TO_CITY, City.toBundle(toCity));
        args.putString(ARG_FROM_POST_CODE, fromPostCode);
        args.putBundle(ARG_FROM_CITY, City.toBundle(fromCity));
        args.putBoolean(ARG_TAKE_WITH_COURIER, takeWithCourier);
        args.putBoolean(ARG_DELIVERY_WITH_COURIER, deliverWithCourier);
        args.putBoolean(ARG_SMS, sms);
        args.putString(ARG_TARIFF_TYPE, tariffType);

        // Only the cast matching the client's runtime type succeeds, so the bundle ends up with
        // the key for that type and the failed cast is ignored.
        try {
            args.putBundle(ARG_COMPANY_INFO, ((CompanyInfo) clientInfo).toBundle());
        } catch (ClassCastException ignore) {
        }
        try {
            args.putBundle(ARG_SENDER_PERSONAL_INFO, ((PersonalInfo) clientInfo).toBundle());
        } catch (ClassCastException ignore) {
        }

        setArguments(args);
    }

    /**
     * The edit JSON is read as parcel data first. A JsonSyntaxException means it is document data,
     * which has its own Addresses type. The address lookup runs on its own thread and sets the
     * input on the UI thread when it ends.
     */
    private void setAddressWhenParcelEdit(ApplyActivity activity) {
        Gson gson = new Gson();
        Thread thread = null;
        try {
            EditShipmentParcelData parcelData = gson.fromJson(editInfo, EditShipmentParcelData.class);
            // Finds the sender address whose id equals the shipment's sender address id, copies
            // its parts into the s* fields and only then starts fetchAddress, whose thread reads
            // those fields; the break stops at the first match.
            String senderAddressId = parcelData.getSenderAddressId();
            ArrayList<Addresses> addressList = parcelData.getSender().getAddresses();
            for (int i = 0; i < addressList.size(); i++) {
                if (senderAddressId.equals(addressList.get(i).getAddressId())) {
                    sAddressId = addressList.get(i).getAddressId();
                    sPostCode = addressList.get(i).getAddress().getPostcode();
                    sStreet = addressList.get(i).getAddress().getStreet();
                    sHouseNumber = addressList.get(i).getAddress().getHouseNumber();
                    sApartmentNumber = addressList.get(i).getAddress().getApartmentNumber();
                    thread = fetchAddress(activity);
                    break;
                }
            }
        } catch (JsonSyntaxException e) {
            // Document data mirrors the parcel branch but uses the document Addresses type from
            // the document model package.
            EditShipmentDocumentData documentData = gson.fromJson(editInfo, EditShipmentDocumentData.class);
            String senderAddressId = documentData.getSenderAddressId();
            ArrayList<ua.valretor.android.app.model.editShipment.ukraine.document.Addresses> addressList = documentData.getSender().getAddresses();
            for (int i = 0; i < addressList.size(); i++) {
                if (senderAddressId.equals(addressList.get(i).getAddressId())) {
                    sAddressId = addressList.get(i).getAddressId();
                    sPostCode = addressList.get(i).getAddress().getPostcode();
                    sStreet = addressList.get(i).getAddress().getStreet();
                    sHouseNumber = addressList.get(i).getAddress().getHouseNumber();
                    sApartmentNumber = addressList.get(i).getAddress().getApartmentNumber();
                    thread = fetchAddress(activity);
                    break;
                }
            }
        }
    }

    /**
     * Resolves region, district and city from the first address found for sPostCode, searches
     * streets by the first word of sStreet, and sets the input to the first street whose Ukrainian
     * or English name equals sStreet ignoring case. If nothing matches, the input is left
     * unchanged, and any exception, including an empty lookup result, is printed.
     */
    private Thread fetchAddress(ApplyActivity activity) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Address[] addressArray = PostCode.findAddressesByPostCode(activity, sPostCode);
                    Region region = Region.getRegionByName(activity, addressArray[0].street.city.district.region.nameUa);
                    District district = District.getDistrictByName(activity, region, addressArray[0].street.city.district.nameUa);
                    City city = City.getCityByName(activity, region, district, addressArray[0].street.city.nameUa);
                    String[] streetPart = sStreet.split(" ");
                    Street[] streetArray = Street.getStreets(activity, region, district, city, streetPart[0]);
                    for (int i = 0; i < streetArray.length; i++) {
                        if (sStreet.equalsIgnoreCase(streetArray[i].nameUa) || sStreet.equalsIgnoreCase(streetArray[i].nameEn)) {
                            // The shipment's address id string must parse as a long; a non-numeric
                            // id throws, is caught below and leaves the input unset.
                            Address addressModel = new Address(Long.parseLong(sAddressId), sPostCode, streetArray[i], sHouseNumber, sApartmentNumber, null, null);
                            activity.runOnUiThread(() -> addressInputLayout.setValue(addressModel));
                            break;
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        };
        // The thread is started here, so the caller receives a thread that is already running.
        thread.start();
        return thread;
    }

    /**
     * Only the address input layout's state is saved, under the "addressInputLayout" key that
     * restoreFromState reads back.
     */
    @Override
    public Bundle saveState() {
        Bundle state = new Bundle();
        state.putBundle("addressInputLayout", addressInputLayout.saveState());
        return state;
    }

    @Override
    public void restoreFromState(Bundle state) {
        addressInputLayout.restoreFromState(state.getBundle("addressInputLayout"));
    }

    /**
     * This step reports the application flow as half complete.
     */
    @Override
    protected float getProgressFraction() {
        return 0.5f;
    }
}
