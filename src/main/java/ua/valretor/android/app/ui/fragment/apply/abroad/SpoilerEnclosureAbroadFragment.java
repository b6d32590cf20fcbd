/*
 * Collects one to four enclosure rows for an abroad shipment, each an EnclosureSpoilerView inside
 * its own inflated container, and hands them as a list of Bundles to the customs-information step.
 * The parameterized constructor packs every input into the arguments Bundle, and createContentView
 * reads them back. It then builds the rows, either prefilled from the editInfo JSON or as a single
 * empty row. validateData checks each row's HS code and country of origin and the summed weight,
 * while updateErrorState re-enables submission once no row reports an error. implementSubmit
 * validates, then opens InfoForCustomsFragmentPrime for PRIME packages and InfoForCustomsFragment
 * otherwise; saveState and restoreFromState round-trip the rows through the same Bundle list.
 */
package ua.valretor.android.app.ui.fragment.apply.abroad;

import android.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.Address;
import ua.valretor.android.app.model.Country;
import ua.valretor.android.app.model.DeliveryMethod;
import ua.valretor.android.app.model.Enclosure;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.model.ParcelParameters;
import ua.valretor.android.app.model.ProfileType;
import ua.valretor.android.app.model.editShipment.abroad.EditShipmentAbroadData;
import ua.valretor.android.app.model.editShipment.abroad.ParcelItems;
import ua.valretor.android.app.model.editShipment.abroad.Parcels;
import ua.valretor.android.app.ui.activity.apply.ApplyActivity;
import ua.valretor.android.app.ui.fragment.apply.ApplyProgressFragment;
import ua.valretor.android.app.ui.layout.apply.abroad.EnclosureSpoilerView;
import ua.valretor.android.app.ui.view.SubmitButton;

public class SpoilerEnclosureAbroadFragment extends ApplyProgressFragment {
    /**
     * The argument-derived fields are set in createContentView and passed unchanged to the customs
     * fragment in implementSubmit.
     */
    private Country country;
    private PackageType packageType;
    private ParcelParameters parcelParameters;
    private ProfileType profileType;
    private String senderId;
    private String receiverId;
    /**
     * Dimmed to half alpha when validation or a row error fails, and hidden once four rows exist.
     */
    View addEnclosureButton;
    ViewGroup contentContainer;
    private String editInfo;
    private boolean isParcelEdit;
    private Address addressFrom;
    private DeliveryMethod deliveryMethod;
    private boolean deliveryByCourier;


    /**
     * Each key must match between the constructor and createContentView; the sender address uses
     * the literal "ARG_SENDER_ADDRESS" in both places instead of a constant.
     */
    private static final String ARG_EDIT_INFO = "editInfo";
    private static final String ARG_COUNTRY = "country";
    private static final String ARG_PARCEL_TYPE = "parcelType";
    private static final String ARG_PARCEL_PARAMETERS = "parcelParameters";
    private static final String ARG_IS_PARCEL_EDIT = "isParcelEdit";
    private static final String ARG_SENDER_ID = "senderId";
    private static final String ARG_RECEIVER_ID = "receiverId";
    private static final String ARG_PROFILE_TYPE = "profileType";
    private static final String ARG_DELIVERY_METHOD = "ARG_DELIVERY_METHOD";
    private static final String ARG_BY_COURIER = "ARG_BY_COURIER";


