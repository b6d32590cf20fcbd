/*
 * Collects the receiver's name and contact details for an abroad shipment as one step of the apply
 * flow, letting the user switch between a personal form and a company form. The constructor packs
 * every earlier step's choice into the arguments Bundle, and createContentView unpacks them into
 * fields before building the view. The form itself belongs to a swappable ValueLayoutController
 * that is placed in a FrameLayout, and its error state drives the submit button. On submit the
 * controller's value, together with the unpacked fields, is handed to the next step. saveState and
 * restoreFromState round-trip whichever receiver type was filled in.
 */
package ua.valretor.android.app.ui.fragment.apply.abroad;

import android.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ValueChangedListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;

import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.Address;
import ua.valretor.android.app.model.ClientInfo;
import ua.valretor.android.app.model.Country;
import ua.valretor.android.app.model.DeliveryMethod;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.model.ParcelParameters;
import ua.valretor.android.app.model.ProfileType;
import ua.valretor.android.app.model.ReceiverAbroadCompanyInfo;
import ua.valretor.android.app.model.ReceiverPersonalInfoAbroad;
import ua.valretor.android.app.model.editShipment.abroad.EditShipmentAbroadData;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.controller.ValueLayoutController;
import ua.valretor.android.app.ui.controller.apply.abroad.ReceiverApplyAbroadCompanyInfoController;
import ua.valretor.android.app.ui.controller.apply.abroad.ReceiverApplyAbroadPersonalInfoController;
import ua.valretor.android.app.ui.fragment.apply.ApplyProgressFragment;
import ua.valretor.android.app.ui.view.ExpandableListView;
import ua.valretor.android.app.ui.view.SubmitButton;

public class ReceiverInfoFragment extends ApplyProgressFragment {
    private static final String ARG_PARCEL_PARAMETERS = "parcelParameters";
    private static final String ARG_COUNTRY = "country";
    private static final String ARG_PARCEL_TYPE = "parcelType";
    private static final String ARG_IS_PARCEL_EDIT = "isParcelEdit";
    private static final String ARG_PROFILE_TYPE = "profileType";
    /**
     * JSON text of the shipment being edited; setInfoWhenParcelEdit parses it only when
     * isParcelEdit is true.
     */
    private String editInfo;
    private DeliveryMethod deliveryMethod;
    private static final String ARG_DELIVERY_METHOD = "ARG_DELIVERY_METHOD";
    private PackageType packageType;
    private String senderId;
    private boolean isParcelEdit;
    private static final String ARG_EDIT_INFO = "editInfo";
    private Country country;
    /**
     * Host for the current controller's view; setLayoutController clears it before adding a new
     * one.
     */
    private FrameLayout container;
    private ProfileType profileType;
    /**
     * The form now on screen; submit, the error listener and saveState all read from this one
     * reference.
     */
    private ValueLayoutController<ClientInfo> layoutController;
    private ParcelParameters parcelParameters;
    /**
     * The order matters: index 0 is the personal label and index 1 the company label, and both the
     * selection listener and restoreFromState rely on it.
     */
    private String[] receiverType;
    private boolean deliveryByCourier;
    private Address addressFrom;
    private static final String ARG_BY_COURIER = "ARG_BY_COURIER";
    private ExpandableListView<String> receiverExpandableView;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; that
     * path gets its data from the saved arguments.
     */
    public ReceiverInfoFragment() {
    }

    public ReceiverInfoFragment(boolean isParcelEdit, String editInfo, Country country, PackageType packageType,
                                ParcelParameters parcelParameters, String senderId, ProfileType profileType,
                                DeliveryMethod deliveryMethod, boolean deliveryByCourier, Address addressFrom) {
        // Data is stored in the arguments rather than in fields so it survives recreation;
        // createContentView reads it back.
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARG_IS_PARCEL_EDIT, isParcelEdit);
        arguments.putString(ARG_EDIT_INFO, editInfo);
        arguments.putByte(ARG_PROFILE_TYPE, profileType.toId());
        arguments.putBundle(ARG_COUNTRY, Country.toBundle(country));
        arguments.putByte(ARG_PARCEL_TYPE, packageType.toId());
        arguments.putBundle(ARG_PARCEL_PARAMETERS, parcelParameters.toBundle());
        // This key and "ARG_SENDER_ADDRESS" are literal strings, not constants, so they must match
        // the reads in createContentView exactly.
        arguments.putString("senderId", senderId);
        arguments.putBoolean(ARG_BY_COURIER, deliveryByCourier);
        arguments.putByte(ARG_DELIVERY_METHOD, DeliveryMethod.toId(deliveryMethod));
        arguments.putBundle("ARG_SENDER_ADDRESS", addressFrom.toBundle());
        setArguments(arguments);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        Activity activity = getParentActivity();

