/*
 * Builds the sender-identity step of a parcel application and passes the sender details on to
 * SenderAddressFragment together with every parcel parameter it received. The constructor packs
 * all inputs into the argument bundle, and createContentView unpacks them. In edit mode the
 * profile is parsed from editInfo, falling back to the bundled profile if parsing fails. A visitor
 * with no stored user id picks individual or company, and each choice swaps in a matching form
 * controller; for a known user, initLogin fixes the form from the profile and hides the choice. A
 * shared error listener keeps the submit button enabled only while the current form is valid, and
 * saveState/restoreFromState round-trip the entered data.
 */
package ua.valretor.android.app.ui.fragment.apply.ukraine.express;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ValueChangedListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.City;
import ua.valretor.android.app.model.ClientInfo;
import ua.valretor.android.app.model.CompanyInfo;
import ua.valretor.android.app.model.PersonalInfo;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.model.ProfileType;
import ua.valretor.android.app.model.UkraineTariffType;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.activity.apply.ApplyActivity;
import ua.valretor.android.app.ui.controller.ValueLayoutController;
import ua.valretor.android.app.ui.controller.apply.CompanyInfoController;
import ua.valretor.android.app.ui.controller.apply.PersonalInfoController;
import ua.valretor.android.app.ui.fragment.apply.ApplyProgressFragment;
import ua.valretor.android.app.ui.view.ExpandableListView;
import ua.valretor.android.app.ui.view.SubmitButton;

public class SenderInfoFragment extends ApplyProgressFragment {
    private static final String ARG_IS_PARCEL_EDIT = "isParcelEdit";
    private static final String ARG_EDIT_INFO = "editInfo";

    private static final String ARG_SMS = "ARG_SMS";
    public static final String ARG_TARIFF_TYPE = "ARG_TARIFF_TYPE";
    private static final String ARG_FROM_POST_CODE = "ARG_FROM_POST_CODE";
    private static final String ARG_FROM_CITY = "ARG_FROM_CITY";
    private static final String ARG_TO_POST_CODE = "ARG_TO_POST_CODE";
    private static final String ARG_TO_CITY = "ARG_TO_CITY";
    private static final String ARG_TAKE_WITH_COURIER = "ARG_TAKE_WITH_COURIER";
    private static final String ARG_DELIVERY_WITH_COURIER = "ARG_DELIVERY_WITH_COURIER";
    private static final String ARG_PROFILE = "ARG_PROFILE";
    private static final String ARG_WEIGHT = "weight";
    private static final String ARG_MAX_SIZE = "maxSize";
    private static final String ARG_HEIGHT = "height";
    private static final String ARG_WIDTH = "width";

    private static final String SENDER_TYPE_INDIVIDUAL = "Фізична особа";
    private static final String SENDER_TYPE_COMPANY = "Юридична особа/ФОП";
    /**
     * Order matters: index 0 is the individual entry and index 1 the company entry, and
     * implementSubmit and restoreFromState select by these positions.
     */
    private static final String[] SENDER_TYPES = {SENDER_TYPE_INDIVIDUAL, SENDER_TYPE_COMPANY};

    private FrameLayout blockButtons;
    private FrameLayout inputWrapper;
    private FrameLayout container;
    private ExpandableListView<String> senderTypesExpandableList;
    /**
     * The form currently shown. It is only replaced through setLayoutController, which moves the
     * error listener along with it; its getValue result is what submit and saveState use.
     */
    private ValueLayoutController<ClientInfo> layoutController;

    /**
     * Чи є фрагмент редагуванням.
     */
    private boolean isParcelEdit;
    /**
     * Passed unchanged to SenderAddressFragment, and in edit mode also parsed into the sender
     * profile.
     */
    private String editInfo;

    private Profile profile;
    private int weight;
    private int height;
    private int width;
    private String fromPostCode;
    private City fromCity;
    private String uuid;
    private int maxSize;
    private String toPostCode;
    private City toCity;
    private boolean takeWithCourier;
    private boolean sms;
    private boolean deliverWithCourier;
    private String tariffType;