    @Override
    protected float getProgressFraction() {
        return 0.80f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        Activity activity = getParentActivity();
        Bundle arguments = getArguments();
        // Reads back every value the parameterized constructor stored, so this fragment depends on
        // those arguments having been set.
        isParcelEdit = arguments.getBoolean(ARG_IS_PARCEL_EDIT);
        editInfo = arguments.getString(ARG_EDIT_INFO);
        country = Country.fromBundle(arguments.getBundle(ARG_COUNTRY));
        packageType = PackageType.fromId(arguments.getByte(ARG_PARCEL_TYPE));
        parcelParameters = new ParcelParameters(arguments.getBundle(ARG_PARCEL_PARAMETERS));
        senderId = arguments.getString(ARG_SENDER_ID);
        receiverId = arguments.getString(ARG_RECEIVER_ID);
        profileType = ProfileType.fromId(arguments.getByte(ARG_PROFILE_TYPE));
        addressFrom = new Address(arguments.getBundle("ARG_SENDER_ADDRESS"));

        deliveryMethod = DeliveryMethod.fromId(arguments.getByte(ARG_DELIVERY_METHOD));
        deliveryByCourier = arguments.getBoolean(ARG_BY_COURIER);


        View vieww = inflater.inflate(R.layout.fragment_enclosures_abroad, container, false);

        contentContainer = vieww.findViewById(R.id.content_container);

        addEnclosureButton = vieww.findViewById(R.id.add_enclosure);


        // In edit mode the rows come from editInfo; otherwise one empty row is added, and it gets
        // no delete button because the container is still empty.
        if (!isParcelEdit) {
            addSpoiler(null);
        } else {
            fillTheFieldsWhenParcelEdit();
        }

        // A new row is added only when every existing row passes validateData, which also
        // collapses the valid rows; on failure the click does nothing further.
        addEnclosureButton.setOnClickListener(v -> {

            try {
                validateData();
            } catch (InvalidValue invalidValue) {
                return;
            }

            addSpoiler(null);
        });

        // One analytics event per package type; any other type logs nothing.
        if (packageType == PackageType.SMALL_BAG) {
            ThisApp.logEvent(activity, "Ов_за_кордон_Пакет_6");
        } else if (packageType == PackageType.PARCEL) {
            ThisApp.logEvent(activity, "Ов_за_кордон_Посилка_6");
        } else if (packageType == PackageType.PRIME) {
            ThisApp.logEvent(activity, "Ов_за_кордон_PRIME_6");
        }


        return vieww;
    }

    /**
     * Checks every row even after one fails, so each valid row is collapsed and only valid rows
     * add to allWeight. Example: rows of 300 and 200 plus one row with a bad HS code give
     * allWeight 500, error true. The total is then checked against packageType. Any failure dims
     * the add button, disables submit and throws so the caller stops.
     */
    public void validateData() throws InvalidValue {
        ApplyActivity activity = (ApplyActivity) getParentActivity();
        activity.hideKeyboard();
        boolean error = false;
        int allWeight = 0;
        for (int i = 0; i < contentContainer.getChildCount(); i++) {
            EnclosureSpoilerView spoilerView = (EnclosureSpoilerView) contentContainer.getChildAt(i);
            try {
                // Requires an HS code of at least 6 characters and a country of origin of exactly
                // 2 characters, e.g. "8471" fails and "UA" passes. Empty and short values show the
                // same warning; an InvalidValue from getValue itself is caught the same way.
                if (spoilerView.getValue().hsCode.isEmpty() || spoilerView.getValue().countryOfOrigin.isEmpty()) {
                    activity.showAutoHidingWarningPopup(getResources().getString(R.string.hs_code_and_county_of_origin_warning));
                    throw new InvalidValue();
                } else if (spoilerView.getValue().hsCode.length() < 6 || spoilerView.getValue().countryOfOrigin.length() != 2) {
                    activity.showAutoHidingWarningPopup(getResources().getString(R.string.hs_code_and_county_of_origin_warning));
                    throw new InvalidValue();
                }
                spoilerView.getValue();

                spoilerView.setExpanded(false);
                allWeight += spoilerView.getWeight();
            } catch (InvalidValue invalidValue) {
                error = true;
            }
        }

        // The weight limit is checked even when a row already failed, so both warnings can appear.
        try {
            packageType.validate(allWeight, parcelParameters);
        } catch (InvalidValue invalidValue) {
            activity.showWarningPopup(getResources().getString(R.string.all_weight_warning));
            error = true;
        }

        if (error) {
            addEnclosureButton.setAlpha(0.5f);
            setSubmitButtonState(SubmitButton.STATE_DISABLED);
            throw new InvalidValue();
        }
    }

