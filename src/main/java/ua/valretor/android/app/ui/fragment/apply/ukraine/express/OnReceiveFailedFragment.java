/*
 * Collects the sender's choice of what happens to a shipment the recipient does not receive:
 * return now, return after the free period, or processing as a refusal. It also collects who pays,
 * a standard or express return tariff, and a free-text description. The constructor packs the
 * shipment data into the arguments bundle, and createContentView unpacks it and builds the
 * selection groups. When editing, it decodes editInfo JSON to preselect the stored choices. On
 * submit it checks that the pay and refusal choices fit together and then opens ApplyPriceFragment
 * with the shipment data plus these choices, while saveState and restoreFromState keep the
 * selections across recreation.
 */
package ua.valretor.android.app.ui.fragment.apply.ukraine.express;

import android.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ExactlyOneSelectableGroup;
import android.view.LayoutInflater;
import android.view.Selectable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.Address;
import ua.valretor.android.app.model.ProfileType;
import ua.valretor.android.app.model.UkraineTariffType;
import ua.valretor.android.app.model.editShipment.ukraine.document.EditShipmentDocumentData;
import ua.valretor.android.app.model.editShipment.ukraine.parcel.EditShipmentParcelData;
import ua.valretor.android.app.ui.activity.apply.ApplyActivity;
import ua.valretor.android.app.ui.fragment.apply.ApplyProgressFragment;
import ua.valretor.android.app.ui.view.EditText;
import ua.valretor.android.app.ui.view.RadioButtonWithLabel;

public class OnReceiveFailedFragment extends ApplyProgressFragment {

    /**
     * Argument keys shared by the constructor, which writes them, and createContentView, which
     * reads them back, so both sides must use the same constants.
     */
    private static final String ARG_EDIT_INFO = "editInfo";
    private static final String ARG_TO = "to";
    private static final String ARG_IS_PARCEL_EDIT = "isParcelEdit";
    private static final String ARG_RECEIVER_ID = "receiverId";
    private static final String ARG_WEIGHT = "weight";
    private static final String ARG_MAX_SIZE = "maxSize";
    private static final String ARG_WIDTH = "width";
    private static final String ARG_HEIGHT = "height";
    private static final String ARG_SENDER_ID = "senderId";
    private static final String ARG_PROFILE_TYPE = "profileType";
    private static final String ARG_TAKE_WITH_COURIER = "ARG_TAKE_WITH_COURIER";
    private static final String ARG_DELIVERY_WITH_COURIER = "ARG_DELIVERY_WITH_COURIER";
    private static final String ARG_SMS = "ARG_SMS";
    private static final String ARG_FROM = "from";
    private static final String ARG_checkOnDeliveryAllowed = "ARG_checkOnDeliveryAllowed";
    /**
     * Mirrors of the constructor arguments, filled only in createContentView and passed on
     * unchanged to ApplyPriceFragment on submit.
     */
    private boolean isParcelEdit;
    private String editInfo;
    private ProfileType profileType;
    private int weight;
    private int maxSize;
    private int height;
    private int width;
    private Address from;
    private String senderId;
    private Address to;
    private String receiverId;
    private boolean takeWithCourier;
    private boolean deliverWithCourier;
    private boolean sms;
    private boolean checkOnDeliveryAllowed;
    private RadioButtonWithLabel returnRadioButton;
    private RadioButtonWithLabel returnAfterRadioButton;
    private RadioButtonWithLabel receiverDeniedRadioButton;
    private RadioButtonWithLabel payBySenderRadioButton;
    private RadioButtonWithLabel payByRecipientRadioButton;

    private EditText descriptionEditText;

