/*
 * Builds the last step of a domestic shipment form, where the user chooses a delivery type and
 * extra services, sees a live price and submits the shipment. The constructor packs every earlier
 * choice into the arguments, and createContentView unpacks them, binds the views and wires
 * listeners that funnel changes into onDataChanged. onDataChanged asks Calculator for the price on
 * a worker thread and uses a generation counter so only the newest result reaches the screen.
 * implementSubmit builds a JSON body from the same views and sends a POST for a new shipment or a
 * PUT for an edit. It may then send a document-back request, and hands the result to the listener
 * or the activity. A profile loaded in the background and the IBAN checkbox state are shared
 * between the post pay row and the submit request.
 */
package ua.valretor.android.app.ui.fragment.apply.ukraine.express;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Streams;
import android.util.Units;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import throwables.HttpException;

import timber.log.Timber;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.databinding.PopupBigSuggestBinding;
import ua.valretor.android.app.model.Address;
import ua.valretor.android.app.model.Calculator;
import ua.valretor.android.app.model.Cards;
import ua.valretor.android.app.model.DeliveryType;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.model.ProfileType;
import ua.valretor.android.app.model.Shipment;
import ua.valretor.android.app.model.UkraineTariffType;
import ua.valretor.android.app.model.editShipment.ukraine.document.EditShipmentDocumentData;
import ua.valretor.android.app.model.editShipment.ukraine.parcel.EditShipmentParcelData;
import ua.valretor.android.app.ui.activity.apply.ApplyActivity;
import ua.valretor.android.app.ui.fragment.apply.ApplyProgressFragment;
import ua.valretor.android.app.ui.fragment.apply.abroad.DeliveryMethodAndProcessingFragment;
import ua.valretor.android.app.ui.main.myshipments.ShipInFolderAdapter;
import ua.valretor.android.app.ui.view.CheckBoxWithField;
import ua.valretor.android.app.ui.view.CheckBoxWithFieldPostPay;
import ua.valretor.android.app.ui.view.CheckBoxWithLabel;
import ua.valretor.android.app.ui.view.CheckBoxWithLabelAndValue;
import ua.valretor.android.app.ui.view.EditText;
import ua.valretor.android.app.ui.view.ExpandableListView;
import ua.valretor.android.app.ui.view.SubmitButton;
import ua.valretor.android.app.util.Simplicity;

/**
 * Form fragment for the price step; its state comes from the argument bundle, so a recreated
 * instance rebuilds the same form through the no-argument constructor.
 */
public class ApplyPriceFragment extends ApplyProgressFragment {

    /**
     * Argument keys written by the constructor and read back in createContentView; both sides must
     * use the same key or the value comes back as its type default.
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
    private static final String ARG_TO = "to";
    private static final String ARG_RECEIVER_ID = "receiverId";
    private static final String ARG_ON_FAIL_RECEIVE_TYPE = "onFailReceiveType";
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_TAKE_WITH_COURIER = "ARG_TAKE_WITH_COURIER";
    private static final String ARG_DELIVERY_WITH_COURIER = "ARG_DELIVERY_WITH_COURIER";
    private static final String ARG_SMS = "ARG_SMS";
    private static final String ARG_RECIPIENT_PAY = "ARG_RECIPIENT_PAY";
    private static final String ARG_CHECK_ON_DELIVERY_ALLOWED = "ARG_checkOnDeliveryAllowed";
    private static final String ARG_RETURN_SHIPMENT_TYPE = "ARG_RETURN_SHIPMENT_TYPE";

    /**
     * Threshold for weight on the STANDARD tariff; below it, checking on receipt is also tied to
     * the declared price checkbox. For example, a weight of 9_500 is below 10_000, so the declared
     * price checkbox controls it.
     */
    private static final int MIN_WEIGHT_G_TO_VIEW_ON_RECEIVE = 10_000;

    private ExpandableListView<DeliveryType> deliveryTypeExpandableListView;
    private CheckBoxWithField declaredPriceCheckBox;
    private CheckBoxWithFieldPostPay postPayCheckBox;
    private LinearLayout ibanWrap;
    private CheckBoxWithLabel documentBackCheckBox;
    private CheckBoxWithLabel viewOnReceive;
    private CheckBoxWithLabelAndValue backDeliveryCheckBox;
    private CheckBoxWithLabel applyIBANCheckBox;
    private EditText ibanNumber;
    private ApplyActivity activity;
    private String tariffType;
    private boolean takeWithCourier;
    private boolean deliverWithCourier;
    private boolean payByRecipient;
    private String onFailReceiveType;
    private int weight;
    private int maxSize;
    private int height;
    private int width;
    private String description;
    private Address from;
    private Address to;
    private ProfileType profileType;
    private CheckBoxWithLabel withDeliveryNotificationCheckBox;
    private String returnShipmentType;
    FrameLayout outer;
    private String editInfo;
    private boolean isParcelEdit;
    private FrameLayout blockButtons;

    private CheckBoxWithLabel smsCheckBox;
    private boolean sms;
    private boolean checkOnDeliveryAllowed;

    private View serviceCostWaitingAnimationView;
    private TextView serviceCostTextView;
    /**
     * Incremented by each onDataChanged call. A price result is shown only if this still equals
     * the number its request captured, so a slow older request cannot overwrite a newer one.
     */
    private int calcGeneration;