    /**
     * Inflates one row container, wires its error, expand and delete listeners, and appends it; a
     * null enclosure leaves the row empty and in its default expand state.
     */
    private void addSpoiler(Enclosure enclosure) {
        View enclosureItemContainer = getParentActivity().getLayoutInflater().inflate(R.layout.item_enclosure, contentContainer, false);
        EnclosureSpoilerView enclosureItem = enclosureItemContainer.findViewById(R.id.enclosure_item);
        enclosureItem.addErrorStateChangeListener(state -> updateErrorState());
        // Makes the rows an accordion: expanding one collapses every other row.
        enclosureItem.addExpandStateChangedListener(isExpanded -> {
            if (isExpanded) {
                for (int i = 0; i < contentContainer.getChildCount(); i++) {
                    EnclosureSpoilerView view = (EnclosureSpoilerView) contentContainer.getChildAt(i);
                    if (view != enclosureItem) {
                        view.setExpanded(false);
                    }
                }
            }
        });
        // Removing a row brings the count below four, so the add button is shown again; a sole
        // remaining row loses its delete button so at least one row stays. Error state is
        // recomputed because the removed row may have been the one in error.
        enclosureItem.setDeleteListener(() -> {
            contentContainer.removeView(enclosureItemContainer);
            if (contentContainer.getChildCount() == 1) {
                EnclosureSpoilerView view = (EnclosureSpoilerView) contentContainer.getChildAt(0);
                view.findViewById(R.id.delete_button).setVisibility(View.GONE);
            }

            addEnclosureButton.setVisibility(View.VISIBLE);
            updateErrorState();
        });
        if (contentContainer.getChildCount() == 0) {
            enclosureItem.setDeleteButtonVisible(false);
        }

        // Prefilled rows start collapsed.
        if (enclosure != null) {
            enclosureItem.setEnclosure(enclosure.uuid, enclosure.title, enclosure.weight, enclosure.cost, enclosure.quantity,
                    enclosure.hsCode, enclosure.countryOfOrigin);
            enclosureItem.setExpanded(false);
        }

        contentContainer.addView(enclosureItemContainer);


        // Caps the add button at four rows; INVISIBLE keeps its layout space, unlike GONE.
        if (contentContainer.getChildCount() >= 4) {
            addEnclosureButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Disables submit and dims the add button if any row reports an error; otherwise enables both.
     */
    private void updateErrorState() {
        for (int i = 0; i < contentContainer.getChildCount(); i++) {
            EnclosureSpoilerView view = contentContainer.getChildAt(i).findViewById(R.id.enclosure_item);
            if (view.getErrorState()) {
                addEnclosureButton.setAlpha(0.5f);
                setSubmitButtonState(SubmitButton.STATE_DISABLED);
                return;
            }
        }

        addEnclosureButton.setAlpha(1f);
        setSubmitButtonState(SubmitButton.STATE_ENABLED);
    }

    /**
     * Needed so the framework can recreate the fragment; the fields are then rebuilt from the
     * saved arguments.
     */
    public SpoilerEnclosureAbroadFragment() {
    }

    /**
     * Values go into the arguments Bundle rather than straight into fields, so they survive
     * recreation through the no-argument constructor.
     */
    public SpoilerEnclosureAbroadFragment(boolean isParcelEdit,
                                          String editInfo,
                                          Country country,
                                          PackageType packageType,
                                          ParcelParameters parcelParameters,
                                          String senderId,
                                          String receiverId,
                                          ProfileType profileType,
                                          DeliveryMethod deliveryMethod, boolean deliveryByCourier,
                                          Address addressFrom) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_PARCEL_EDIT, isParcelEdit);
        args.putString(ARG_EDIT_INFO, editInfo);
        args.putBundle(ARG_COUNTRY, Country.toBundle(country));
        args.putByte(ARG_PARCEL_TYPE, packageType.toId());
        args.putBundle(ARG_PARCEL_PARAMETERS, parcelParameters.toBundle());
        args.putString(ARG_SENDER_ID, senderId);
        args.putString(ARG_RECEIVER_ID, receiverId);
        args.putByte(ARG_PROFILE_TYPE, profileType.toId());

        args.putBoolean(ARG_BY_COURIER, deliveryByCourier);
        args.putByte(ARG_DELIVERY_METHOD, DeliveryMethod.toId(deliveryMethod));
        args.putBundle("ARG_SENDER_ADDRESS", addressFrom.toBundle());
        setArguments(args);
    }