        // The labels are built from string resources here, not in the constructor, because the
        // fragment has a context only once its view is being created.
        receiverType = new String[]{getString(R.string.persona), getString(R.string.company)};
        Bundle arguments = getArguments();
        isParcelEdit = arguments.getBoolean(ARG_IS_PARCEL_EDIT);
        editInfo = arguments.getString(ARG_EDIT_INFO);
        country = Country.fromBundle(arguments.getBundle(ARG_COUNTRY));
        packageType = PackageType.fromId(arguments.getByte(ARG_PARCEL_TYPE));
        parcelParameters = new ParcelParameters(arguments.getBundle(ARG_PARCEL_PARAMETERS));
        senderId = arguments.getString("senderId");
        profileType = ProfileType.fromId(arguments.getByte(ARG_PROFILE_TYPE));
        deliveryMethod = DeliveryMethod.fromId(arguments.getByte(ARG_DELIVERY_METHOD));
        deliveryByCourier = arguments.getBoolean(ARG_BY_COURIER);
        addressFrom = new Address(arguments.getBundle("ARG_SENDER_ADDRESS"));

        View v = inflater.inflate(R.layout.fragment_apply_receiver_info, container, false);
        this.container = (FrameLayout) v.findViewById(R.id.content_container);


        receiverExpandableView = (ExpandableListView<String>) v.findViewById(R.id.receiver_expandable_list);
        receiverExpandableView.setItems(receiverType);
        // The selected label is compared with the two entries of receiverType; any other value
        // keeps the current controller but still refreshes the submit button.
        receiverExpandableView.addValueChangedListener(type -> {
            if (type.equals(receiverType[0])) {
                setLayoutController(new ReceiverApplyAbroadPersonalInfoController());
            } else if (type.equals(receiverType[1])) {
                setLayoutController(new ReceiverApplyAbroadCompanyInfoController());
            }
            onErrorStateChanged();
        });


        // A new view always starts on the personal form until a selection or restoreFromState
        // changes it.
        setLayoutController(new ReceiverApplyAbroadPersonalInfoController());

        // Analytics event for this step, per package type
        if (packageType == PackageType.SMALL_BAG) {
            ThisApp.logEvent(activity, "Ов_за_кордон_Пакет_4");
        } else if (packageType == PackageType.PARCEL) {
            ThisApp.logEvent(activity, "Ов_за_кордон_Посилка_4");
        } else if (packageType == PackageType.EMS) {
            ThisApp.logEvent(activity, "Ов_за_кордон_EMS_4");
        } else if (packageType == PackageType.LETTER) {
            ThisApp.logEvent(activity, "Ов_за_кордон_Лист_4");
        } else if (packageType == PackageType.PRIME) {
            ThisApp.logEvent(activity, "Ов_за_кордон_PRIME_4");
        }

