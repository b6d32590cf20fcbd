/*
 * Collects the sender's identity as one step of an application flow that reports its progress. The
 * constructor packs the shipment details into the fragment arguments. createContentView unpacks
 * them, loads the sender profile and puts a ValueLayoutController for either a person or a company
 * into the content container. A user with a non-empty user id gets a fixed form filled by
 * initLogin from the profile; anyone else picks the sender type from a list that swaps between the
 * two controllers. The controller's error state enables or disables the submit button,
 * implementSubmit hands the entered ClientInfo on to SenderAddressFragment, and saveState and
 * restoreFromState keep the entered data in a bundle.
 */
package ua.valretor.android.app.ui.fragment.apply.abroad;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Units;
import android.view.LayoutInflater;
import android.view.ValueChangedListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.ClientInfo;
import ua.valretor.android.app.model.CompanyInfo;
import ua.valretor.android.app.model.Country;
import ua.valretor.android.app.model.DeliveryMethod;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.model.ParcelParameters;
import ua.valretor.android.app.model.PersonalInfo;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.model.ProfileType;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.activity.apply.ApplyActivity;
import ua.valretor.android.app.ui.controller.ValueLayoutController;
import ua.valretor.android.app.ui.controller.apply.CompanyInfoController;
import ua.valretor.android.app.ui.controller.apply.PersonalInfoController;
import ua.valretor.android.app.ui.fragment.apply.ApplyProgressFragment;
import ua.valretor.android.app.ui.view.EditText;
import ua.valretor.android.app.ui.view.ExpandableListView;
import ua.valretor.android.app.ui.view.SubmitButton;

public class SenderInfoFragment extends ApplyProgressFragment {

    /**
     * The constructor writes and createContentView reads under these keys, so a key renamed in one
     * place must be renamed in the other.
     */
    private static final String ARG_PROFILE = "ARG_PROFILE";
    private static final String ARG_COUNTRY = "country";
    private static final String ARG_DELIVERY_METHOD = "ARG_DELIVERY_METHOD";
    private static final String ARG_BY_COURIER = "ARG_BY_COURIER";
    private static final String ARG_PARCEL_TYPE = "parcelType";
    private static final String ARG_PARCEL_PARAMETERS = "parcelParameters";
    private static final String ARG_EDIT_INFO = "editInfo";
    private static final String ARG_IS_PARCEL_EDIT = "isParcelEdit";

    /**
     * These labels are both the items shown in the list and the values compared in the listener,
     * implementSubmit and restoreFromState, so changing the text changes the identifier too.
     */
    private static final String SENDER_TYPE_INDIVIDUAL = "Фізична особа";
    private static final String SENDER_TYPE_COMPANY = "Юридична особа/ФОП";
    private static final String[] SENDER_TYPES = { SENDER_TYPE_INDIVIDUAL,
            SENDER_TYPE_COMPANY, };

    /**
     * The form in use; it is replaced only through setLayoutController, which moves the error
     * listener to the new instance.
     */
    private ValueLayoutController<ClientInfo> layoutController;

    private FrameLayout container;
    private ExpandableListView<String> senderTypesExpandableList;
    private Country country;
    private DeliveryMethod deliveryMethod;
    private boolean deliveryByCourier;
    private PackageType packageType;
    private ParcelParameters parcelParameters;
    private Profile profile;
    private FrameLayout blockButtons;
    private FrameLayout inputWrapper;
    private boolean isParcelEdit;
    private String editInfo;

    /**
     * Needed so the system can recreate the fragment; the values then come from the arguments
     * saved with it.
     */
    public SenderInfoFragment() {

    }