    /**
     * Copy of the check-on-receipt selection taken at each price calculation.
     */
    private boolean viewOnReceiveSelected;
    private String receiverId;
    private String senderId;
    private FrameLayout inputWrapper;
    private DeliveryMethodAndProcessingFragment.OnGroupeListener listener;
    /**
     * Set during submit when a signed-in user sends a non-document shipment not paid by the
     * recipient; it decides whether the barcode goes on the to-pay list.
     */
    private boolean paidByCardOnline = false;
    /**
     * Null until the background load in createContentView finishes on the UI thread;
     * setVisibleInvisibleIbanCheckBox waits for it before filling the IBAN.
     */
    private Profile profile;
    /**
     * Filled from editInfo only when editing, and then used for the parcel uuid and the PUT path.
     */
    private String parcelUuidForUpdate = "";
    private String shipmentUuidForUpdate = "";
    /**
     * Toggled by the IBAN checkbox listener; when true, submit adds the IBAN field value to the
     * sender as bankAccount.
     */
    private boolean transferPostPayToBankAccount = false;
    private Cards[] cards = {new Cards("1", "**** **** **** 1234", "token1", "12/24", "Card 1", true),
            new Cards("2", "**** **** **** 5678", "token2", "06/23", "Card 2", true)};



    /**
     * Needed so the framework can recreate the fragment; all state then comes from getArguments.
     */
    public ApplyPriceFragment() { }

    /**
     * Stores every input in the argument bundle instead of fields, so createContentView can read
     * it after the fragment is recreated. The profile type and both addresses must be non-null,
     * because they are converted with toId and toBundle.
     */
    public ApplyPriceFragment(boolean isParcelEdit, String editInfo, ProfileType profileType, int weight, int maxSize, int height, int width,
                              Address from, String senderId, Address to, String receiverId, String onFailReceiveType, String description, boolean takeWithCourier,
                              boolean deliverWithCourier, boolean sms, boolean payByRecipient, String tariffType, boolean checkOnDeliveryAllowed, String returnShipmentType) {
        final Bundle args = new Bundle();
        args.putBoolean(ARG_IS_PARCEL_EDIT, isParcelEdit);
        args.putString(ARG_EDIT_INFO, editInfo);
        // The profile type travels as its byte id and is turned back with ProfileType.fromId.
        args.putByte(ARG_PROFILE_TYPE, profileType.toId());
        args.putInt(ARG_WEIGHT, weight);
        args.putInt(ARG_MAX_SIZE, maxSize);
        args.putInt(ARG_HEIGHT, height);
        args.putInt(ARG_WIDTH, width);
        args.putBundle(ARG_FROM, from.toBundle());
        args.putString(ARG_SENDER_ID, senderId);
        args.putBundle(ARG_TO, to.toBundle());
        args.putString(ARG_RECEIVER_ID, receiverId);
        args.putString(ARG_ON_FAIL_RECEIVE_TYPE, onFailReceiveType);
        args.putString(ARG_DESCRIPTION, description);
        args.putBoolean(ARG_TAKE_WITH_COURIER, takeWithCourier);
        args.putBoolean(ARG_DELIVERY_WITH_COURIER, deliverWithCourier);
        args.putBoolean(ARG_SMS, sms);
        args.putBoolean(ARG_RECIPIENT_PAY, payByRecipient);
        args.putBoolean(ARG_CHECK_ON_DELIVERY_ALLOWED, checkOnDeliveryAllowed);
        // Uses a literal key that createContentView reads back with the same literal and an
        // empty-string default.
        args.putString("ARG_TARIFF_TYPE", tariffType);
        args.putString(ARG_RETURN_SHIPMENT_TYPE, returnShipmentType);
        setArguments(args);
    }

