/*
 * Step of the abroad EMS application flow where the user lists the parcel's enclosure items, each
 * shown as a collapsible EnclosureEmsSpoilerView inside contentContainer. Arguments packed by the
 * full constructor are read back in createContentView. A new shipment starts with one empty item,
 * while edit mode rebuilds the items from the editInfo JSON. validateData checks every item and
 * the total weight against the package type, disabling submit on failure. implementSubmit then
 * collects the items as Bundles and opens InfoForCustomsFragmentEms with all other values passed
 * through, and saveState and restoreFromState round-trip the same item list.
 */
package ua.valretor.android.app.ui.fragment.apply.abroad;

import android.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.util.ArrayList;

import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.Address;
import ua.valretor.android.app.model.Country;
import ua.valretor.android.app.model.DeliveryMethod;
import ua.valretor.android.app.model.EnclosureEms;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.model.ParcelParameters;
import ua.valretor.android.app.model.ProfileType;
import ua.valretor.android.app.model.editShipment.abroad.EditShipmentAbroadData;
import ua.valretor.android.app.model.editShipment.abroad.ParcelItems;
import ua.valretor.android.app.ui.activity.apply.ApplyActivity;
import ua.valretor.android.app.ui.fragment.apply.ApplyProgressFragment;
import ua.valretor.android.app.ui.layout.apply.abroad.EnclosureEmsSpoilerView;
import ua.valretor.android.app.ui.view.SubmitButton;

public class SpoilerEmsEnclosureAbroadFragment extends ApplyProgressFragment {
    /**
     * Keys shared by the constructor and createContentView; the sender address key is a literal in
     * both places and must stay identical.
     */
    private static final String ARG_IS_PARCEL_EDIT = "isParcelEdit";
    private static final String ARG_EDIT_INFO = "editInfo";
    private static final String ARG_COUNTRY = "country";
    private static final String ARG_PARCEL_TYPE = "parcelType";
    private static final String ARG_PARCEL_PARAMETERS = "parcelParameters";
    private static final String ARG_SENDER_ID = "senderId";
    private static final String ARG_RECEIVER_ID = "receiverId";
    private static final String ARG_PROFILE_TYPE = "profileType";
    private static final String ARG_BY_COURIER = "ARG_BY_COURIER";
    private static final String ARG_DELIVERY_METHOD = "ARG_DELIVERY_METHOD";

    /**
     * Holds one inflated item layout per enclosure; button visibility caps it at five.
     */
    ViewGroup contentContainer;
    View addEnclosureButton;

    private boolean deliveryByCourier;
    private Address addressFrom;
    private DeliveryMethod deliveryMethod;

    private boolean isParcelEdit;
    private String editInfo;
    private Country country;
    private PackageType packageType;
    private ParcelParameters parcelParameters;
    private String senderId;
    private String receiverId;
    private ProfileType profileType;

    /**
     * Reads back what the constructor stored; package type, profile type and delivery method
     * travel as byte ids.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        Bundle args = getArguments();
        isParcelEdit = args.getBoolean(ARG_IS_PARCEL_EDIT);
        editInfo = args.getString(ARG_EDIT_INFO);
        country = Country.fromBundle(args.getBundle(ARG_COUNTRY));
        packageType = PackageType.fromId(args.getByte(ARG_PARCEL_TYPE));
        parcelParameters = new ParcelParameters(args.getBundle(ARG_PARCEL_PARAMETERS));
        senderId = args.getString(ARG_SENDER_ID);
        receiverId = args.getString(ARG_RECEIVER_ID);
        profileType = ProfileType.fromId(args.getByte(ARG_PROFILE_TYPE));
        addressFrom = new Address(args.getBundle("ARG_SENDER_ADDRESS"));
        deliveryMethod = DeliveryMethod.fromId(args.getByte(ARG_DELIVERY_METHOD));
        deliveryByCourier = args.getBoolean(ARG_BY_COURIER);

        View contentView = inflater.inflate(R.layout.fragment_enclosures_ems_abroad, container, false);
        contentContainer = contentView.findViewById(R.id.content_container);
        addEnclosureButton = contentView.findViewById(R.id.add_enclosure);
        // Edit mode starts with the stored items instead of one blank item.
        if (!isParcelEdit) {
            addSpoiler(null);
        } else fillTheFieldsWhenParcelEdit();
        // A new item is added only when every existing item passes validation.
        addEnclosureButton.setOnClickListener(v -> {
            try {
                validateData();
            } catch (InvalidValue invalidValue) {
                return;
            }
            addSpoiler(null);
        });

        return contentView;
    }


    /**
     * No-argument constructor so the framework can recreate the fragment; its state then comes
     * from the saved arguments.
     */
    public SpoilerEmsEnclosureAbroadFragment() {
    }