    /**
     * Groups for the failure option, the payer and the four standard/express return-type buttons,
     * in the order listed; the first two are rebuilt in edit mode with a different member order.
     */
    private ExactlyOneSelectableGroup<Selectable> returnSelectableGroup;
    private ExactlyOneSelectableGroup<Selectable> paySelectableGroup;
    private ExactlyOneSelectableGroup<Selectable> returnShipmentTypeRadioButtons;
    private RadioButtonWithLabel returnRadiobuttonStandard;
    private RadioButtonWithLabel returnAfterRadiobuttonStandard;
    private RadioButtonWithLabel returnRadiobuttonExpress;
    private RadioButtonWithLabel returnAfterRadiobuttonExpress;
    /**
     * API name of the chosen return tariff; it starts as standard and is set to null whenever
     * processing as refusal is chosen, and it is sent to ApplyPriceFragment as is.
     */
    private String returnShipmentType = UkraineTariffType.STANDARD.apiName;
    private static final String ARG_TARIFF_TYPE = "ARG_TARIFF_TYPE";
    private String tariffType;
    private LinearLayout additionalDescriptionText;


    /**
     * Byte codes written to the saved state under "option"; restoreFromState rejects any other
     * value.
     */
    private static final byte OPTION_RETURN = 0;
    private static final byte OPTION_RETURN_AFTER_7_DAYS = 1;
    private static final byte OPTION_PROCESS_AS_REFUSAL = 2;

    /**
     * No-argument constructor; every field is later read from the arguments bundle, so this form
     * only works when arguments were set by the other constructor.
     */
    public OnReceiveFailedFragment() {
    }

