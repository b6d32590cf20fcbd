/*
 * Collects the sender's address for a shipment abroad and, on submit, registers that address and
 * the sender as a client with a remote API, then opens ReceiverInfoFragment. The constructor packs
 * every input into the arguments Bundle, and createContentView unpacks it into fields before
 * building the view, so the fields are only valid after the view is created. The address input is
 * prefilled on a worker thread, either from the edit JSON or from the profile's saved addresses,
 * and the result is applied back on the UI thread. implementSubmit runs all network calls on
 * another worker thread and drives the submit button through waiting and enabled states. saveState
 * and restoreFromState carry only the address input across re-creation.
 */
package ua.valretor.android.app.ui.fragment.apply.abroad;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Streams;
import android.view.LayoutInflater;
import android.view.ValueChangedListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;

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
import ua.valretor.android.app.model.Country;
import ua.valretor.android.app.model.DeliveryMethod;
import ua.valretor.android.app.model.District;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.model.ParcelParameters;
import ua.valretor.android.app.model.PersonalInfo;
import ua.valretor.android.app.model.PostCode;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.model.ProfileType;
import ua.valretor.android.app.model.Region;
import ua.valretor.android.app.model.Street;
import ua.valretor.android.app.model.editShipment.abroad.Addresses;
import ua.valretor.android.app.model.editShipment.abroad.EditShipmentAbroadData;
import ua.valretor.android.app.model.useraddress.UserAddress;
import ua.valretor.android.app.ui.activity.apply.ApplyActivity;
import ua.valretor.android.app.ui.fragment.apply.ApplyProgressFragment;
import ua.valretor.android.app.ui.layout.AddressInputLayout;
import ua.valretor.android.app.ui.view.SubmitButton;
import ua.valretor.android.app.util.Simplicity;

public class SenderAddressFragment extends ApplyProgressFragment {

    /**
     * Looked up and shown only in edit mode; they stay null otherwise.
     */
    private FrameLayout blockButtons;
    private FrameLayout inputWrapper;


    public static final String ARG_SENDER_ADDRESS = "ARG_SENDER_ADDRESS";

    /**
     * Keys for the arguments Bundle; the constructor writes them and createContentView reads them
     * back under the same names.
     */
    private static final String ARG_IS_PARCEL_EDIT = "isParcelEdit";
    private static final String ARG_EDIT_INFO = "editInfo";
    private static final String ARG_PARCEL_TYPE = "parcelType";
    private static final String ARG_PARCEL_PARAMETERS = "parcelParameters";
    private static final String ARG_COUNTRY = "country";
    private static final String ARG_PROFILE_TYPE = "profileType";
    private static final String ARG_PROFILE = "ARG_PROFILE";
    private static final String ARG_BY_COURIER = "ARG_BY_COURIER";
    private static final String ARG_DELIVERY_METHOD = "ARG_DELIVERY_METHOD";
    private static final String ARG_SENDER_PERSONAL_INFO = "senderPersonalInfo";
    private static final String ARG_COMPANY_INFO = "senderCompanyInfo";

    /**
     * Filled from the arguments in createContentView and then read by the worker thread in
     * implementSubmit, which passes most of them on to ReceiverInfoFragment.
     */
    private boolean isParcelEdit;
    private String editInfo;
    private Country country;
    private PackageType packageType;
    private ParcelParameters parcelParameters;
    private Profile profile;
    private ProfileType profileType;
    private boolean deliveryByCourier;
    private DeliveryMethod deliveryMethod;
    private ClientInfo clientInfo;

    /**
     * Holds the entered address; getValue throws InvalidValue while the input is invalid, which
     * implementSubmit relies on.
     */
    private AddressInputLayout addressInputLayout;

    /**
     * Adds no arguments itself; createContentView reads whatever Bundle was set through
     * setArguments.
     */
    public SenderAddressFragment() {
    }

    @Override
    protected float getProgressFraction() {
        // Reports this step as half of the apply flow's progress.
        return .5f;
    }

