/*
 * Smart-box step where the user chooses whether the receiver is an individual or a company/sole
 * proprietor and fills in the matching form. The choice swaps which ValueLayoutController is shown
 * in the content container, and a shared listener keeps the submit button in step with that
 * controller's error state. On submit the ClientInfo it produces is forwarded, with all the values
 * this fragment received, to ApplySmartBoxAddressFragment. saveState stores the current ClientInfo
 * under a key for its type, and restoreFromState uses that key to pick the list entry and fill the
 * form.
 */
package ua.valretor.android.app.ui.fragment.apply.ukraine.smartbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Retainable;
import android.view.ValueChangedListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

import throwables.InvalidValue;

import timber.log.Timber;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.City;
import ua.valretor.android.app.model.ClientInfo;
import ua.valretor.android.app.model.PersonalInfo;
import ua.valretor.android.app.model.ReceiverUkraineCompanyPersonalInfo;
import ua.valretor.android.app.model.SmartBox;
import ua.valretor.android.app.ui.activity.apply.ApplyActivity;
import ua.valretor.android.app.ui.controller.ValueLayoutController;
import ua.valretor.android.app.ui.controller.apply.ReceiverUkraineCompanyInfoController;
import ua.valretor.android.app.ui.controller.apply.ukraine.smartbox.SmartBoxPersonalInfoController;
import ua.valretor.android.app.ui.fragment.apply.ApplyProgressFragment;
import ua.valretor.android.app.ui.view.ExpandableListView;
import ua.valretor.android.app.ui.view.SubmitButton;

public class ApplySmartBoxPersonalInfoFragment extends ApplyProgressFragment implements Retainable {

    /**
     * Order matters: index 0 maps to SmartBoxPersonalInfoController and index 1 to
     * ReceiverUkraineCompanyInfoController, both here and in restoreFromState.
     */
    private static final String[] RECEIVER_TYPE = {"Фізична особа", "Юридична особа/ФОП"};
    private static final String ARG_USER_ID = "ARG_USER_ID";
    private static final String ARG_SMART_BOX_NAME = "ARG_SMART_BOX_NAME";
    private static final String ARG_RETURN_TO_SENDER = "ARG_RETURN_TO_SENDER";
    private static final String ARG_DECLARED_PRICE = "ARG_DECLARED_PRICE";
    private static final String ARG_POST_PAY = "ARG_POST_PAY";
    private static final String ARG_SMART_BOX_REQUEST = "ARG_SMART_BOX_REQUEST";
    private static final String ARG_TO_POST_CODE = "ARG_TO_POST_CODE";
    private static final String ARG_TO_CITY = "ARG_TO_CITY";
    private String userId;
    private SmartBox smartBoxType;
    private String returnToSender;
    private ExpandableListView<String> receiverExpandableList;
    private FrameLayout container;
    private ApplyActivity activity;
    private ValueLayoutController<ClientInfo> layoutController;
    /**
     * A single instance is kept so that setLayoutController can detach it from the old controller
     * before attaching it to the new one.
     */
    private final ValueChangedListener<Boolean> errorStateChangedListener = value -> onErrorStateChanged();
    int declaredPrice;
    int postPay;
    private JSONObject smartBoxRequestJson;
    private String toPostCode;
    private City toCity;

    @Override
    protected float getProgressFraction() {
        return 0.8888f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        activity = ((ApplyActivity) getParentActivity());

        Bundle args = getArguments();
        userId = args.getString(ARG_USER_ID);
        smartBoxType = new SmartBox(args.getBundle(ARG_SMART_BOX_NAME));
        returnToSender = args.getString(ARG_RETURN_TO_SENDER);
        declaredPrice = args.getInt(ARG_DECLARED_PRICE);
        postPay = args.getInt(ARG_POST_PAY);
        toPostCode = args.getString(ARG_TO_POST_CODE);
        toCity = City.fromBundle(args.getBundle(ARG_TO_CITY));
        try {
            // On a parse failure smartBoxRequestJson stays null and the support popup is shown;
            // the form is still built.
            smartBoxRequestJson = new JSONObject(args.getString(ARG_SMART_BOX_REQUEST));
        } catch (JSONException e) {
            Timber.w(e);
            activity.showWriteToSupportPopUp();
        }
        View view = inflater.inflate(R.layout.fragment_apply_smartbox_personal_info, container, false);
        this.container = view.findViewById(R.id.content_container);
        receiverExpandableList = view.findViewById(R.id.receiver_expandable_list);
        receiverExpandableList.setItems(RECEIVER_TYPE);
        // Each selection builds a fresh controller, so input typed into the previous form is not
        // carried over; the button state is then recalculated for the new form.
        receiverExpandableList.addValueChangedListener(v -> {
            if (v.equals(RECEIVER_TYPE[0])) {
                setLayoutController(new SmartBoxPersonalInfoController());
            } else if (v.equals(RECEIVER_TYPE[1])) {
                setLayoutController(new ReceiverUkraineCompanyInfoController());
            }
            onErrorStateChanged();
        });
        // The individual form is shown first, matching the first list entry.
        setLayoutController(new SmartBoxPersonalInfoController());
        return view;
    }