    /**
     * Stores all shipment data in the arguments bundle rather than in fields, so createContentView
     * can read it again after the fragment is recreated. profileType, from and to must be non-null
     * because toId and toBundle are called on them.
     */
    public OnReceiveFailedFragment(boolean isParcelEdit, String editInfo, ProfileType profileType, int weight, int maxSize, int height, int width, Address from, String senderId, Address to, String receiverId, boolean takeWithCourier, boolean deliverWithCourier, boolean sms, String tariffType, boolean checkOnDeliveryAllowed) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARG_IS_PARCEL_EDIT, isParcelEdit);
        arguments.putString(ARG_EDIT_INFO, editInfo);
        arguments.putByte(ARG_PROFILE_TYPE,profileType.toId());
        arguments.putInt(ARG_WEIGHT, weight);
        arguments.putInt(ARG_MAX_SIZE, maxSize);
        arguments.putInt(ARG_HEIGHT, height);
        arguments.putInt(ARG_WIDTH, width);
        arguments.putBundle(ARG_FROM, from.toBundle());
        arguments.putString(ARG_SENDER_ID, senderId);
        arguments.putBundle(ARG_TO, to.toBundle());
        arguments.putString(ARG_RECEIVER_ID, receiverId);
        arguments.putBoolean(ARG_TAKE_WITH_COURIER, takeWithCourier);
        arguments.putBoolean(ARG_DELIVERY_WITH_COURIER, deliverWithCourier);
        arguments.putBoolean(ARG_SMS, sms);
        arguments.putBoolean(ARG_checkOnDeliveryAllowed,checkOnDeliveryAllowed);
        arguments.putString(ARG_TARIFF_TYPE,tariffType);
        this.setArguments(arguments);
    }

    /**
     * Maps the selected failure option to its API string and, as a side effect, updates
     * returnShipmentType through setChosenReturnShipmentType. implementSubmit relies on this side
     * effect before it reads returnShipmentType.
     */
    private String getOnFailReceiveType() {
        Selectable selected = returnSelectableGroup.getSelected();
        if (selected == returnRadioButton) {
            setChosenReturnShipmentType(OPTION_RETURN);
            return "RETURN";
        }
        if (selected == returnAfterRadioButton) {
            setChosenReturnShipmentType(OPTION_RETURN_AFTER_7_DAYS);
            return "RETURN_AFTER_7_DAYS";
        }
        if (selected == receiverDeniedRadioButton) {
            setChosenReturnShipmentType(OPTION_PROCESS_AS_REFUSAL);
            return "PROCESS_AS_REFUSAL";
        }
        // Reached when the group reports no selection or an object other than the three option
        // buttons.
        throw new RuntimeException("selected: " + selected);
    }

    /**
     * The payer is the recipient only when the recipient button is the selection; any other state
     * counts as sender pays.
     */
    private boolean isRecipientPay() {
        Selectable selected = paySelectableGroup.getSelected();
        return selected == payByRecipientRadioButton;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, final ViewGroup container) {
        // Restores every value from the arguments before inflating, so the views can be set up
        // from them on each call.
        Activity parentActivity = getParentActivity();
        Bundle arguments = this.getArguments();
        isParcelEdit = arguments.getBoolean(ARG_IS_PARCEL_EDIT);
        editInfo = arguments.getString(ARG_EDIT_INFO);
        profileType = ProfileType.fromId(arguments.getByte(ARG_PROFILE_TYPE));
        weight = arguments.getInt(ARG_WEIGHT);
        maxSize = arguments.getInt(ARG_MAX_SIZE);
        height = arguments.getInt(ARG_HEIGHT);
        width = arguments.getInt(ARG_WIDTH);
        from = new Address(arguments.getBundle(ARG_FROM));
        senderId = arguments.getString(ARG_SENDER_ID);
        to = new Address(arguments.getBundle(ARG_TO));
        receiverId = arguments.getString(ARG_RECEIVER_ID);
        takeWithCourier = arguments.getBoolean(ARG_TAKE_WITH_COURIER);
        sms = arguments.getBoolean(ARG_SMS);
        deliverWithCourier = arguments.getBoolean(ARG_DELIVERY_WITH_COURIER);
        checkOnDeliveryAllowed = arguments.getBoolean(ARG_checkOnDeliveryAllowed);
        // Defaults to an empty string, so the tariff comparisons below simply fail when no tariff
        // type was given.
        tariffType = arguments.getString(ARG_TARIFF_TYPE,"");
        View view = inflater.inflate(R.layout.fragment_apply_on_receive_failed, container, false);
        returnRadioButton = view.findViewById(R.id.return_radiobutton);
        returnRadioButton.setLabelText(R.string.option_return);
        returnRadiobuttonStandard = view.findViewById(R.id.return_radiobutton_standard);
        returnRadiobuttonStandard.setLabelText(R.string.return_standard);
        returnRadiobuttonExpress = view.findViewById(R.id.return_radiobutton_express);
        returnRadiobuttonExpress.setLabelText(R.string.return_express);
        returnAfterRadiobuttonStandard = view.findViewById(R.id.return_after_radiobutton_standard);
        returnAfterRadiobuttonStandard.setLabelText(R.string.return_standard);
        returnAfterRadiobuttonExpress = view.findViewById(R.id.return_after_radiobutton_express);
        returnAfterRadiobuttonExpress.setLabelText(R.string.return_express);
        returnAfterRadioButton = view.findViewById(R.id.return_after_radiobutton);
        returnAfterRadioButton.setLabelText(R.string.option_return_after_free_period);
        receiverDeniedRadioButton = view.findViewById(R.id.receiver_denied_radiobutton);
        receiverDeniedRadioButton.setLabelText(R.string.option_receiver_denied);
        payBySenderRadioButton = view.findViewById(R.id.sender_pay_radiobutton);
        payBySenderRadioButton.setLabelText(R.string.sender);
        payByRecipientRadioButton = view.findViewById(R.id.recipient_pay_radiobutton);
        payByRecipientRadioButton.setLabelText(R.string.receiver);
        descriptionEditText = view.findViewById(R.id.description_edittext);
        additionalDescriptionText = view.findViewById(R.id.additional_description_text);

        // The four return-type buttons share one group: index 0 is standard-now, 1 express-now, 2
        // standard-after-period and 3 express-after-period. The listeners below depend on these
        // indices.
        returnShipmentTypeRadioButtons = new ExactlyOneSelectableGroup<>(
                returnRadiobuttonStandard,
                returnRadiobuttonExpress,
                returnAfterRadiobuttonStandard,
                returnAfterRadiobuttonExpress
        );
        // Starts with the return-now pair visible, which matches the initial return option, and
        // sets the type to standard.
        showHideStandardExpressReturn(true);
        // Derives the tariff from the indices. If neither standard button (0 or 2) is selected,
        // the choice must be one of the express buttons, giving express; otherwise it is standard.
        // For example, choosing index 3 leaves 0 and 2 unselected, so the type becomes express.
        returnShipmentTypeRadioButtons.addValueChangedListener(selectable -> {
            for (int i = 0; i < returnShipmentTypeRadioButtons.getSelectables().length; i++) {
                if (!returnShipmentTypeRadioButtons.getSelectables()[0].isSelected() && !returnShipmentTypeRadioButtons.getSelectables()[2].isSelected()) {
                    returnShipmentType = UkraineTariffType.EXPRESS.apiName;
                } else {
                    returnShipmentType = UkraineTariffType.STANDARD.apiName;
                }
            }
        });

        // Document shipments hide the extra description text; every other tariff value, including
        // an empty one, shows it.
        if (UkraineTariffType.DOCUMENT.apiName.equals(tariffType)) {
            additionalDescriptionText.setVisibility(View.GONE);
        } else {
            additionalDescriptionText.setVisibility(View.VISIBLE);
        }

        // In edit mode the payer and failure-option groups are built in
        // switchRadioButtonsWhenParcelEdit from the stored shipment data instead of in the default
        // order.
        if (isParcelEdit) {
            Gson gson = new Gson();
            // editInfo is parsed first as parcel data. If Gson reports a syntax error, it is
            // parsed again as document data, and both paths feed the same preselection call.
            try {
                EditShipmentParcelData editShipmentParcelData = gson.fromJson(editInfo, EditShipmentParcelData.class);
                boolean paidByRecipient = editShipmentParcelData.getPaidByRecipient();
                String onFailReceiveType = editShipmentParcelData.getOnFailReceiveType();
                switchRadioButtonsWhenParcelEdit(onFailReceiveType, paidByRecipient);
            } catch (JsonSyntaxException e) {
                EditShipmentDocumentData editShipmentDocumentData = gson.fromJson(editInfo, EditShipmentDocumentData.class);
                boolean paidByRecipient = editShipmentDocumentData.getPaidByRecipient();
                String onFailReceiveType = editShipmentDocumentData.getOnFailReceiveType();
                switchRadioButtonsWhenParcelEdit(onFailReceiveType, paidByRecipient);
            }
        } else {
            // New shipments list the options in their display order.
            returnSelectableGroup = new ExactlyOneSelectableGroup<>(returnRadioButton, returnAfterRadioButton, receiverDeniedRadioButton);
            // Choosing return selects standard-now (index 0) and shows only the return-now pair.
            // Choosing return-after selects standard-after (index 2) and shows only that pair.
            // Refusal hides all four and clears returnShipmentType.
            returnSelectableGroup.addValueChangedListener(selectable -> {
                if (selectable == returnRadioButton) {
                    returnShipmentTypeRadioButtons.getSelectables()[0].setSelected(true);
                    showHideStandardExpressReturn(true);
                } else if (selectable == returnAfterRadioButton){
                    returnShipmentTypeRadioButtons.getSelectables()[2].setSelected(true);
                    showHideStandardExpressReturn(false);
                }else {
                    hideStandardExpressReturn();
                }
            });
            // Sender pays is listed first here, while in edit mode the stored payer is listed
            // first.
            paySelectableGroup = new ExactlyOneSelectableGroup<>(payBySenderRadioButton, payByRecipientRadioButton);
        }

        // Logs an analytics event that differs by tariff type; any other tariff value logs
        // nothing.
        if(UkraineTariffType.EXPRESS.apiName.equals(tariffType)){
            ThisApp.logEvent(parentActivity, "Ов_укр_Ек_6");
        }else if(UkraineTariffType.STANDARD.apiName.equals(tariffType)){
            ThisApp.logEvent(parentActivity, "Ов_укр_Ст_6");
        }else if(UkraineTariffType.DOCUMENT.apiName.equals(tariffType)){
            ThisApp.logEvent(parentActivity, "Ов_укр_Док_6");
        }

        return view;
    }

    // true shows the type options for immediate return, false those for return after the free period
    private void showHideStandardExpressReturn(boolean isReturn) {
        int returnVisibility = isReturn ? View.VISIBLE : View.GONE;
        int returnAfterVisibility = isReturn ? View.GONE : View.VISIBLE;
        returnRadiobuttonStandard.setVisibility(returnVisibility);
        returnRadiobuttonExpress.setVisibility(returnVisibility);
        returnAfterRadiobuttonStandard.setVisibility(returnAfterVisibility);
        returnAfterRadiobuttonExpress.setVisibility(returnAfterVisibility);
        returnShipmentType = UkraineTariffType.STANDARD.apiName;
    }

    /**
     * Clears returnShipmentType because no return tariff applies when the shipment is processed as
     * a refusal.
     */
    private void hideStandardExpressReturn() {
        returnRadiobuttonStandard.setVisibility(View.GONE);
        returnRadiobuttonExpress.setVisibility(View.GONE);
        returnAfterRadiobuttonStandard.setVisibility(View.GONE);
        returnAfterRadiobuttonExpress.setVisibility(View.GONE);
        returnShipmentType = null;
    }

    /**
     * Sets the visible type buttons for the stored failure option and builds the option group with
     * that option first. The order of the members is the only difference between the three cases.
     * Only the three listed API strings are handled.
     */
    private void switchRadioButtonsWhenParcelEdit(String onFailReceiveType, boolean paidByRecipient) {
        switch (onFailReceiveType) {
            case "RETURN":
                showHideStandardExpressReturn(true);
                returnSelectableGroup = new ExactlyOneSelectableGroup<>(returnRadioButton, returnAfterRadioButton, receiverDeniedRadioButton);
                break;
            case "PROCESS_AS_REFUSAL":
                hideStandardExpressReturn();
                returnSelectableGroup = new ExactlyOneSelectableGroup<>(receiverDeniedRadioButton, returnAfterRadioButton, returnRadioButton);
                break;
            case "RETURN_AFTER_7_DAYS":
                showHideStandardExpressReturn(false);
                returnSelectableGroup = new ExactlyOneSelectableGroup<>(returnAfterRadioButton, returnRadioButton, receiverDeniedRadioButton);
                break;
        }
        // Same listener as for new shipments, so switching the option while editing behaves the
        // same way.
        returnSelectableGroup.addValueChangedListener(selectable -> {
            if (selectable == returnRadioButton) {
                returnShipmentTypeRadioButtons.getSelectables()[0].setSelected(true);
                showHideStandardExpressReturn(true);
            } else if (selectable == returnAfterRadioButton){
                returnShipmentTypeRadioButtons.getSelectables()[2].setSelected(true);
                showHideStandardExpressReturn(false);
            }else{
                hideStandardExpressReturn();
            }
        });
        // The stored payer comes first in the group, the same ordering rule used for the failure
        // option.
        if (paidByRecipient) {
            paySelectableGroup = new ExactlyOneSelectableGroup<>(payByRecipientRadioButton, payBySenderRadioButton);
        } else {
            paySelectableGroup = new ExactlyOneSelectableGroup<>(payBySenderRadioButton, payByRecipientRadioButton);
        }
    }

    @Override
    protected void implementSubmit() {
        // Logs the current tariff before getOnFailReceiveType recomputes it below.
        Log.e("implementSubmit", returnShipmentType != null ? returnShipmentType : "returnShipmentType is null");
        Activity parentActivity = getParentActivity();
        ApplyActivity applyActivity = (ApplyActivity) this.getParentActivity();
        // Recipient pays and processing as refusal cannot be combined. In that case a warning
        // popup is shown on the UI thread and nothing is submitted.
        if (isRecipientPay() && receiverDeniedRadioButton.isSelected()) {
            applyActivity.runOnUiThread(() -> applyActivity.showWarningPopup(getString(R.string.process_as_refusal_is_available_if_paid_by_recipient_is_false)));
        } else {
            // Computed before the next fragment is built because this call also refreshes
            // returnShipmentType, which is passed as the last argument.
            String onFailReceiveType = getOnFailReceiveType();
            // isRecipientPay is read again here, and the description is taken as currently typed.
            parentActivity.openFragment(new ApplyPriceFragment(isParcelEdit, editInfo,profileType, weight,
                    maxSize, height, width, from, senderId, to, receiverId,
                    onFailReceiveType, descriptionEditText.getValue(), takeWithCourier,
                    deliverWithCourier, sms, isRecipientPay(),tariffType,checkOnDeliveryAllowed, returnShipmentType), (byte) 1);
        }
    }

    /**
     * Stores only what the user chose: the option as a byte code, the payer as a boolean and the
     * description text. The keys must match restoreFromState.
     */
    @Override
    public Bundle saveState() {
        Bundle bundle = new Bundle();
        Selectable selected = returnSelectableGroup.getSelected();
        byte option;
        if (selected == returnRadioButton) {
            option = OPTION_RETURN;
        } else if (selected == returnAfterRadioButton) {
            option = OPTION_RETURN_AFTER_7_DAYS;
        } else if (selected == receiverDeniedRadioButton) {
            option = OPTION_PROCESS_AS_REFUSAL;
        } else {
            // Saving fails outright if no option button is selected.
            throw new RuntimeException("selected: " + selected);
        }

        bundle.putByte("option", option);
        bundle.putBoolean("payRecipient", paySelectableGroup.getSelected() == payByRecipientRadioButton);
        bundle.putString("description", descriptionEditText.getValue());
        return bundle;
    }

    /**
     * Refusal always clears the tariff. Otherwise a selected standard button from either pair
     * wins, then a selected express button. If none is selected, the earlier value is kept.
     */
    private void setChosenReturnShipmentType(byte option) {
        if (option == OPTION_PROCESS_AS_REFUSAL) {
            returnShipmentType = null;
        } else {
            if (returnRadiobuttonStandard.isSelected() || returnAfterRadiobuttonStandard.isSelected()) {
                returnShipmentType = UkraineTariffType.STANDARD.apiName;
            } else if (returnRadiobuttonExpress.isSelected() || returnAfterRadiobuttonExpress.isSelected()) {
                returnShipmentType = UkraineTariffType.EXPRESS.apiName;
            }
        }
    }

    @Override
    public void restoreFromState(Bundle bundle) {
        // If the bundle lacks "option", getByte returns 0, which is the return option.
        byte option = bundle.getByte("option");
        if (option == OPTION_RETURN) {
            returnRadioButton.setSelected(true);
        } else if (option == OPTION_RETURN_AFTER_7_DAYS) {
            returnAfterRadioButton.setSelected(true);
        } else if (option == OPTION_PROCESS_AS_REFUSAL) {
            receiverDeniedRadioButton.setSelected(true);
        } else {
            throw new RuntimeException("option: " + option);
        }

        // Runs after the option button is selected, so the tariff is recomputed from the buttons'
        // state after restore.
        setChosenReturnShipmentType(option);

        // A missing "payRecipient" key reads as false, which restores sender pays.
        if (bundle.getBoolean("payRecipient")) {
            payByRecipientRadioButton.setSelected(true);
        } else {
            payBySenderRadioButton.setSelected(true);
        }

        descriptionEditText.setText(bundle.getString("description"));
    }

    /**
     * Fixed share of the apply flow that this step reports to the progress base class.
     */
    @Override
    protected float getProgressFraction() {
        return 0.8611F;
    }
}