    /**
     * Слухач зміни помилок
     */
    private final ValueChangedListener<Boolean> errorStateChangeListener = state -> onErrorStateChanged();

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Reads the bundle built by the parameterized constructor; the framework keeps fragment
        // arguments across recreation, so these fields are rebuilt the same way each time the view
        // is created.
        Bundle arguments = getArguments();
        isParcelEdit = arguments.getBoolean(ARG_IS_PARCEL_EDIT);
        editInfo = arguments.getString(ARG_EDIT_INFO);
        if (!isParcelEdit) {
            // Only new applications take the profile from the arguments directly. In edit mode the
            // profile is rebuilt from editInfo, and the bundled one is used only if that fails.
            profile = new Profile(arguments.getBundle(ARG_PROFILE));
        } else {
            // Профіль відправника розбирається в окремому потоці, завершення якого одразу очікується
            Thread thread = new Thread(() -> {
                try {
                    // Any exception is swallowed and leaves profile null, which sends control to
                    // the bundled-profile fallback below.
                    profile = Profile.parseSenderProfileFromEditInfo(getActivity(), editInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            thread.start();
            try {
                // join makes the worker's write to profile visible here, so the null check sees
                // the parsed result or its absence.
                thread.join();
            } catch (InterruptedException ignored) {
            }
            if (profile == null) {
                profile = new Profile(arguments.getBundle(ARG_PROFILE));
            }
        }
        // Missing size and weight keys read as 0.
        weight = arguments.getInt(ARG_WEIGHT, 0);
        maxSize = arguments.getInt(ARG_MAX_SIZE, 0);
        height = arguments.getInt(ARG_HEIGHT, 0);
        width = arguments.getInt(ARG_WIDTH, 0);
        fromPostCode = arguments.getString(ARG_FROM_POST_CODE);
        fromCity = City.fromBundle(arguments.getBundle(ARG_FROM_CITY));
        toPostCode = arguments.getString(ARG_TO_POST_CODE);
        toCity = City.fromBundle(arguments.getBundle(ARG_TO_CITY));
        takeWithCourier = arguments.getBoolean(ARG_TAKE_WITH_COURIER);
        sms = arguments.getBoolean(ARG_SMS);
        deliverWithCourier = arguments.getBoolean(ARG_DELIVERY_WITH_COURIER);
        // The empty default makes the tariff comparisons below match none rather than compare
        // against null, so no event is logged for an unknown tariff.
        tariffType = arguments.getString(ARG_TARIFF_TYPE, "");
        ApplyActivity activity = (ApplyActivity) getParentActivity();
        View fragmentView = inflater.inflate(R.layout.fragment_apply_sender_personal_info, container, false);
        this.container = (FrameLayout) fragmentView.findViewById(R.id.content_container);
        senderTypesExpandableList = (ExpandableListView) fragmentView.findViewById(R.id.sender_expandable_list);
        // No stored user id: the type list is shown and drives which form appears. Otherwise
        // initLogin chooses the form from the profile.
        if (TextUtils.isEmpty(Profile.getUserId(activity))) {
            senderTypesExpandableList.setItems(SENDER_TYPES);
            // Each switch builds a new controller, so values typed in the previous form are
            // discarded; the button is then refreshed for the new form's error state.
            senderTypesExpandableList.addValueChangedListener(value -> {
                if (SENDER_TYPE_INDIVIDUAL.equals(value)) {
                    setLayoutController(new PersonalInfoController() {
                        @Override
                        protected boolean toAllowOnlyLatinValues() {
                            return false;
                        }
                    });
                } else if (SENDER_TYPE_COMPANY.equals(value)) {
                    setLayoutController(new CompanyInfoController() {
                        @Override
                        protected boolean toAllowOnlyLatinValues() {
                            return false;
                        }
                    });
                }
                onErrorStateChanged();
            });
            // The individual form is the default for an anonymous sender; returning false from
            // toAllowOnlyLatinValues lets the field accept non-Latin characters.
            setLayoutController(new PersonalInfoController() {
                @Override
                protected boolean toAllowOnlyLatinValues() {
                    return false;
                }
            });
            senderTypesExpandableList.setValue(SENDER_TYPE_INDIVIDUAL);
        } else {
            initLogin();
        }

        // Logs an analytics event chosen by tariff; a tariff matching none of the three logs
        // nothing.
        if (UkraineTariffType.EXPRESS.apiName.equals(tariffType)) {
            ThisApp.logEvent(activity, "Ов_укр_Ек_2");
        } else if (UkraineTariffType.STANDARD.apiName.equals(tariffType)) {
            ThisApp.logEvent(activity, "Ов_укр_Ст_2");
        } else if (UkraineTariffType.DOCUMENT.apiName.equals(tariffType)) {
            ThisApp.logEvent(activity, "Ов_укр_Док_2");
        }

        // In edit mode the action-button block is shown and the input area is dimmed to half
        // opacity.
        if (isParcelEdit) {
            blockButtons = (FrameLayout) fragmentView.findViewById(R.id.block_buttons);
            inputWrapper = (FrameLayout) fragmentView.findViewById(R.id.input_wrapper);
            blockButtons.setVisibility(View.VISIBLE);
            inputWrapper.setAlpha(0.5f);
        }

        return fragmentView;
    }

    /**
     * A profile with companyInfo gets the company form, otherwise the personal form; either is
     * prefilled from the profile. The list is reduced to that single type and hidden, so
     * implementSubmit and restoreFromState still read a matching value from it.
     */
    private void initLogin() {
        if (profile.companyInfo == null) {
            setLayoutController(new PersonalInfoController() {
                @Override
                protected boolean toAllowOnlyLatinValues() {
                    return false;
                }
            });
            layoutController.setValue(profile.personalInfo);
            senderTypesExpandableList.setItems(new String[]{SENDER_TYPE_INDIVIDUAL});
            senderTypesExpandableList.setValue(SENDER_TYPE_INDIVIDUAL);
            senderTypesExpandableList.setVisibility(View.GONE);
        } else {
            setLayoutController(new CompanyInfoController() {
                @Override
                protected boolean toAllowOnlyLatinValues() {
                    return false;
                }
            });
            layoutController.setValue(profile.companyInfo);
            senderTypesExpandableList.setItems(new String[]{SENDER_TYPE_COMPANY});
            senderTypesExpandableList.setValue(SENDER_TYPE_COMPANY);
            senderTypesExpandableList.setVisibility(View.GONE);
        }
    }

    /**
     * Required for the framework to recreate the fragment; the arguments restored with it carry
     * all the state createContentView needs.
     */
    public SenderInfoFragment() {
    }

    /**
     * Packs every parcel parameter into the arguments that createContentView reads back. profile
     * must be non-null because toBundle is called on it directly; the cities go through
     * City.toBundle.
     */
    public SenderInfoFragment(final boolean isParcelEdit,
                              final String editInfo,
                              final Profile profile,
                              final int weight,
                              final int maxSize,
                              final int height,
                              final int width,
                              final String toPostCode,
                              final City toCity,
                              final String fromPostCode,
                              final City fromCity,
                              final boolean takeWithCourier,
                              final boolean deliverWithCourier,
                              final boolean sms,
                              final String tariffType) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_PARCEL_EDIT, isParcelEdit);
        args.putString(ARG_EDIT_INFO, editInfo);
        args.putBundle(ARG_PROFILE, profile.toBundle());
        args.putInt(ARG_WEIGHT, weight);
        args.putInt(ARG_MAX_SIZE, maxSize);
        args.putInt(ARG_HEIGHT, height);
        args.putInt(ARG_WIDTH, width);
        args.putString(ARG_TO_POST_CODE, toPostCode);
        args.putBundle(ARG_TO_CITY, City.toBundle(toCity));
        args.putString(ARG_FROM_POST_CODE, fromPostCode);
        args.putBundle(ARG_FROM_CITY, City.toBundle(fromCity));
        args.putBoolean(ARG_TAKE_WITH_COURIER, takeWithCourier);
        args.putBoolean(ARG_DELIVERY_WITH_COURIER, deliverWithCourier);
        args.putBoolean(ARG_SMS, sms);
        args.putString(ARG_TARIFF_TYPE, tariffType);
        setArguments(args);
    }

    /**
     * Функція, що встановлює стан кнопки відправки форми
     */
    private void onErrorStateChanged() {
        // STATE_DISABLED while the current form reports an error, STATE_ENABLED otherwise.
        setSubmitButtonState(layoutController.getErrorState() ? SubmitButton.STATE_DISABLED : SubmitButton.STATE_ENABLED);
    }

    /**
     * Detaches the shared listener from the old controller so a discarded form can no longer
     * toggle the button, swaps the form view in the container, then attaches the listener to the
     * new controller. It uses container, so it can only run after createContentView has inflated
     * the layout.
     */
    public void setLayoutController(ValueLayoutController<ClientInfo> layoutController) {
        LayoutInflater inflater = ((PopupActivity) getParentActivity()).getLayoutInflater();
        if (this.layoutController != null) {
            this.layoutController.removeErrorStateChangedListener(errorStateChangeListener);
        }
        this.layoutController = layoutController;
        container.removeAllViews();
        if (layoutController != null) {
            container.addView(this.layoutController.createView(inflater, container));
        }
        this.layoutController.addErrorStateChangedListener(errorStateChangeListener);
    }

    @Override
    protected float getProgressFraction() {
        // A fixed value for this step, independent of what has been entered.
        return 0.3889f;
    }

    @Override
    protected void implementSubmit() {
        ApplyActivity activity = (ApplyActivity) getParentActivity();
        try {
            // getValue throws InvalidValue when the form does not validate; the catch then
            // disables submit instead of opening the next step.
            ClientInfo clientInfo = layoutController.getValue();
            // A company selection (index 1) maps to ProfileType.PE; any other value maps to
            // INDIVIDUAL.
            ProfileType senderType = senderTypesExpandableList.getValue().equals(SENDER_TYPES[1]) ? ProfileType.PE : ProfileType.INDIVIDUAL;
            // Forwards the entered sender info and sender type along with every argument this step
            // received, so the next step can carry the whole application forward.
            activity.openFragment(new SenderAddressFragment(isParcelEdit,
                            editInfo,
                            clientInfo,
                            profile,
                            weight,
                            maxSize,
                            height,
                            width,
                            toPostCode,
                            toCity,
                            fromPostCode,
                            fromCity,
                            senderType,
                            takeWithCourier,
                            deliverWithCourier,
                            sms,
                            tariffType),
                    (byte) 1);
        } catch (InvalidValue ignored) {
            setSubmitButtonState(SubmitButton.STATE_DISABLED);
        }
    }

    @Override
    public Bundle saveState() {
        Bundle state = new Bundle();
        // If the form does not validate, InvalidValue skips both puts and an empty bundle is
        // returned, so restoreFromState restores nothing.
        try {
            ClientInfo clientInfo = layoutController.getValue();
            try {
                // Each cast is tried separately, and a ClassCastException is ignored, so only the
                // key matching the value's actual type is written.
                PersonalInfo personalInfo = (PersonalInfo) clientInfo;
                state.putBundle("personalInfo", personalInfo.toBundle());
            } catch (ClassCastException ignored) {
            }
            try {
                CompanyInfo companyInfo = (CompanyInfo) clientInfo;
                state.putBundle("companyInfo", companyInfo.toBundle());
            } catch (ClassCastException ignored) {
            }
        } catch (InvalidValue ignored) {
        }
        return state;
    }

    @Override
    public void restoreFromState(Bundle state) {
        // personalInfo is checked first. The list is set to the matching type before the data, so
        // the form that receives setValue corresponds to the saved kind of sender.
        if (state.containsKey("personalInfo")) {
            PersonalInfo personalInfo = new PersonalInfo(state.getBundle("personalInfo"));
            senderTypesExpandableList.setValue(SENDER_TYPES[0]);
            layoutController.setValue(personalInfo);
        } else if (state.containsKey("companyInfo")) {
            CompanyInfo companyInfo = new CompanyInfo(state.getBundle("companyInfo"));
            senderTypesExpandableList.setValue(SENDER_TYPES[1]);
            layoutController.setValue(companyInfo);
        }
    }
}