    /**
     * Checks each item in turn and keeps going after a bad one, so every item gets checked. An
     * item needs an HS code of at least six characters and a country of origin of exactly two, so
     * "8471" fails and "UA" passes. Each valid item is collapsed and its weight added to the
     * total. Items of 200 and 300 give 500, which the package type then checks against the parcel
     * parameters. Throws InvalidValue if anything failed.
     */
    public void validateData() throws InvalidValue {
        ApplyActivity applyActivity = (ApplyActivity) getParentActivity();
        applyActivity.hideKeyboard();
        int allWeight = 0;
        boolean isValid = true;
        for (int i = 0; i < contentContainer.getChildCount(); i++) {

            EnclosureEmsSpoilerView enclosureItemView = (EnclosureEmsSpoilerView) contentContainer.getChildAt(i);
            try {
                if (enclosureItemView.getValue().hsCode.isEmpty()
                        || enclosureItemView.getValue().countryOfOrigin.isEmpty()
                        || enclosureItemView.getValue().hsCode.length() < 6
                        || enclosureItemView.getValue().countryOfOrigin.length() != 2) {

                    applyActivity.showAutoHidingWarningPopup(getResources().getString(R.string.hs_code_and_county_of_origin_warning));
                    throw new InvalidValue();
                }
                // throws InvalidValue when the item is incomplete
                enclosureItemView.getValue();

                enclosureItemView.setExpanded(false);
                allWeight+=enclosureItemView.getWeight();
            } catch (InvalidValue e) {
                isValid = false;
            }
        }

        try {
            packageType.validate(allWeight,parcelParameters);
        } catch (InvalidValue invalidValue) {
            applyActivity.showWarningPopup(getResources().getString(R.string.all_weight_warning));
            isValid = false;
        }
        // Success leaves the button states as they are; updateErrorState is what re-enables them.
        if (isValid) return;

        else {
            // Dims the add button and disables submit before throwing, so both callers simply
            // return.
            addEnclosureButton.setAlpha(0.5f);
            setSubmitButtonState(SubmitButton.STATE_DISABLED);
            throw new InvalidValue();
        }
    }

    /**
     * Inflates one item and wires its listeners. An error-state change recomputes the buttons.
     * Expanding an item collapses all others, so at most one is open. Deleting removes the item
     * and shows the add button again.
     */
    private void addSpoiler(EnclosureEms enclosureEms) {
        final Activity activity = getParentActivity();
        View enclosureItemContainer = activity.getLayoutInflater().inflate(R.layout.item_enclosure_ems, contentContainer, false);
        EnclosureEmsSpoilerView enclosureItemEmsView = enclosureItemContainer.findViewById(R.id.enclosure_item_ems);
        enclosureItemEmsView.addErrorStateChangeListener(errorState -> updateErrorState());
        enclosureItemEmsView.addExpandStateChangedListener(spoilerExpanded -> {
            if (spoilerExpanded) {
                for (int i = 0; i < contentContainer.getChildCount(); i++) {
                    EnclosureEmsSpoilerView child = (EnclosureEmsSpoilerView) contentContainer.getChildAt(i);
                    if (child != enclosureItemEmsView) child.setExpanded(false);
                }
            }
        });
        enclosureItemEmsView.setDeleteListener(() -> {
            contentContainer.removeView(enclosureItemContainer);
            // The last remaining item loses both language variants of its delete button, so at
            // least one item always stays.
            if (contentContainer.getChildCount()==1) {
                EnclosureEmsSpoilerView enclosureEmsSpoilerView= (EnclosureEmsSpoilerView)contentContainer.getChildAt(0);
                enclosureEmsSpoilerView.findViewById(R.id.delete_button_en).setVisibility(View.GONE);
                enclosureEmsSpoilerView.findViewById(R.id.delete_button_ua).setVisibility(View.GONE);
            }
            addEnclosureButton.setVisibility(View.VISIBLE);
            updateErrorState();
        });
        // The first item added to an empty container cannot be deleted.
        if (contentContainer.getChildCount() == 0) enclosureItemEmsView.setDeleteButtonVisible(false);

        // Prefilled items from edit or restore start collapsed.
        if (enclosureEms != null) {
            enclosureItemEmsView.setEnclosure(enclosureEms.uuid, enclosureEms.titleEn, enclosureEms.titleUa, enclosureEms.weight, enclosureEms.cost, enclosureEms.quantity, enclosureEms.hsCode, enclosureEms.countryOfOrigin);
            enclosureItemEmsView.setExpanded(false);
        }

        contentContainer.addView(enclosureItemContainer);
        ThisApp.logEvent(activity, "Ов_за_кордон_EMS_6");

        // Hides the add button once five items exist; deleting one makes it visible again.
        if (contentContainer.getChildCount()>=5) addEnclosureButton.setVisibility(View.INVISIBLE);
    }