        return v;
    }

    public void setLayoutController(ValueLayoutController<ClientInfo> contentController) {
        LayoutInflater inflater = ((PopupActivity) getParentActivity()).getLayoutInflater();
        // The listener is detached from the old controller so that stale forms stop toggling the
        // submit button.
        if (this.layoutController != null) {
            this.layoutController.removeErrorStateChangedListener(errorStateChangeListener);
        }
        this.layoutController = contentController;

        container.removeAllViews();
        if (contentController != null) {
            container.addView(contentController.createView(inflater, container));
            // When editing, the new controller is prefilled with a ReceiverPersonalInfoAbroad
            // built from editInfo, whichever controller type was passed in.
            if (isParcelEdit) {
                this.layoutController.setValue(setInfoWhenParcelEdit());
            }
        }
        this.layoutController.addErrorStateChangedListener(errorStateChangeListener);
    }

    private void onErrorStateChanged() {
        // An error state of true disables submit, and false enables it.
        setSubmitButtonState((this.layoutController.getErrorState()) ? SubmitButton.STATE_DISABLED : SubmitButton.STATE_ENABLED);
    }

    /**
     * A single listener instance is held in a field so that removeErrorStateChangedListener gets
     * the same reference that was added.
     */
    private final ValueChangedListener<Boolean> errorStateChangeListener = error -> onErrorStateChanged();

    @Override
    protected void implementSubmit() {
        Activity activity = getParentActivity();
        try {
            // getValue throws InvalidValue when the form fails validation; in that case no
            // navigation happens and the button is disabled instead.
            ClientInfo clientInfo = layoutController.getValue();
            activity.openFragment(new ReceiverAddressFragmentLetter(isParcelEdit, editInfo, country, packageType,
                            parcelParameters, senderId, clientInfo, profileType, deliveryMethod, deliveryByCourier, addressFrom),
                    (byte) 1);
        } catch (InvalidValue invalidValue) {
            setSubmitButtonState(SubmitButton.STATE_DISABLED);
        }
    }

    /**
     * Any failure while parsing or reading is caught, so the method never throws and falls back to
     * empty strings. For example, a null editInfo makes Gson return null, getRecipient then
     * throws, and the result is an empty name and an empty phone.
     */
    private ReceiverPersonalInfoAbroad setInfoWhenParcelEdit() {
        Gson gson = new Gson();
        String name = "";
        String phone = "";

        try {
            EditShipmentAbroadData editShipmentAbroadData = gson.fromJson(editInfo, EditShipmentAbroadData.class);

            name = editShipmentAbroadData.getRecipient().getLatinName();
            phone = editShipmentAbroadData.getRecipient().getPhoneNumber();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ReceiverPersonalInfoAbroad(name, phone);
    }

    @Override
    public Bundle saveState() {
        Bundle bundle = new Bundle();

        try {
            // An invalid form throws before anything is stored, so the returned Bundle is empty.
            ClientInfo r = this.layoutController.getValue();
            try {
                // Only one of the two casts succeeds, so at most one key is written, and
                // restoreFromState uses it to tell the types apart.
                ReceiverPersonalInfoAbroad c = (ReceiverPersonalInfoAbroad) r;
                bundle.putBundle("receiverPersonalInfo", c.toBundle());
            } catch (ClassCastException e) {
            }

            try {
                ReceiverAbroadCompanyInfo c = (ReceiverAbroadCompanyInfo) r;
                bundle.putBundle("receiverCompanyInfo", c.toBundle());
            } catch (ClassCastException e) {
            }
        } catch (InvalidValue e) {
        }

        return bundle;
    }

    @Override
    public void restoreFromState(Bundle bundle) {
        // The personal key is checked first; a Bundle without either key leaves the form as it is.
        if (bundle.containsKey("receiverPersonalInfo")) {
            ReceiverPersonalInfoAbroad ret = new ReceiverPersonalInfoAbroad(bundle.getBundle("receiverPersonalInfo"));
            // The type is selected before the value is applied. If that selection fires the
            // listener and swaps the controller, the value still lands on the newly installed
            // form.
            this.receiverExpandableView.setValue(receiverType[0]);
            this.layoutController.setValue(ret);
        } else if (bundle.containsKey("receiverCompanyInfo")) {
            ReceiverAbroadCompanyInfo ret = new ReceiverAbroadCompanyInfo(bundle.getBundle("receiverCompanyInfo"));
            this.receiverExpandableView.setValue(receiverType[1]);
            this.layoutController.setValue(ret);
        }
    }

    @Override
    protected float getProgressFraction() {
        // A fixed share reported to ApplyProgressFragment for this step of the flow.
        return 0.6111f;
    }
}