    /**
     * Recomputes the service cost from the current view states. It hides the old price, shows the
     * waiting animation and puts the submit button into waiting until the worker thread answers.
     */
    private void onDataChanged() {
        serviceCostTextView.setVisibility(View.GONE);
        serviceCostWaitingAnimationView.setVisibility(View.VISIBLE);

        // All view values are read here on the UI thread and copied into finals, so the worker
        // thread never touches the views.
        final DeliveryType deliveryType = deliveryTypeExpandableListView.getValue();
        int declaredPrice = 0;
        // An unchecked declared price counts as 0. If the field does not parse as an int, the
        // method returns after showing the waiting animation and sends no request.
        if (declaredPriceCheckBox.isSelected()) {
            try {
                declaredPrice = Integer.parseInt(declaredPriceCheckBox.getValue());
            } catch (NumberFormatException e) {
                return;
            }
        }
        final int finalDeclaredPrice = declaredPrice;

        final boolean withDeliveryNotification = withDeliveryNotificationCheckBox.isSelected();
        final boolean sms = smsCheckBox.isSelected();
        final boolean documentBack = documentBackCheckBox.isSelected();
        backDeliveryCheckBox.isSelected();
        viewOnReceiveSelected = viewOnReceive.isSelected();

        // For documents, SMS cannot be chosen while a delivery notification is selected.
        if (UkraineTariffType.DOCUMENT.apiName.equals(tariffType)){
            if (withDeliveryNotificationCheckBox.isSelected()) {
                smsCheckBox.setEnabled(false);
            } else {
                smsCheckBox.setEnabled(true);
            }
        }

        // Captures this call's number. If calls 1 and 2 overlap and call 1 answers last, its check
        // of 1 against 2 fails and its price is dropped.
        final int generation = ++calcGeneration;
        setSubmitButtonState(SubmitButton.STATE_WAITING);
        // The price call can go to the network, so it runs off the main thread and posts its
        // result back with runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                try {
                    final float serviceCost;
                    // Documents are priced from the addresses, delivery type and the three service
                    // flags; other tariffs also pass size, weight, declared price and return
                    // shipment type.
                    if (UkraineTariffType.DOCUMENT.apiName.equals(tariffType)) {
                        serviceCost = Calculator.calculateDocument(activity, tariffType, from.postCode, to.postCode, deliveryType,
                                withDeliveryNotification, sms, documentBack);
                    } else {
                        serviceCost = Calculator.calculateParcel(activity, tariffType, from.postCode, to.postCode, weight, maxSize,
                                width, height, deliveryType, finalDeclaredPrice, withDeliveryNotification, sms, returnShipmentType);
                    }

                    // Skips the UI update when the fragment has left its activity or the activity
                    // is closing.
                    if (!isAdded() || activity.isFinishing()) return;
                    activity.runOnUiThread(() -> {
                        if (generation != calcGeneration) return;
                        setSubmitButtonState(SubmitButton.STATE_ENABLED);
                        serviceCostTextView.setText(serviceCost + getString(R.string.uah));
                        serviceCostTextView.setVisibility(View.VISIBLE);
                        // Refreshes the return delivery label with the fixed BACK_DELIVERY amount
                        // from Calculator.
                        backDeliveryCheckBox.setValue(getString(R.string.txt_uah, Calculator.BACK_DELIVERY));
                        serviceCostWaitingAnimationView.setVisibility(View.GONE);
                    });
                } catch (IOException e) {
                    // A network failure shows the no-connection popup.
                    activity.runOnUiThread(activity::showNoConnectionPopup);
                } catch (HttpException e) {
                    try {
                        // The error body is parsed for its message field. One known server text is
                        // swapped for a localized string, and any other message is shown
                        // unchanged.
                        final String errorMessg = new JSONObject(e.errorMessage).getString("message");
                        // replaceAll reads its first argument as a regular expression, so the
                        // server text must match it exactly or no replacement happens.
                        String standardDeliveryTypeError = errorMessg.replaceAll("When shipment has type STANDARD and 'declaredPrice' is not filled, delivery type cannot be W2D, D2W or D2D!", activity.getString(R.string.standard_delivery_type_error));
                        activity.runOnUiThread(() -> activity.showWarningPopup(standardDeliveryTypeError));
                    } catch (Exception eParse) {
                        Timber.w(eParse);
                        activity.runOnUiThread(activity::showWriteToSupportPopUp);
                    }
                } catch (JSONException e) {
                    Timber.w(e);
                    activity.runOnUiThread(activity::showWriteToSupportPopUp);
                } catch (IllegalStateException e) {
                    Timber.w(e);
                }
            }
        }.start();
    }

    /**
     * Both attach overloads cast the host to OnGroupeListener; a host that does not implement it
     * throws ClassCastException here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (DeliveryMethodAndProcessingFragment.OnGroupeListener) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (DeliveryMethodAndProcessingFragment.OnGroupeListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    protected View createContentView(final LayoutInflater inflater, ViewGroup container) {
        // Builds the form. Arguments are unpacked first, then views are bound and listeners
        // attached; onDataChanged runs only at the end, because it reads every checkbox, and an
        // earlier call would hit unbound views.
        activity = (ApplyActivity) getParentActivity();
        final Bundle args = getArguments();
        isParcelEdit = args.getBoolean(ARG_IS_PARCEL_EDIT, false);
        editInfo = args.getString(ARG_EDIT_INFO, null);
        // Rebuilds the profile type and both addresses from what the constructor stored.
        profileType = ProfileType.fromId(args.getByte(ARG_PROFILE_TYPE));
        weight = args.getInt(ARG_WEIGHT);
        maxSize = args.getInt(ARG_MAX_SIZE);
        height = args.getInt(ARG_HEIGHT);
        width = args.getInt(ARG_WIDTH);
        from = new Address(args.getBundle(ARG_FROM));
        senderId = args.getString(ARG_SENDER_ID);
        to = new Address(args.getBundle(ARG_TO));
        receiverId = args.getString(ARG_RECEIVER_ID);
        description = args.getString(ARG_DESCRIPTION);
        takeWithCourier = args.getBoolean(ARG_TAKE_WITH_COURIER);
        sms = args.getBoolean(ARG_SMS);
        returnShipmentType = args.getString(ARG_RETURN_SHIPMENT_TYPE);
        payByRecipient = args.getBoolean(ARG_RECIPIENT_PAY);
        deliverWithCourier = args.getBoolean(ARG_DELIVERY_WITH_COURIER);
        onFailReceiveType = args.getString(ARG_ON_FAIL_RECEIVE_TYPE);
        checkOnDeliveryAllowed = args.getBoolean(ARG_CHECK_ON_DELIVERY_ALLOWED);
        // An empty default keeps tariffType non-null; with it, no tariff comparison below matches.
        tariffType = args.getString("ARG_TARIFF_TYPE", "");
        final View view = inflater.inflate(R.layout.fragment_apply_price, container, false);

        // getProfile blocks its caller, so it runs on a new thread and only the result is handed
        // to the UI thread.
        new Thread(() -> {
            final Profile loaded = getProfile();
            activity.runOnUiThread(() -> {
                profile = loaded;
                // A post pay filled in before the profile came (an edit) gets its IBAN row now.
                if (postPayCheckBox.isSelected()) setVisibleInvisibleIbanCheckBox(postPayCheckBox.getValue());
            });
        }).start();

        outer = view.findViewById(R.id.shipmentFolders);

        serviceCostTextView = view.findViewById(R.id.service_cost_textview);
        serviceCostWaitingAnimationView = view.findViewById(R.id.service_cost_waiting_animation_view);

        deliveryTypeExpandableListView = view.findViewById(R.id.delivery_type_expandable_list_view);
        // An address without a street gets the vault delivery types and their default. An address
        // with a street gets the full list, preset from the two courier flags.
        if (to.street == null) {
            deliveryTypeExpandableListView.setItems(DeliveryType.getDeliveryTypesToVault(activity));
            deliveryTypeExpandableListView.setValue(DeliveryType.getDeliveryTypeDefault(activity));
        } else {
            deliveryTypeExpandableListView.setItems(DeliveryType.getDeliveryTypes(activity));
            deliveryTypeExpandableListView.setValue(DeliveryType.getDeliveryType(activity, takeWithCourier, deliverWithCourier));
        }
        // Registered after setValue, so setting the initial value does not start a calculation
        // here.
        deliveryTypeExpandableListView.addValueChangedListener(deliveryType -> onDataChanged());

        declaredPriceCheckBox = view.findViewById(R.id.declared_price_checkbox);
        viewOnReceive = view.findViewById(R.id.view_on_receive);
        postPayCheckBox =  view.findViewById(R.id.postpay_checkbox);
        applyIBANCheckBox = view.findViewById(R.id.applyIBAN);
        ibanNumber = view.findViewById(R.id.etIBANNumber);
        ibanWrap = view.findViewById(R.id.ibanWrap);

        FrameLayout buttonInformation = view.findViewById(R.id.icon_info_button);
        buttonInformation.setOnClickListener(v -> {
            popUpInfo(R.layout.popup_post_pay_information);
        });

        // Declared price and post pay logic exists only for non-document tariffs; for documents
        // these views are hidden further down.
        if (!UkraineTariffType.DOCUMENT.apiName.equals(tariffType)) {
            if (payByRecipient) {
                // When the recipient pays, the declared price shows a 0 hint. implementSubmit
                // requires this field to be checked in that case.
                declaredPriceCheckBox.setHint("0");
            }
            declaredPriceCheckBox.setLabelText(R.string.declared_price);
            // Normalizes the declared price on each edit. Each setValue here calls this listener
            // again with the new text, so one edit can pass through it several times.
            declaredPriceCheckBox.addValueChangedListener(value -> {
                declaredPriceCheckBox.setErrorState(false);
                // Strips one leading zero per pass: "007" becomes "07" and then "7" over two more
                // calls.
                if (!value.isEmpty() && value.charAt(0) == '0') {
                    String newString = value.substring(1);
                    declaredPriceCheckBox.setValue(newString);
                } else {
                    try {
                        int price = Integer.parseInt(value);
                        // Above DECLARED_PRICE_OVER, a popup about needed documents is shown;
                        // above DECLARED_PRICE_LIMIT, the value is also clamped to the limit, and
                        // the listener runs again with it.
                        if (price > Calculator.DECLARED_PRICE_OVER) {
                            showPopupOverFirstLimit(inflater);
                        }
                        if (price > Calculator.DECLARED_PRICE_LIMIT) {
                            declaredPriceCheckBox.setValue(Integer.toString(Calculator.DECLARED_PRICE_LIMIT));
                            return;
                        }
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // Re-apply the post pay amount so it is checked against the new declared price
                    postPayCheckBox.setValue(postPayCheckBox.getValue());
                }
            });

            // Unchecking the declared price also unchecks post pay, since post pay cannot exceed a
            // declared price that is not set.
            declaredPriceCheckBox.addSelectStateChangeListener(selected -> {
                if (!selected) {
                    postPayCheckBox.setSelected(false);
                }
                // For a light STANDARD shipment with check on receipt allowed, that option is
                // available only while a declared price is checked.
                if (checkOnDeliveryAllowed && UkraineTariffType.STANDARD.apiName.equals(tariffType) && weight < MIN_WEIGHT_G_TO_VIEW_ON_RECEIVE){
                    viewOnReceive.setEnabled(selected);
                }
                onDataChanged();
            });

            // Pressing okay in the declared price moves focus on to the post pay field.
            declaredPriceCheckBox.addOnOkayListener(value -> {
                postPayCheckBox.requestFocusFromTouch();
            });
            postPayCheckBox.setLabelText(R.string.postpay_amount);
            // Keeps post pay within the declared price. For example, a declared price of "500"
            // with "700" typed resets the field to "500". The rerun listener then passes and
            // recalculates.
            postPayCheckBox.addValueChangedListener(value -> {
                setVisibleInvisibleIbanCheckBox(value);
                postPayCheckBox.setErrorState(false);
                // Strips a leading zero the same way as the declared price, one character per
                // listener pass.
                if (!value.isEmpty() && value.charAt(0) == '0') {
                    String newString = value.substring(1);
                    postPayCheckBox.setValue(newString);
                } else {
                    try {
                        int price = Integer.parseInt(value);
                        // If the declared price is empty or not numeric, parseInt throws and the
                        // post pay change is ignored without a recalculation.
                        int declaredPrice = Integer.parseInt(declaredPriceCheckBox.getValue());
                        if (price > declaredPrice) {
                            postPayCheckBox.setValue(Integer.toString(declaredPrice));
                            return;
                        }

                    } catch (NumberFormatException e) {
                        return;
                    }
                    onDataChanged();
                }
            });

            // Refuses to check post pay while the declared price is unchecked.
            postPayCheckBox.addSelectStateChangeListener(selected -> {
                if (selected && !declaredPriceCheckBox.isSelected()) {
                    postPayCheckBox.setSelected(false);
                }
            });

            postPayCheckBox.addOnOkayListener(value -> {
                activity.hideKeyboard();
            });
        }

        // Delivery notification and SMS each trigger a recalculation when toggled.
        withDeliveryNotificationCheckBox = view.findViewById(R.id.withDeliveryNotification_checkbox);
        withDeliveryNotificationCheckBox.setLabelText(R.string.with_delivery_notification);
        withDeliveryNotificationCheckBox.addSelectStateChangeListener(selected -> onDataChanged());

        smsCheckBox = view.findViewById(R.id.sms_checkbox);
        // For documents sent by an individual profile, the SMS option is hidden; the checkbox is
        // still bound and keeps the preset value.
        if (UkraineTariffType.DOCUMENT.apiName.equals(tariffType)){
            if (ProfileType.INDIVIDUAL == profileType) {
                smsCheckBox.setVisibility(View.GONE);
            }
        }

        smsCheckBox.setLabelText(R.string.sms_when_received);
        smsCheckBox.setSelected(sms);
        smsCheckBox.addSelectStateChangeListener(selected -> onDataChanged());

        inputWrapper = view.findViewById(R.id.input_wrapper);
        documentBackCheckBox = view.findViewById(R.id.document_back_checkbox);
        documentBackCheckBox.setLabelText(R.string.documents_return);
        documentBackCheckBox.setSelected(false);
        // When editing, the document return checkbox gets no listener. It is dimmed and the
        // block_buttons layer is shown over it.
        if (!isParcelEdit){
            documentBackCheckBox.addSelectStateChangeListener(selected -> onDataChanged());
        } else {
            blockButtons = view.findViewById(R.id.block_buttons);
            blockButtons.setVisibility(View.VISIBLE);
            documentBackCheckBox.setAlpha(0.5f);
        }

        // The document tariff shows the input wrapper and document return row, and hides declared
        // price, check on receipt and post pay.
        if (UkraineTariffType.DOCUMENT.apiName.equals(tariffType)) {
            inputWrapper.setVisibility(View.VISIBLE);
            documentBackCheckBox.setVisibility(View.VISIBLE);
            declaredPriceCheckBox.setVisibility(View.GONE);
            viewOnReceive.setVisibility(View.GONE);
            postPayCheckBox.setVisibility(View.GONE);
        }

        viewOnReceive = view.findViewById(R.id.view_on_receive);
        // Sets the starting enabled state of check on receipt with the same weight rule that the
        // declared price select listener applies later.
        if (UkraineTariffType.STANDARD.apiName.equals(tariffType) && weight < MIN_WEIGHT_G_TO_VIEW_ON_RECEIVE){
            viewOnReceive.setEnabled(declaredPriceCheckBox.isSelected() && checkOnDeliveryAllowed);
        } else {
            viewOnReceive.setEnabled(checkOnDeliveryAllowed);
        }
        viewOnReceive.setLabelText(R.string.view_when_received);
        viewOnReceive.setSelected(false);
        viewOnReceive.addSelectStateChangeListener(selected -> onDataChanged());

        backDeliveryCheckBox = view.findViewById(R.id.returnDelivery);
        // Return delivery appears only for non-individual profiles on non-document tariffs.
        // Checking it also checks "check on receipt", but only while that option is enabled.
        if (ProfileType.INDIVIDUAL != profileType &&
                !UkraineTariffType.DOCUMENT.apiName.equals(tariffType)) {
            backDeliveryCheckBox.setVisibility(View.VISIBLE);
            backDeliveryCheckBox.setLabelText(R.string.txt_back_delivery);
            backDeliveryCheckBox.setValue(getString(R.string.txt_uah, Calculator.BACK_DELIVERY));

            backDeliveryCheckBox.addSelectStateChangeListener(aBoolean -> {
                if (aBoolean) {
                    viewOnReceive.setSelected(viewOnReceive.isEnabled());
                }
            });
        } else {
            backDeliveryCheckBox.setVisibility(View.GONE);
        }

        // Edit values are filled after all listeners exist, so setting them runs the same clamping
        // and IBAN logic as user input.
        if (isParcelEdit){
            fillTheFieldsWhenParcelEdit();
        }

        // First price calculation, run once every view the method reads has been bound.
        onDataChanged();

        // Logs a screen event chosen by tariff type, and for documents also by whether the profile
        // is individual.
        if (UkraineTariffType.EXPRESS.apiName.equals(tariffType))
        {
            ThisApp.logEvent(activity, "Ов_укр_Ек_7_1");
        }
        else if (UkraineTariffType.STANDARD.apiName.equals(tariffType))
        {
            ThisApp.logEvent(activity, "Ов_укр_Ст_7_1");
        }
        else if (UkraineTariffType.DOCUMENT.apiName.equals(tariffType))
        {
            if (ProfileType.INDIVIDUAL != profileType) {
                ThisApp.logEvent(activity, "Ов_укр_Док_7");
            } else {
                ThisApp.logEvent(activity, "Ов_укр_Док_7_1");
            }
        }

        return view;
    }

    /**
     * Fills the form from editInfo. It first tries the parcel shape; if Gson rejects the JSON, it
     * reads the document shape instead.
     */
    private void fillTheFieldsWhenParcelEdit() {
        Gson gson = new Gson();
        try {
            EditShipmentParcelData model = gson.fromJson(editInfo, EditShipmentParcelData.class);
            String declaredPrice = model.getDeclaredPrice();
            String postPayUah = model.getPostPayUah();
            boolean withDeliveryNotification = model.getWithDeliveryNotification();
            boolean sms = model.getSms();
            boolean checkOnDelivery = model.getCheckOnDelivery();
            if (declaredPrice != null){
                declaredPriceCheckBox.setValue(declaredPrice);
            }
            // A post pay of "0" is treated as none, so the field and the IBAN row are left
            // untouched.
            if (postPayUah != null && !postPayUah.equals("0")){
                postPayCheckBox.setValue(postPayUah);
            }
            smsCheckBox.setSelected(sms);
            viewOnReceive.setSelected(checkOnDelivery);
            withDeliveryNotificationCheckBox.setSelected(withDeliveryNotification);

        } catch (JsonSyntaxException jsonSyntaxException) {
            // In the document shape, check on receipt is turned off and disabled, and only
            // notification and document return are restored.
            EditShipmentDocumentData model = gson.fromJson(editInfo, EditShipmentDocumentData.class);
            boolean withDeliveryNotification = model.getWithDeliveryNotification();
            boolean documentBack = model.getDocumentBack();
            viewOnReceive.setEnabled(false);
            viewOnReceive.setSelected(false);
            withDeliveryNotificationCheckBox.setSelected(withDeliveryNotification);
            documentBackCheckBox.setSelected(documentBack);
        }
    }

    /**
     * Shows the suggestion popup one second after the declared price passes the first limit; the
     * binding is inflated now and handed to the popup later.
     */
    private void showPopupOverFirstLimit(final LayoutInflater inflater) {
        final PopupBigSuggestBinding binding = PopupBigSuggestBinding.inflate(inflater);
        activity.postDelayed(() -> {
            activity.showPopup((inflater1, container1) -> {
                binding.tvSuggest.setText(R.string.txt_sugest_need_documents);
                binding.btnClose.setOnClickListener(v -> activity.hidePopup());
                return binding.getRoot();
            }, binding.getRoot().getHeight());
        }, 1000);
    }

    @Override
    protected float getProgressFraction() {
        return 1f;
    }

    @Override
    protected void implementSubmit() {
        // When the recipient pays on a non-document tariff, a declared price is required. If it is
        // unchecked, the field is set to "0" and marked as an error, and nothing is sent.
        if (!UkraineTariffType.DOCUMENT.apiName.equals(tariffType) && payByRecipient && !declaredPriceCheckBox.isSelected()) {
            declaredPriceCheckBox.setValue("0");
            declaredPriceCheckBox.setErrorState(true);
            return;
        }

        final ApplyActivity activity = (ApplyActivity) getParentActivity();
        setSubmitButtonState(SubmitButton.STATE_WAITING);
        // Builds and sends the request on a worker thread. Every outcome posts back to the UI
        // thread to re-enable the submit button.
        new Thread() {
            @Override
            public void run() {
                try {
                    final JSONObject body = new JSONObject();
                    body.put("type", tariffType);
                    // returnShipmentType is sent only when present, while onFailReceiveType is
                    // always put.
                    if (returnShipmentType != null) {
                        body.put("returnShipmentType", returnShipmentType);
                    }
                    body.put("onFailReceiveType", onFailReceiveType);
                    // An empty description becomes the route: sender city, " - ", then recipient
                    // city, or the recipient post code when there is no street. The result is also
                    // stored in the field.
                    if (description == null|| description.isEmpty()) {
                        if (to.street == null) {
                            description = from.street.city.nameUa + " - " + to.postCode;
                        } else {
                            description = from.street.city.nameUa + " - " + to.street.city.nameUa;
                        }
                    }
                    body.put("description", description);
                    body.put("deliveryType", deliveryTypeExpandableListView.getValue().apiName);
                    body.put("paidByRecipient", payByRecipient);
                    if (postPayCheckBox.isSelected()) {
                        // Post pay and declared price are parsed as floats from the field text;
                        // text that does not parse ends in the NumberFormatException handler
                        // below.
                        body.put("postPay", Float.parseFloat(postPayCheckBox.getValue()));
                    }
                    body.put("withDeliveryNotification", withDeliveryNotificationCheckBox.isSelected());
                    body.put("sms", smsCheckBox.isSelected());
                    // Check on receipt counts only when the option is both enabled and selected;
                    // recipient.checkOnDeliveryAllowed below uses the same rule.
                    body.put("checkOnDelivery", viewOnReceive.isEnabled() && viewOnReceive.isSelected());

                    // When editing, the shipment uuid and the uuid of the first parcel come from
                    // editInfo, which must contain both or a JSONException ends the submit.
                    if (isParcelEdit){
                        JSONObject Json = new JSONObject(editInfo);
                        parcelUuidForUpdate = Json.getJSONArray("parcels").getJSONObject(0).getString("uuid");
                        shipmentUuidForUpdate = Json.getString("uuid");
                    }

                    final JSONArray parcels = new JSONArray();
                    final JSONObject parcel = new JSONObject();
                    if (isParcelEdit){
                        parcel.put("uuid", parcelUuidForUpdate);
                    }
                    parcel.put("weight", weight);
                    parcel.put("length", maxSize);
                    parcel.put("height", height);
                    parcel.put("width", width);
                    if (declaredPriceCheckBox.isSelected()) {
                        parcel.put("declaredPrice", Float.parseFloat(declaredPriceCheckBox.getValue()));
                    }
                    // Document shipments carry one parcel item with quantity 1. For new ones, the
                    // item value and the parcel declared price are fixed at 500, overriding any
                    // declared price set above.
                    if (UkraineTariffType.DOCUMENT.apiName.equals(tariffType)){
                        final JSONArray parcelItems = new JSONArray();
                        final JSONObject parcelItem = new JSONObject();
                        parcelItem.put("name", "");
                        if (!isParcelEdit) {
                            parcelItem.put("value", 500);
                        }
                        parcelItem.put("quantity", 1);
                        parcelItems.put(parcelItem);
                        if (!isParcelEdit){
                            parcel.put("declaredPrice", 500);
                        }
                        parcel.put("parcelItems", parcelItems);
                    }
                    parcels.put(parcel);
                    body.put("parcels", parcels);


                    final JSONObject sender = new JSONObject();
                    sender.put("uuid", senderId);
                    // The IBAN text is sent only when its checkbox turned the flag on.
                    if (transferPostPayToBankAccount) {
                        sender.put("bankAccount", getIbanNumber());
                    }
                    body.put("sender", sender);

                    final JSONObject recipient = new JSONObject();
                    recipient.put("uuid", receiverId);
                    recipient.put("checkOnDeliveryAllowed", viewOnReceive.isEnabled() && viewOnReceive.isSelected());

                    body.put("recipient", recipient);
                    body.put("senderAddressId", from.id);

                        // The two transfer flags are sent only while the IBAN checkbox is visible,
                        // and always as opposites.
                        if (applyIBANCheckBox.getVisibility() == View.VISIBLE) {
                            body.put("transferPostPayToBankAccount", applyIBANCheckBox.isSelected());
                            body.put("transferPostPayToCard", !applyIBANCheckBox.isSelected());
                        }

                    final JSONObject responseJson;
                    // New shipments are created with POST. Edits use PUT on the shipment uuid read
                    // from editInfo, with the same token and headers.
                    if (!isParcelEdit) {
                         responseJson = Streams.getJsonObject("https://api.post-service.example/ecom/0.0.1/shipments?token="
                                         + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"),
                                 activity, Streams.MODE_NO_CACHE, "POST", body.toString().getBytes(),
                                 new String[]{"Content-Type", "application/json", "Authorization",
                                         Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});
                    } else {
                         responseJson = Streams.getJsonObject("https://api.post-service.example/ecom/0.0.1/shipments/"
                                         + shipmentUuidForUpdate + "?token="
                                         + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"),
                                 activity, Streams.MODE_NO_CACHE, "PUT", body.toString().getBytes(),
                                 new String[]{"Content-Type", "application/json", "Authorization",
                                         Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});
                    }
                    // The response must contain barcode, uuid and type; a missing field throws
                    // JSONException and the shipment is not handed on.
                    final String barcode = responseJson.getString("barcode");
                    responseJson.getDouble("deliveryPrice");

                    final String uuid = responseJson.getString("uuid");
                    final String route = to.street!=null?
                            from.street.city.nameUa + " - " + to.street.city.nameUa :
                            from.street.city.nameUa + " - " + to.postCode;
                    final String shipmentType = responseJson.getString("type");

                    // Only for a new document shipment with document return checked, a second PUT
                    // asks for the documents to come back. Their recipient address is the sender
                    // address id from the first response, with fixed weight and length.
                    if (UkraineTariffType.DOCUMENT.apiName.equals(tariffType) && documentBackCheckBox.isSelected() && !isParcelEdit) {
                        final JSONObject bodyOnFail = new JSONObject();
                        bodyOnFail.put("recipientAddressId", responseJson.getString("senderAddressId"));
                        bodyOnFail.put("deliveryType", deliveryTypeExpandableListView.getValue().apiName);
                        bodyOnFail.put("weight", 250);
                        bodyOnFail.put("length", 40);
                        Streams.getJsonObject("https://api.post-service.example/ecom/0.0.1/shipments/" + uuid
                                        + "/document-back?token="
                                        + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"),
                                activity, Streams.MODE_NO_CACHE, "PUT", bodyOnFail.toString().getBytes(),
                                new String[]{"Content-Type", "application/json", "Authorization",
                                        Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});
                    }

                    // A signed-in user with a non-document shipment not paid by the recipient is
                    // marked as paying by card online.
                    String userId = Profile.getUserId(activity);
                    if (userId != null) {
                        if (!UkraineTariffType.DOCUMENT.apiName.equals(tariffType) && !payByRecipient) {
                            paidByCardOnline = true;
                        }
                    }

                    // Without a user id, the shipment is saved locally and reported as sent. With
                    // one, a new shipment goes to the folder selector and an edit is reported as
                    // sent. The listener is preferred, and the activity is the fallback.
                    ApplyPriceFragment.this.runOnUiThread(() -> {
                        setSubmitButtonState(SubmitButton.STATE_ENABLED);
                        if (UkraineTariffType.EXPRESS.apiName.equals(tariffType)) {
                            ThisApp.logEvent(activity, "Ов_укр_Ек_8");
                        } else if (UkraineTariffType.STANDARD.apiName.equals(tariffType)) {
                            ThisApp.logEvent(activity, "Ов_укр_Ст_8");
                        } else if (UkraineTariffType.DOCUMENT.apiName.equals(tariffType)) {
                            ThisApp.logEvent(activity, "Ов_укр_Док_8");
                        }

                        if (listener != null) {
                            if (TextUtils.isEmpty(userId)) {
                                (new Shipment.MyShipment(barcode, uuid, false, route, null, Calendar.getInstance().getTime(), null)).save(activity);
                                activity.onSendSuccess(barcode, uuid, route, false, null, paidByCardOnline, isParcelEdit);
                            } else {
                                if (!isParcelEdit){
                                    listener.onGroupeSelector(barcode, uuid, route, shipmentType,"", paidByCardOnline, isParcelEdit);
                                    }
                                else {
                                    activity.onSendSuccess(barcode, uuid, route, false, null, paidByCardOnline, isParcelEdit);
                                }
                            }
                        } else {
                            if (TextUtils.isEmpty(userId)) {
                                (new Shipment.MyShipment(barcode, uuid, false, route, null, Calendar.getInstance().getTime(), null)).save(activity);
                                activity.onSendSuccess(barcode, uuid, route, false, null, paidByCardOnline, isParcelEdit);
                            } else {
                                if (!isParcelEdit) {
                                    activity.onGroupeSelector(barcode, uuid, route, shipmentType, "", paidByCardOnline, isParcelEdit);
                                } else {
                                    activity.onSendSuccess(barcode, uuid, route, false, null, paidByCardOnline, isParcelEdit);
                                }
                            }
                        }
                        // The to-pay list is reset on each successful submit, so it holds at most
                        // this barcode.
                        ShipInFolderAdapter.Companion.getToPayBarcodesList().clear();
                        if (paidByCardOnline) ShipInFolderAdapter.Companion.getToPayBarcodesList().add(barcode);
                    });
                } catch (IOException | JSONException | NumberFormatException e) {
                    // Every failure here re-enables the submit button.
                    if (e instanceof IOException) {
                        // Network, JSON and number errors re-enable the button and are passed to
                        // the activity's common handler.
                        Timber.w(e, "UnknownHostException");
                    }
                    activity.runOnUiThread(() -> {
                        setSubmitButtonState(SubmitButton.STATE_ENABLED);
                        activity.handleExErrors(e);
                    });
                } catch (HttpException e) {
                    try {
                        // Known server messages are replaced one after another with localized
                        // strings, and the final text is shown as a warning. A message matching
                        // none of them is shown as the server sent it.
                        final String message = new JSONObject(e.errorMessage).getString("message");
                        // Each replaceAll reads its pattern as a regular expression, so a '.' in
                        // the text matches any character.
                        String documentBackDeliveryError = message.replaceAll("Shipment delivery type W2D and document back delivery type W2D are not compatible!", getString(R.string.document_delivery_type_error));
                        String documentBack2DeliveryError = documentBackDeliveryError.replaceAll("Shipment delivery type D2W and document back delivery type D2W are not compatible!", getString(R.string.document_delivery_type_error));
                        String standardDeliveryTypeError = documentBack2DeliveryError.replaceAll("When shipment has type STANDARD and 'declaredPrice' is not filled, delivery type cannot be W2D, D2W or D2D!", getString(R.string.standard_delivery_type_error));
                        String courierDeliveryError = standardDeliveryTypeError.replaceAll("Recipient address applicable for courier delivery only for shipments within 2000 g weight and within 70 cm max side", getString(R.string.courier_delivery_max_weight_error));
                        String shipmentWithCardPostPaymentError = courierDeliveryError.replaceAll("Shipment with card postpayment must contain fields  cc_mask, cc uuid ad cc_token_expiration!", getString(R.string.shipment_with_card_postpayment_must_contain_fields_error));
                        String agreementForPostPayError = shipmentWithCardPostPaymentError.replaceAll("There must be an agreement for postpaid payment to a bank account.", getString(R.string.agreement_for_postpaid_error));
                        activity.runOnUiThread(() -> {
                            setSubmitButtonState(SubmitButton.STATE_ENABLED);
                            activity.showWarningPopup(agreementForPostPayError);
                        });
                    } catch (JSONException ex) {
                        activity.runOnUiThread(() -> {
                            setSubmitButtonState(SubmitButton.STATE_ENABLED);
                            activity.handleExErrors(ex);
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * Shows an info popup from the given layout after 200 ms, with its close button hiding it; 70
     * dp is passed to showPopup after conversion to pixels.
     */
    private void popUpInfo(int layoutResId) {
        activity.postDelayed(() -> {
            activity.showPopup((final LayoutInflater inflater, final ViewGroup container) -> {
                View popupView;
                popupView = inflater.inflate(layoutResId, container, false);

                popupView.findViewById(R.id.close_button).setOnClickListener(v -> {
                    activity.hidePopup();
                });

                return popupView;
            }, Units.dpToPx(70, activity));
        }, 200);
    }

    /**
     * Returns the text in the IBAN field that submit sends as the sender bank account.
     */
    private String getIbanNumber() {
        return ibanNumber.getValue();
    }

    // Loads the profile on a background thread and waits for it to finish
    private Profile getProfile() {
        // Blocks the calling thread until the profile request finishes, so it is called off the
        // main thread. The result is null if the request fails or the wait is interrupted.
        final Profile[] profileResult = {null};
        // Errors are passed to handleExErrors from this worker thread, and the result stays null.
        Runnable myRunnable = new Runnable() {
            public void run() {
                try {
                    profileResult[0] = Profile.getProfile(activity);
                } catch (JSONException | HttpException | IOException e) {
                    activity.handleExErrors(e);
                }
            }
        };

        Thread thread = new Thread(myRunnable);
        thread.start();

        try {
            // An interrupt ends the wait early and may return null while the request is still
            // running.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return profileResult[0];
    }

    /**
     * Shows the IBAN transfer checkbox for a non-individual profile when post pay is neither empty
     * nor "0". For example, "1500" with a loaded company profile shows the row and fills the IBAN.
     */
    private void setVisibleInvisibleIbanCheckBox(String value) {
        if (value.isEmpty() || value.equals("0")) {
            applyIBANCheckBox.setVisibility(View.GONE);
        } else{
            if (ProfileType.INDIVIDUAL != profileType) {
                applyIBANCheckBox.setVisibility(View.VISIBLE);
                applyIBANCheckBox.setLabelText(R.string.checkbox_pay_to_iban);
                if (profile == null) return;   // not loaded yet: done again when it comes
                try {
                    // A null companyInfo ends up in the catch below instead of
                    // crashing. The IBAN field is refilled from the profile on every post pay
                    // change.
                    if (!profile.companyInfo.edrpouCode.isEmpty() || !profile.companyInfo.email.isEmpty()) {
                        applyIBANCheckBox.setVisibility(View.VISIBLE);
                    }
                    ibanNumber.setText(profile.companyInfo.bankAccount);
                    // Checking the box shows the IBAN input and sets the flag that submit reads;
                    // unchecking hides it and clears the flag. A new listener is added on each
                    // call.
                    applyIBANCheckBox.addSelectStateChangeListener(checked -> {
                        if (checked) {
                            ibanWrap.setVisibility(View.VISIBLE);
                             transferPostPayToBankAccount = true;
                        } else {
                            ibanWrap.setVisibility(View.GONE);
                             transferPostPayToBankAccount = false;
                        }
                    });
                } catch (Exception e) {
                    activity.handleExErrors(e);
                }
            }
        }
    }


}