    /**
     * Stops at the first item in error and dims add and disables submit; only when no item reports
     * an error are both enabled.
     */
    private void updateErrorState() {
        for (int i = 0; i < contentContainer.getChildCount(); i++) {
            EnclosureEmsSpoilerView child = contentContainer.getChildAt(i).findViewById(R.id.enclosure_item_ems);
            if (child.getErrorState()) {
                addEnclosureButton.setAlpha(0.5f);
                setSubmitButtonState(SubmitButton.STATE_DISABLED);
                return;
            }
        }
        addEnclosureButton.setAlpha(1f);
        setSubmitButtonState(SubmitButton.STATE_ENABLED);
    }

    /**
     * Converts each item through getValue().toBundle(); an incomplete item turns InvalidValue into
     * a RuntimeException, so callers must validate first, as implementSubmit does.
     */
    private ArrayList<Bundle> getEnclosureList() {
        ArrayList<Bundle> enclosureList = new ArrayList<>();
        try {
            for (int i = 0; i < contentContainer.getChildCount(); i++) {
                EnclosureEmsSpoilerView view = contentContainer.getChildAt(i).findViewById(R.id.enclosure_item_ems);
                enclosureList.add(view.getValue().toBundle());
            }
        } catch (InvalidValue invalidValue) {
            throw new RuntimeException(invalidValue);
        }
        return enclosureList;
    }

    @Override
    protected void implementSubmit() {
        try {
            validateData();
        } catch (InvalidValue invalidValue) {
            return;
        }
        final Activity activity = getParentActivity();
        ArrayList<Bundle> enclosures = getEnclosureList();
        // Everything received from the previous step is forwarded, with the enclosure Bundles
        // added.
        activity.openFragment(new InfoForCustomsFragmentEms(isParcelEdit, editInfo, country, packageType, parcelParameters, senderId, receiverId, enclosures, profileType, deliveryMethod, deliveryByCourier, addressFrom), (byte) 1);
    }

    /**
     * Parses editInfo and uses only the first parcel's items. Weight and value strings are parsed
     * as integers, so "250" becomes 250. Any parse or data error is printed; items added before it
     * remain and the rest are skipped.
     */
    private void fillTheFieldsWhenParcelEdit(){
        Gson gson = new Gson();
        try {
            EditShipmentAbroadData editShipmentAbroadData = gson.fromJson(editInfo, EditShipmentAbroadData.class);
            ArrayList<ParcelItems> parcelItemsList = editShipmentAbroadData.getParcels().get(0).getParcelItems();
            for (int i = 0; i < parcelItemsList.size(); i++) {
                EnclosureEms enclosureEms = new EnclosureEms(parcelItemsList.get(i).getUuid(), parcelItemsList.get(i).getLatinName(), parcelItemsList.get(i).getName(), Integer.parseInt(parcelItemsList.get(i).getWeight()), Integer.parseInt(parcelItemsList.get(i).getValue()), parcelItemsList.get(i).getQuantity().intValue(),  parcelItemsList.get(i).getHsCode(), parcelItemsList.get(i).getCountryOfOrigin());
                addSpoiler(enclosureEms);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public Bundle saveState() {
        Bundle state = new Bundle();
        state.putParcelableArrayList("enclosureList",getEnclosureList());
        return state;
    }

    @Override
    public void restoreFromState(Bundle restoredState) {
        contentContainer.removeAllViews();
        ArrayList<Bundle> enclosureList= restoredState.getParcelableArrayList("enclosureList");
        for (Bundle e : enclosureList) {
            addSpoiler(new EnclosureEms(e));
        }
    }

    @Override
    protected float getProgressFraction() {
        return 0.8f;
    }


    /**
     * Packs every value into the argument Bundle for createContentView; packageType,
     * parcelParameters, profileType and addressFrom must be non-null because methods are called on
     * them here.
     */
    public SpoilerEmsEnclosureAbroadFragment(boolean isParcelEdit, String editInfo, Country country, PackageType packageType, ParcelParameters parcelParameters, String senderId, String receiverId, ProfileType profileType, DeliveryMethod deliveryMethod, boolean byCourier, Address addressFrom) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_PARCEL_EDIT, isParcelEdit);
        args.putString(ARG_EDIT_INFO, editInfo);
        args.putBundle(ARG_COUNTRY, Country.toBundle(country));
        args.putByte(ARG_PARCEL_TYPE, packageType.toId());
        args.putBundle(ARG_PARCEL_PARAMETERS, parcelParameters.toBundle());
        args.putString(ARG_SENDER_ID, senderId);
        args.putString(ARG_RECEIVER_ID, receiverId);
        args.putByte(ARG_PROFILE_TYPE, profileType.toId());
        args.putBoolean(ARG_BY_COURIER, byCourier);
        args.putByte(ARG_DELIVERY_METHOD, DeliveryMethod.toId(deliveryMethod));
        args.putBundle("ARG_SENDER_ADDRESS", addressFrom.toBundle());
        setArguments(args);

    }

}