    /**
     * Key of the enclosure list written by saveState and read by restoreFromState.
     */
    private static final String KEY_ENCLOSURE_LIST = "enclosureList";

    /**
     * Stops silently when validation fails, since validateData has already shown its warning.
     * Otherwise it opens the Prime or standard customs fragment with the same arguments plus the
     * enclosure Bundles.
     */
    @Override
    protected void implementSubmit() {
        try {
            validateData();
        } catch (InvalidValue invalidValue) {
            return;
        }
        Activity activity = getParentActivity();
        ArrayList<Bundle> enclosures = getEnclosureList();
        if (packageType == PackageType.PRIME) {
            InfoForCustomsFragmentPrime fragment = new InfoForCustomsFragmentPrime(isParcelEdit, editInfo, country, packageType, parcelParameters,
                    senderId, receiverId, enclosures, profileType, deliveryMethod, deliveryByCourier, addressFrom);
            activity.openFragment(fragment, (byte) 1);
        } else {
            InfoForCustomsFragment fragment = new InfoForCustomsFragment(isParcelEdit, editInfo, country, packageType, parcelParameters,
                    senderId, receiverId, enclosures, profileType, deliveryMethod, deliveryByCourier, addressFrom);
            activity.openFragment(fragment, (byte) 1);
        }
    }

    /**
     * Converts rows to Bundles in display order; a row whose getValue throws becomes an unchecked
     * RuntimeException, so implementSubmit validates before calling this.
     */
    private ArrayList<Bundle> getEnclosureList() {
        ArrayList<Bundle> enclosureList = new ArrayList<>();
        for (int i = 0; i < contentContainer.getChildCount(); i++) {
            EnclosureSpoilerView enclosureView = (EnclosureSpoilerView) contentContainer.getChildAt(i).findViewById(R.id.enclosure_item);
            try {
                enclosureList.add(enclosureView.getValue().toBundle());
            } catch (InvalidValue invalidValue) {
                throw new RuntimeException(invalidValue);
            }
        }
        return enclosureList;
    }

    /**
     * Uses only the first parcel's items. Weight and value strings are parsed as integers, e.g.
     * "250" becomes 250. Any exception is caught and printed, keeping the rows added before it.
     * The loop does not stop at four items; addSpoiler only hides the add button.
     */
    private void fillTheFieldsWhenParcelEdit() {
        Gson gson = new Gson();
        try {
            EditShipmentAbroadData editShipmentAbroadData = gson.fromJson(editInfo, EditShipmentAbroadData.class);
            List<Parcels> parcelsList = editShipmentAbroadData.getParcels();
            ArrayList<ParcelItems> parcelItem = parcelsList.get(0).getParcelItems();
            for (int i = 0; i < parcelItem.size(); i++) {

                addSpoiler(new Enclosure(parcelItem.get(i).getUuid(), parcelItem.get(i).getName(), Integer.parseInt(parcelItem.get(i).getWeight()),
                        Integer.parseInt(parcelItem.get(i).getValue()), parcelItem.get(i).getQuantity().intValue(),
                        parcelItem.get(i).getHsCode(), parcelItem.get(i).getCountryOfOrigin()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Saves only the rows; the other fields come back from the arguments.
     */
    @Override
    public Bundle saveState() {
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_ENCLOSURE_LIST, getEnclosureList());
        return args;
    }

    /**
     * Clears the rows built in createContentView first so restored rows replace them rather than
     * append; the first restored row gets no delete button.
     */
    @Override
    public void restoreFromState(Bundle savedInstanceState) {
        contentContainer.removeAllViews();
        for (Bundle bundle : savedInstanceState.<Bundle>getParcelableArrayList(KEY_ENCLOSURE_LIST)) {
            addSpoiler(new Enclosure(bundle));
        }
    }
}