    private void onErrorStateChanged() {
        // Requires layoutController to be set, which createContentView does before any listener
        // can fire.
        setSubmitButtonState(layoutController.getErrorState() ? SubmitButton.STATE_DISABLED : SubmitButton.STATE_ENABLED);
    }

    /**
     * Detaches the shared listener from the old controller first, so the old controller no longer
     * drives the button. It then replaces the container's view and attaches the listener to the
     * new controller. Uses activity and container, so it can run only after createContentView.
     */
    public void setLayoutController(ValueLayoutController<ClientInfo> layoutController) {
        LayoutInflater inflater = activity.getLayoutInflater();

        if (this.layoutController != null) {
            this.layoutController.removeErrorStateChangedListener(errorStateChangedListener);
        }

        this.layoutController = layoutController;
        container.removeAllViews();
        if (this.layoutController != null) {
            container.addView(this.layoutController.createView(inflater, container));
        }

        this.layoutController.addErrorStateChangedListener(errorStateChangedListener);
    }

    public ApplySmartBoxPersonalInfoFragment() {

    }

    /**
     * Packs all values into the arguments Bundle that createContentView reads. userId is later
     * passed on to the address step in its senderId position.
     */
    public ApplySmartBoxPersonalInfoFragment(String userId, SmartBox smartBoxType, String returnToSender, int declaredPrice, int postPay, JSONObject smartBoxRequest, City toCity, String toPostCode) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_USER_ID, userId);
        arguments.putBundle(ARG_SMART_BOX_NAME, smartBoxType.toBundle());
        arguments.putString(ARG_RETURN_TO_SENDER, returnToSender);
        arguments.putInt(ARG_DECLARED_PRICE, declaredPrice);
        arguments.putInt(ARG_POST_PAY, postPay);
        arguments.putString(ARG_SMART_BOX_REQUEST, smartBoxRequest.toString());
        arguments.putString(ARG_TO_POST_CODE, toPostCode);
        arguments.putBundle(ARG_TO_CITY, City.toBundle(toCity));
        setArguments(arguments);
    }

    @Override
    protected void implementSubmit() {
        // getValue throws InvalidValue when the form is incomplete; the button is then disabled
        // and no fragment is opened.
        setSubmitButtonState(SubmitButton.STATE_WAITING);
        try {
            ClientInfo clientInfo = layoutController.getValue();

            activity.openFragment(new ApplySmartBoxAddressFragment(userId, smartBoxType, returnToSender, declaredPrice, postPay, clientInfo, smartBoxRequestJson, toCity, toPostCode), (byte) 1);
        } catch (InvalidValue invalidValue) {
            setSubmitButtonState(SubmitButton.STATE_DISABLED);
        }

    }

    @Override
    public Bundle saveState() {
        // An empty bundle is returned when the form is invalid. Otherwise only the matching cast
        // below stores the info, under a key for its type.
        Bundle result = new Bundle();

        try {
            ClientInfo clientInfo = layoutController.getValue();
            try {
                PersonalInfo personalInfo = (PersonalInfo) clientInfo;
                result.putBundle("personalInfo", personalInfo.toBundle());
            } catch (ClassCastException e) {

            }
            try {
                ReceiverUkraineCompanyPersonalInfo receiverUkraineCompanyPersonalInfo = (ReceiverUkraineCompanyPersonalInfo) clientInfo;
                result.putBundle("ReceiverUkraineCompanyPersonalInfo", receiverUkraineCompanyPersonalInfo.toBundle());
            } catch (ClassCastException e) {

            }
        } catch (InvalidValue ignored) {

        }

        return result;
    }

    @Override
    public void restoreFromState(Bundle state) {
        // The list entry is set before filling, and the value goes to whichever controller is
        // current at that point; a state with neither key changes nothing.
        if (state.containsKey("personalInfo")) {
            PersonalInfo personalInfo = new PersonalInfo(state.getBundle("personalInfo"));
            receiverExpandableList.setValue(RECEIVER_TYPE[0]);
            layoutController.setValue(personalInfo);
        } else if (state.containsKey("ReceiverUkraineCompanyPersonalInfo")) {
            ReceiverUkraineCompanyPersonalInfo receiverUkraineCompanyPersonalInfo = new ReceiverUkraineCompanyPersonalInfo(state.getBundle("ReceiverUkraineCompanyPersonalInfo"));
            receiverExpandableList.setValue(RECEIVER_TYPE[1]);
            layoutController.setValue(receiverUkraineCompanyPersonalInfo);
        }
    }
}