    /**
     * packageType, parcelParameters, profileType and profile are dereferenced directly, so they
     * must be non-null. Enums and models are stored as byte ids or nested Bundles and rebuilt in
     * createContentView.
     */
    public SenderAddressFragment(boolean isParcelEdit, String editInfo, Country country, PackageType packageType, ParcelParameters parcelParameters, ClientInfo clientInfo, ProfileType profileType, Profile profile, DeliveryMethod deliveryMethod, boolean deliveryByCourier) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_IS_PARCEL_EDIT, isParcelEdit);
        bundle.putString(ARG_EDIT_INFO, editInfo);
        bundle.putBundle(ARG_COUNTRY, Country.toBundle(country));
        bundle.putByte(ARG_PARCEL_TYPE, packageType.toId());
        bundle.putBundle(ARG_PARCEL_PARAMETERS, parcelParameters.toBundle());
        bundle.putByte(ARG_PROFILE_TYPE, profileType.toId());
        bundle.putBundle(ARG_PROFILE, profile.toBundle());
        bundle.putBoolean(ARG_BY_COURIER, deliveryByCourier);
        bundle.putByte(ARG_DELIVERY_METHOD, DeliveryMethod.toId(deliveryMethod));
        // Only the cast that matches clientInfo's runtime class succeeds, and the other throws a
        // ClassCastException that is ignored. The Bundle therefore holds just one of the two info
        // keys, and createContentView picks the type with containsKey.
        try {
            bundle.putBundle(ARG_COMPANY_INFO, ((CompanyInfo) clientInfo).toBundle());
        } catch (ClassCastException ignored) {
        }
        try {
            bundle.putBundle(ARG_SENDER_PERSONAL_INFO, ((PersonalInfo) clientInfo).toBundle());
        } catch (ClassCastException ignored) {
        }
        setArguments(bundle);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Requires the host to be an ApplyActivity; any other host fails with a ClassCastException
        // here.
        final ApplyActivity activity = (ApplyActivity) getParentActivity();

        Bundle args = getArguments();

        this.isParcelEdit = args.getBoolean(ARG_IS_PARCEL_EDIT);
        this.editInfo = args.getString(ARG_EDIT_INFO);
        this.country = Country.fromBundle(args.getBundle(ARG_COUNTRY));
        this.packageType = PackageType.fromId(args.getByte(ARG_PARCEL_TYPE));
        this.parcelParameters = new ParcelParameters(args.getBundle(ARG_PARCEL_PARAMETERS));
        this.profile = new Profile(args.getBundle(ARG_PROFILE));

        this.profileType = ProfileType.fromId(args.getByte(ARG_PROFILE_TYPE));
        this.deliveryMethod = DeliveryMethod.fromId(args.getByte(ARG_DELIVERY_METHOD));
        this.deliveryByCourier = args.getBoolean(ARG_BY_COURIER);

        // The personal key is checked first. If neither key is present, clientInfo stays null.
        if (args.containsKey(ARG_SENDER_PERSONAL_INFO)) {
            this.clientInfo = new PersonalInfo(args.getBundle(ARG_SENDER_PERSONAL_INFO));
        } else if (args.containsKey(ARG_COMPANY_INFO)) {
            this.clientInfo = new CompanyInfo(args.getBundle(ARG_COMPANY_INFO));
        }

        View root = inflater.inflate(R.layout.fragment_apply_sender_address_inter, container, false);

        addressInputLayout = root.findViewById(R.id.address_input_layout);

        // The submit button follows the input's error state: an error disables it and clearing the
        // error enables it.
        addressInputLayout.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean value) {
                setSubmitButtonState(value ? SubmitButton.STATE_DISABLED : SubmitButton.STATE_ENABLED);
            }
        });

        // Exactly one prefill path runs: edit mode parses editInfo, and any other case uses the
        // profile's saved addresses. Both fill the input asynchronously, after root is returned.
        if (isParcelEdit) setAddressWhenParcelEdit(activity);

        if (!isParcelEdit) setAddressFromProfile();

        // Logs one analytics event per package type. Any other type logs nothing.
        if (packageType == PackageType.SMALL_BAG)
            ThisApp.logEvent(activity, "Ов_за_кордон_Пакет_3");
        else if (packageType == PackageType.PARCEL)
            ThisApp.logEvent(activity, "Ов_за_кордон_Посилка_3");
        else if (packageType == PackageType.EMS)
            ThisApp.logEvent(activity, "Ов_за_кордон_EMS_3");
        else if (packageType == PackageType.LETTER)
            ThisApp.logEvent(activity, "Ов_за_кордон_Лист_3");
        else if (packageType == PackageType.PRIME)
            ThisApp.logEvent(activity, "Ов_за_кордон_PRIME_3");

        // An empty user id is treated as no signed-in user, and a suggestion popup is shown. The
        // popup is posted 1000 ms later, and the height argument is read from the binding's root
        // only when that delayed lambda runs.
        if (TextUtils.isEmpty(Profile.getUserId(activity))) {
            PopupBigSuggestBinding popupBigSuggestBinding = PopupBigSuggestBinding.inflate(inflater);
            activity.postDelayed(
                    () -> activity.showPopup(
                            (popupInflater, popupContainer) -> {
                                popupBigSuggestBinding.tvSuggest.setText(R.string.txt_sugest_address);
                                popupBigSuggestBinding.btnClose.setOnClickListener(v -> activity.hidePopup());
                                return popupBigSuggestBinding.getRoot();
                            },
                            popupBigSuggestBinding.getRoot().getHeight()),
                    1000);
        }

        // In edit mode the buttons block is shown and the input is dimmed to half opacity.
        if (isParcelEdit) {
            blockButtons = root.findViewById(R.id.block_buttons);
            inputWrapper = root.findViewById(R.id.input_wrapper);
            blockButtons.setVisibility(View.VISIBLE);
            inputWrapper.setAlpha(0.5f);
        }

        return root;
    }

    private void setAddressFromProfile() {
        // An empty address list leaves the input untouched.
        if (profile.addresses.size() == 0) return;

        List<UserAddress> data = profile.addresses;

        // Defaults to the first saved address. The loop below swaps in the first one flagged as
        // main, so with entries [A, B(main), C] B is used.
        Address fullAddress = data.get(0).getAddress();

        for (int i = 0; i < profile.addresses.size(); i++) {
            if (profile.addresses.get(i).getMain()) {
                fullAddress = profile.addresses.get(i).getAddress();
                break;
            }
        }

        // Copied into an effectively final local so that the anonymous thread below can capture
        // it.
        Address finalFullAddress = fullAddress;

        Thread thread = new Thread() {
            public void run() {
                try {
                    // A null anywhere in this chain throws a NullPointerException, which the
                    // catch-all below only prints, leaving the input empty.
                    Region region = finalFullAddress.street.city.district.region;
                    District district = finalFullAddress.street.city.district;
                    City city = finalFullAddress.street.city;
                    Street street = finalFullAddress.street;

                    // Each name prefers the Ukrainian form and falls back to English only when the
                    // Ukrainian one is empty. For example, a region with nameUa "" and nameEn
                    // "Kyiv" is sent as "Kyiv". The trailing three arguments are passed as null.
                    final Address address = Address.getAddressByPostClassifier(getContext(), finalFullAddress.id, finalFullAddress.postCode, region.nameUa.isEmpty() ? region.nameEn : region.nameUa, district.nameUa.isEmpty() ? district.nameEn : district.nameUa, city.nameUa.isEmpty() ? city.nameEn : city.nameUa, street.nameUa.isEmpty() ? street.nameEn : street.nameUa, finalFullAddress.house, finalFullAddress.apt, null, null, null);

                    // View changes must happen on the main thread, so the resolved address is
                    // handed back through runOnUiThread.
                    getParentActivity().runOnUiThread(() -> {
                        addressInputLayout.setValue(address);
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        thread.start();
    }

    @Override
    protected void implementSubmit() {
        final ApplyActivity activity = (ApplyActivity) getParentActivity();

        // The keyboard is hidden before validation, whether or not the input turns out to be
        // valid.
        activity.hideKeyboard();

        try {
            // Throws InvalidValue for an invalid input. Control then jumps to the catch at the
            // end, the button is disabled, and no thread starts.
            final Address address = addressInputLayout.getValue();

            // The waiting state is set before the worker starts and is cleared by the finally
            // block in every outcome.
            setSubmitButtonState(SubmitButton.STATE_WAITING);

            Thread thread = new Thread() {
                public void run() {
                    try {
                        // If the entered address matches a saved profile address that has an id,
                        // that id is reused and no address is created remotely.
                        Address addr = checkExistAddress(address);
                        long id;
                        if (addr != null && addr.id != null) {
                            id = addr.id;
                        } else {
                            Region region = address.street.city.district.region;
                            District district = address.street.city.district;
                            City city = address.street.city;
                            Street street = address.street;

                            // Resolves the entered address through the classifier with the same
                            // Ukrainian-first naming as setAddressFromProfile. The request body
                            // below uses the English names of the resolved result and fixes
                            // country to "UA".
                            Address addressByPost = Address.getAddressByPostClassifier(getContext(), address.id, address.postCode, region.nameUa.isEmpty() ? region.nameEn : region.nameUa, district.nameUa.isEmpty() ? district.nameEn : district.nameUa, city.nameUa.isEmpty() ? city.nameEn : city.nameUa, street.nameUa.isEmpty() ? street.nameEn : street.nameUa, address.house, address.apt, null, null, null);

                            JSONObject requestDataJson = new JSONObject();

                            requestDataJson.put("postcode", addressByPost.postCode);
                            requestDataJson.put("country", "UA");
                            requestDataJson.put("region", addressByPost.street.city.district.region.nameEn);
                            requestDataJson.put("district", addressByPost.street.city.district.nameEn);
                            requestDataJson.put("city", addressByPost.street.city.nameEn);
                            requestDataJson.put("street", addressByPost.street.nameEn);
                            requestDataJson.put("houseNumber", addressByPost.house);

                            // The apartment number is sent only when it is non-empty after
                            // trimming, so "  " omits the key entirely.
                            String apt = addressByPost.apt.trim();
                            if (apt != null && !apt.isEmpty())
                                requestDataJson.put("apartmentNumber", apt);

                            // Creates the address remotely with a POST and no caching. The
                            // Authorization value is produced by Simplicity.coolLocDoc from a
                            // fixed argument.
                            JSONObject jsonObject = Streams.getJsonObject(
                                    "https://api.post.example/ecom/0.0.1/addresses",
                                    activity,
                                    Streams.MODE_NO_CACHE,
                                    "POST",
                                    requestDataJson.toString().getBytes(),
                                    new String[]{"Content-Type", "application/json",
                                    "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")}
                            );
                            // The new address id is read as an int from the response and widened
                            // to long. A missing "id" throws a JSONException, which is handled by
                            // the catch below.
                            id = jsonObject.getInt("id");
                        }

                        // The client body is built by whichever of the two cast blocks below
                        // matches clientInfo. The block whose cast fails adds nothing, because the
                        // exception is thrown before any put.
                        JSONObject requestDataJson = new JSONObject();

                        try {
                            //company
                            CompanyInfo companyInfo = (CompanyInfo) clientInfo;
                            requestDataJson.put("latinName", companyInfo.companyName);
                            requestDataJson.put("name", companyInfo.companyName);
                            // A null tin marks a company: it sends edrpou with type "COMPANY".
                            // Otherwise it sends tin with the PE profile type's API code.
                            if(companyInfo.tin==null) {
                                requestDataJson.put("edrpou", companyInfo.edrpouCode);
                                requestDataJson.put("type", "COMPANY");
                            }else {
                                requestDataJson.put("tin", companyInfo.tin);
                                requestDataJson.put("type", ProfileType.PE.toApiCode());
                            }
                            requestDataJson.put("bankCode", companyInfo.mfoBankCode);
                            requestDataJson.put("bankAccount", companyInfo.bankAccount);
                            requestDataJson.put("phoneNumber", companyInfo.phone);
                            // addressId is included only when no saved profile address matched. A
                            // reused saved address is sent without it.
                            if (addr==null) requestDataJson.put("addressId", id);
                            // org.json removes a key when put is given a null value, so these
                            // three names are absent from the body rather than sent as null.
                            requestDataJson.put("firstName", null);
                            requestDataJson.put("middleName", null);
                            requestDataJson.put("lastName", null);
                        } catch (ClassCastException ignored) {
                        }

                        try {
                            //person
                            PersonalInfo personalInfo = (PersonalInfo) clientInfo;
                            // Both name fields join first name, patronymic and surname with single
                            // spaces. For example, "A", "B", "C" gives "A B C". A null pib throws
                            // a NullPointerException, which is ignored here like a failed cast.
                            requestDataJson.put("latinName", personalInfo.pib.firstName + " " + personalInfo.pib.patronymic + " " + personalInfo.pib.surname);
                            requestDataJson.put("name", personalInfo.pib.firstName + " " + personalInfo.pib.patronymic + " " + personalInfo.pib.surname);
                            requestDataJson.put("firstName", personalInfo.pib.firstName);
                            requestDataJson.put("middleName", personalInfo.pib.patronymic);
                            requestDataJson.put("lastName", personalInfo.pib.surname);
                            requestDataJson.put("phoneNumber", personalInfo.phone);
                            if (addr==null)requestDataJson.put("addressId", id);
                            requestDataJson.put("bankCode", null);
                            requestDataJson.put("bankAccount", null);
                            requestDataJson.put("type", "INDIVIDUAL");
                        } catch (ClassCastException | NullPointerException ignored) {
                        }

                        String clientUuid;
                        // With a user id, the existing client is updated by PUT, and a response
                        // without "uuid" falls back to the user id. Without one, a new client is
                        // created by POST, and "uuid" is mandatory there because getString throws
                        // when it is missing.
                        String userId = Profile.getUserId(activity);
                        if (!TextUtils.isEmpty(userId)) {
                            JSONObject jsonObject = Streams.getJsonObject(
                                    "https://api.post.example/ecom/0.0.1/clients/" + userId + "?token=" + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"),
                                    activity,
                                    Streams.MODE_NO_CACHE,
                                    "PUT",
                                    requestDataJson.toString().getBytes(),
                                    new String[]{"Content-Type", "application/json",
                                    "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")}
                            );
                            clientUuid = jsonObject.optString("uuid", userId);
                        } else {
                            JSONObject jsonObject = Streams.getJsonObject(
                                    "https://api.post.example/ecom/0.0.1/clients?token=" + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"),
                                    activity,
                                    Streams.MODE_NO_CACHE,
                                    "POST",
                                    requestDataJson.toString().getBytes(),
                                    new String[]{"Content-Type", "application/json",
                                    "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")}
                            );
                            clientUuid = jsonObject.getString("uuid");
                        }

                        // On success the next step receives the matched saved address when there
                        // was one, and otherwise the address typed into the input.
                        runOnUiThread(() -> {
                            setSubmitButtonState(SubmitButton.STATE_ENABLED);
                            ReceiverInfoFragment fragment = new ReceiverInfoFragment(isParcelEdit, editInfo, country, packageType, parcelParameters, clientUuid, profileType, deliveryMethod, deliveryByCourier, addr == null ? address : addr);
                            activity.openFragment(fragment, (byte) 1);
                        });

                    } catch (JSONException | IOException | HttpException | NullPointerException | NotFound e) {
                        // Any of these failures is passed to the activity's handler from this
                        // worker thread, and the next fragment is not opened.
                        activity.handleExErrors(e);
                    } finally {
                        // Runs after success and failure alike, so the button never stays in the
                        // waiting state. On success it is enabled a second time.
                        runOnUiThread(() -> setSubmitButtonState(SubmitButton.STATE_ENABLED));
                    }
                }
            };

            thread.start();

        } catch (InvalidValue e) {
            // An invalid input leaves the button disabled until the error listener reports that
            // the error has cleared.
            setSubmitButtonState(SubmitButton.STATE_DISABLED);
        }
    }

    /**
     * Returns the first saved profile address whose address model matches the given one under
     * isTheSameInternational. Entries without a model are skipped, and null input or no match
     * returns null. The match compares getAddressModel, but the value returned is that entry's
     * getAddress.
     */
    private Address checkExistAddress(Address address) {
        if (address == null) return null;
        if (profile.addresses.size() != 0) {
            for (UserAddress dataBean : profile.addresses) {
                if (dataBean.getAddressModel() != null) {
                    if (dataBean.getAddressModel().isTheSameInternational(address)) {
                        return dataBean.getAddress();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Hold the matched edit-mode sender address for setAddressWhenParcelEdit's worker thread. They
     * start as empty strings and are overwritten only when an id matches.
     */
    private String sAddressId = "";
    private String sPostCode = "";
    private String sStreet = "";
    private String sHouseNumber = "";
    private String sApartmentNumber = "";

    /**
     * Parses editInfo with Gson and handles only the first sender address whose id string equals
     * getSenderAddressId(). Region, district and city are resolved by their English names from the
     * first postcode result. The lookup runs on a worker thread and the result is applied on the
     * UI thread, so the input is filled, or left empty on failure, after the view is returned. Any
     * exception is printed and the input keeps its previous value.
     */
    private void setAddressWhenParcelEdit(ApplyActivity activity) {
        Gson gson = new Gson();
        try {
            EditShipmentAbroadData mEditInfo = gson.fromJson(editInfo, EditShipmentAbroadData.class);
            // The id is compared as a string, so it is converted with toString to match the string
            // ids in the address list.
            String senderAddressId = mEditInfo.getSenderAddressId().toString();
            ArrayList<Addresses> addressesList = mEditInfo.getSender().getAddresses();
            for (int i = 0; i < addressesList.size(); i++) {
                if (senderAddressId.equals(addressesList.get(i).getAddressId())) {
                    sAddressId = addressesList.get(i).getAddressId();
                    sPostCode = addressesList.get(i).getAddress().getPostcode();
                    sStreet = addressesList.get(i).getAddress().getStreet();
                    sHouseNumber = addressesList.get(i).getAddress().getHouseNumber();
                    sApartmentNumber = addressesList.get(i).getAddress().getApartmentNumber();
                    Thread thread = new Thread() {
                        public void run() {
                            try {
                                // Only the first postcode result is used. An empty result throws
                                // an index exception, which is caught below and leaves the input
                                // unfilled.
                                Address[] address = PostCode.findAddressesByPostCode(activity, sPostCode);

                                Region region = Region.getRegionByName(activity, address[0].street.city.district.region.nameEn);
                                District district = District.getDistrictByName(activity, region, address[0].street.city.district.nameEn);
                                City city = City.getCityByName(activity, region, district, address[0].street.city.nameEn);
                                // Streets are queried by the first word of the stored street name
                                // and then matched exactly on English name, ignoring case. For
                                // example, "Main street" queries "Main", and only a street named
                                // "main street" in any case is accepted. With no exact match,
                                // nothing is set.
                                Street[] streets = Street.getStreets(activity, region, district, city, sStreet.split(" ")[0]);
                                for (int j = 0; j < streets.length; j++) {
                                    if (sStreet.equalsIgnoreCase(streets[j].nameEn)) {
                                        // A non-numeric address id makes parseLong throw a
                                        // NumberFormatException, which the catch-all below prints.
                                        final Address found = new Address(Long.parseLong(sAddressId), sPostCode, streets[j], sHouseNumber, sApartmentNumber, null, null);
                                        activity.runOnUiThread(() -> addressInputLayout.setValue(found));
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    thread.start();
                    // Stops after the first matching id, so at most one lookup thread is started.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Bundle saveState() {
        // Only the address input is saved. Everything else is rebuilt from the arguments in
        // createContentView.
        Bundle bundle = new Bundle();
        bundle.putBundle("addressInputLayout", addressInputLayout.saveState());
        return bundle;
    }

    @Override
    public void restoreFromState(Bundle savedInstanceState) {
        // Expects the Bundle produced by saveState, and needs addressInputLayout, so
        // createContentView must have run first.
        addressInputLayout.restoreFromState(savedInstanceState.getBundle("addressInputLayout"));
    }
}