    /**
     * Profile, packageType and parcelParameters are dereferenced here, so a null for any of them
     * throws NullPointerException before any argument is stored.
     */
    public SenderInfoFragment(boolean isParcelEdit, String editInfo, Country country, PackageType packageType, ParcelParameters parcelParameters, Profile profile, boolean deliveryByCourier, DeliveryMethod deliveryMethod) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_PARCEL_EDIT, isParcelEdit);
        args.putString(ARG_EDIT_INFO, editInfo);
        args.putBundle(ARG_PROFILE, profile.toBundle());
        args.putBundle(ARG_COUNTRY, Country.toBundle(country));
        args.putByte(ARG_PARCEL_TYPE, packageType.toId());
        args.putBundle(ARG_PARCEL_PARAMETERS, parcelParameters.toBundle());
        args.putBoolean(ARG_BY_COURIER, deliveryByCourier);
        args.putByte(ARG_DELIVERY_METHOD, DeliveryMethod.toId(deliveryMethod));
        setArguments(args);
    }

    @NonNull
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup root) {
        final ApplyActivity activity = (ApplyActivity) getParentActivity();

        Bundle args = getArguments();

        // The edit flags are read first because loading the profile below depends on both of them.
        isParcelEdit = args.getBoolean(ARG_IS_PARCEL_EDIT);
        editInfo = args.getString(ARG_EDIT_INFO);

        // In edit mode the sender profile is parsed from editInfo rather than read from the
        // arguments. join makes this method wait for the parse, so profile is set before initLogin
        // reads it. If parsing throws, the exception is printed and the profile from the arguments
        // is used instead.
        if(!isParcelEdit) {
            this.profile = new Profile(args.getBundle(ARG_PROFILE));
        }else{
            Thread thread = new Thread(() -> {
                try {
                    profile = Profile.parseSenderProfileFromEditInfo(getActivity(), editInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            thread.start();

            try {
                thread.join();
            } catch (InterruptedException e) {}
            // Covers both an exception during parsing and a parse that returns null.
            if (profile == null) {
                profile = new Profile(args.getBundle(ARG_PROFILE));
            }
        }
        country = Country.fromBundle(args.getBundle(ARG_COUNTRY));
        packageType = PackageType.fromId(args.getByte(ARG_PARCEL_TYPE));
        parcelParameters = new ParcelParameters(args.getBundle(ARG_PARCEL_PARAMETERS));
        deliveryMethod = DeliveryMethod.fromId(args.getByte(ARG_DELIVERY_METHOD));
        deliveryByCourier = args.getBoolean(ARG_BY_COURIER);
        View view = inflater.inflate(R.layout.fragment_apply_sender_personal_info, root, false);

        // bind views
        container = view.findViewById(R.id.content_container);
        senderTypesExpandableList = view.findViewById(R.id.sender_expandable_list);

        // TextUtils.isEmpty treats null and "" alike, so a missing user id also leads to the free
        // choice of sender type.
        if (TextUtils.isEmpty(Profile.getUserId(activity))) {
            senderTypesExpandableList.setItems(SENDER_TYPES);
            // Each form has its own error state, so the button is recomputed after every switch; a
            // value matching neither label keeps the current form but still recomputes.
            senderTypesExpandableList.addValueChangedListener(value -> {
                if (SENDER_TYPE_INDIVIDUAL.equals(value)) {
                    setLayoutController(new PersonalInfoController() {
                        @Override
                        protected boolean toAllowOnlyLatinValues() {
                            return true;
                        }
                    });
                } else if (SENDER_TYPE_COMPANY.equals(value)) {
                    setLayoutController(new CompanyInfoController() {
                        @Override
                        protected boolean toAllowOnlyLatinValues() {
                            return true;
                        }
                    });
                }
                onErrorStateChanged();
            });
            // set default selected item
            setLayoutController(new PersonalInfoController() {
                @Override
                protected boolean toAllowOnlyLatinValues() {
                    return true;
                }
            });
            senderTypesExpandableList.setValue(SENDER_TYPE_INDIVIDUAL);
        } else {
            initLogin();
        }

        // After 1000 ms a popup is shown whose close button hides it; the 70 dp passed to
        // showPopup are converted to pixels for the screen density.
        activity.postDelayed(() -> activity.showPopup((inflater1, root1) -> {
            View popupView = inflater1.inflate(R.layout.popup_language_recomendation, root1, false);
            popupView.findViewById(R.id.close_button).setOnClickListener(v -> activity.hidePopup());
            return  popupView;
        }, Units.dpToPx(70, activity)), 1000);

        // One analytics event per package type; any other type logs nothing.
        if(packageType == PackageType.SMALL_BAG){
            ThisApp.logEvent(activity, "Ов_за_кордон_Пакет_2");
        }else if(packageType == PackageType.PARCEL){
            ThisApp.logEvent(activity, "Ов_за_кордон_Посилка_2");
        }else if(packageType == PackageType.EMS){
            ThisApp.logEvent(activity, "Ов_за_кордон_EMS_2");
        }else if(packageType == PackageType.LETTER){
            ThisApp.logEvent(activity, "Ов_за_кордон_Лист_2");
        }else if(packageType == PackageType.PRIME) {
            ThisApp.logEvent(activity, "Ов_за_кордон_PRIME_2");
        }
        // In edit mode the button block is shown and the inputs are dimmed to half opacity;
        // otherwise both fields stay null.
        if(isParcelEdit){
            blockButtons = view.findViewById(R.id.block_buttons);
            inputWrapper = view.findViewById(R.id.input_wrapper);

            blockButtons.setVisibility(View.VISIBLE);

            inputWrapper.setAlpha(0.5f);
        }

        return view;
    }

    /**
     * Fills a fixed form from the loaded profile: a profile without companyInfo gets the person
     * form, any other gets the company form, and the type list is reduced to that one item and
     * hidden.
     */
    private void initLogin() {
        if(profile.companyInfo == null) {
            setLayoutController(new PersonalInfoController() {
                @Override
                protected boolean toAllowOnlyLatinValues() {
                    return true;
                }
            });
            // The controller is filled first, and the split name below then overwrites the first
            // name and surname fields it set.
            layoutController.setValue(profile.personalInfo);
            String fullName = profile.personalInfo.latinName;
            String firstName;
            String secondName;
            String lastName;
            if (!isParcelEdit) {
                if (!TextUtils.isEmpty(fullName)) {
                    // Splits on single spaces: "Ivan Shevchenko" sets first name Ivan and surname
                    // Shevchenko, a third token is ignored, and a first token that is the literal
                    // text "null" is not written.
                    String[] splitName = fullName.split(" ");
                    if (splitName.length > 0) {
                        firstName = splitName[0];
                        if(!firstName.equals("null")) ((EditText) container.findViewById(R.id.firstname_field)).setText(firstName);
                    }
                    if (splitName.length > 1) {
                        lastName = splitName[1];
                        ((EditText) container.findViewById(R.id.surname_field)).setText(lastName);
                    }
                }
            } else {
                if (!TextUtils.isEmpty(fullName)) {
                    String[] splitName = fullName.split(" ");
                    if (splitName.length > 0) {
                        firstName = splitName[0];
                        if(!firstName.equals("null")) ((EditText) container.findViewById(R.id.firstname_field)).setText(firstName);
                    }
                    // Edit mode also reads a patronymic: "Ivan Petrovych Shevchenko" gives Ivan,
                    // Petrovych and Shevchenko, while two tokens fill only first name and surname.
                    if (splitName.length >= 3) {
                        secondName = splitName[1];
                        lastName = splitName[2];
                        ((EditText) container.findViewById(R.id.patronymic_field)).setText(secondName);
                        ((EditText) container.findViewById(R.id.surname_field)).setText(lastName);
                    } else if(splitName.length == 2){
                        lastName = splitName[1];
                        ((EditText) container.findViewById(R.id.surname_field)).setText(lastName);
                    }
                }
            }

            // A single item that is hidden keeps the sender type from being changed, so
            // implementSubmit always sees INDIVIDUAL here.
            senderTypesExpandableList.setItems(new String[] { SENDER_TYPE_INDIVIDUAL });
            senderTypesExpandableList.setValue(SENDER_TYPE_INDIVIDUAL);
            senderTypesExpandableList.setVisibility(View.GONE);
        } else {
            setLayoutController(new CompanyInfoController() {
                @Override
                protected boolean toAllowOnlyLatinValues() {
                    return true;
                }
            });
            // The company form takes the company data as it is, without any name splitting.
            layoutController.setValue(profile.companyInfo);
            senderTypesExpandableList.setItems(new String[] { SENDER_TYPE_COMPANY });
            senderTypesExpandableList.setValue(SENDER_TYPE_COMPANY);
            senderTypesExpandableList.setVisibility(View.GONE);
        }
    }

    /**
     * Detaches the error listener from the old controller so it can no longer toggle the button,
     * clears the container, adds the new form's view and attaches the same listener to the new
     * controller.
     */
    @SuppressWarnings("unchecked")
    public void setLayoutController(ValueLayoutController<ClientInfo> layoutController) {
        LayoutInflater inflater = ((PopupActivity) getParentActivity()).getLayoutInflater();

        if (this.layoutController != null) {
            this.layoutController.removeErrorStateChangedListener(errorStateChangeListener);
        }
        this.layoutController = layoutController;
        container.removeAllViews();
        if (layoutController != null) {
            container.addView(layoutController.createView(inflater, container));
        }
        this.layoutController.addErrorStateChangedListener(errorStateChangeListener);
    }

    /**
     * Kept in one field so the exact reference added to a controller can later be removed from it.
     */
    private final ValueChangedListener<Boolean> errorStateChangeListener =
            v -> onErrorStateChanged();

    /**
     * An error state of true disables submit; false enables it.
     */
    private void onErrorStateChanged() {
        setSubmitButtonState(layoutController.getErrorState()
                ? SubmitButton.STATE_DISABLED
                : SubmitButton.STATE_ENABLED);
    }

    /**
     * Hides the language popup and moves on to the address step with all collected data; if the
     * form value is invalid the button is disabled and the fragment stays.
     */
    @Override
    protected void implementSubmit() {
        final ApplyActivity activity = (ApplyActivity) getParentActivity();
        activity.hidePopup();
        try {
            ClientInfo clientInfo = layoutController.getValue();
            // Any list value other than the company label maps to INDIVIDUAL.
            ProfileType profileType = SENDER_TYPE_COMPANY.equals(senderTypesExpandableList.getValue())
                    ? ProfileType.PE : ProfileType.INDIVIDUAL;
            activity.openFragment(new SenderAddressFragment(isParcelEdit, editInfo, country, packageType, parcelParameters, clientInfo, profileType, profile, deliveryMethod, deliveryByCourier), (byte) 1);
        } catch (InvalidValue invalidValue) {
            setSubmitButtonState(SubmitButton.STATE_DISABLED);
        }
    }

    @Override
    protected float getProgressFraction() {
        return 0.3889f;
    }

    /**
     * Stores the form value under "personalInfo" or "companyInfo" according to its runtime type;
     * an invalid form or another ClientInfo type yields an empty bundle.
     */
    @Override
    public Bundle saveState() {
        Bundle bundle = new Bundle();
        try {
            ClientInfo clientInfo = layoutController.getValue();
            try {
                // The casts act as type tests: the one that throws ClassCastException is skipped,
                // so at most one key is written.
                PersonalInfo personalInfo = (PersonalInfo) clientInfo;
                bundle.putBundle("personalInfo", personalInfo.toBundle());
            } catch (ClassCastException e) {
            }
            try {
                CompanyInfo companyInfo = (CompanyInfo) clientInfo;
                bundle.putBundle("companyInfo", companyInfo.toBundle());
            } catch (ClassCastException e) {
            }
        } catch (InvalidValue invalidValue) {
        }
        return bundle;
    }

    @Override
    public void restoreFromState(Bundle bundle) {
        // The list value is set before the data; if that notifies the listener added in
        // createContentView, the matching form is installed before it is filled. A bundle with
        // neither key changes nothing.
        if (bundle.containsKey("personalInfo")) {
            PersonalInfo personalInfo = new PersonalInfo(bundle.getBundle("personalInfo"));
            senderTypesExpandableList.setValue(SENDER_TYPE_INDIVIDUAL);
            layoutController.setValue(personalInfo);
        } else if (bundle.containsKey("companyInfo")) {
            CompanyInfo companyInfo = new CompanyInfo(bundle.getBundle("companyInfo"));
            senderTypesExpandableList.setValue(SENDER_TYPE_COMPANY);
            layoutController.setValue(companyInfo);
        }
    }
}
