/*
 * Shows Ukrainian parcel prices for a route between two post codes, given a weight in grams and
 * three sizes in cm, and lets the user go on to apply or to find a post office. The argument
 * constructor packs these inputs into a Bundle, and onCreateView unpacks them into fields before
 * it builds and wires the views. Each option change calls onDataChanged, which snapshots the
 * inputs on the UI thread and asks Calculator for a price for each tariff button on a background
 * thread. Each result is posted back and shown only if the inputs still match that snapshot.
 */
package ua.valretor.android.app.ui.fragment.calc.ukraine;

import android.os.Bundle;
import android.util.Units;
import android.view.ExactlyOneSelectableGroup;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import java.io.IOException;

import org.json.JSONException;

import throwables.HttpException;
import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.Calculator;
import ua.valretor.android.app.model.DeliveryType;
import ua.valretor.android.app.model.ParcelParameters;
import ua.valretor.android.app.model.PostCodeWithCity;
import ua.valretor.android.app.model.SmartBox;
import ua.valretor.android.app.ui.activity.apply.ApplyActivity;
import ua.valretor.android.app.ui.activity.calc.CalcActivity;
import ua.valretor.android.app.ui.activity.offices.OfficesActivity;
import ua.valretor.android.app.ui.fragment.calc.CalcActivityFragment;
import ua.valretor.android.app.ui.view.CheckBoxWithField;
import ua.valretor.android.app.ui.view.CheckBoxWithLabel;
import ua.valretor.android.app.ui.view.ExpandableListView;
import ua.valretor.android.app.ui.view.SubmitButton;
import ua.valretor.android.app.ui.view.calc.ukraine.parcel.TariffTypeSelectButton;

import util.Numbers;

public class ParcelFragment extends CalcActivityFragment {
    
    
    /**
     * Keys shared by the argument constructor and onCreateView; a key changed on one side only
     * leaves the other reading defaults or a null bundle.
     */
    private static final String ARG_FROM = "from";
    private static final String ARG_TO = "to";
    private static final String ARG_WEIGHT = "weightG";
    private static final String ARG_MAX_SIZE_CM = "maxSizeCm";
    private static final String ARG_WIDTH = "widthCm";
    private static final String ARG_HEIGHT = "heightCm";
    
    private PostCodeWithCity from;
    private PostCodeWithCity to;
    private int weightG;
    private int maxSizeCm;
    private int widthCm;
    private int heightCm;


    /**
     * The parameters come in the order maxSize, height, width, but each is stored under its own
     * key, so callers must pass height before width.
     */
    public ParcelFragment(PostCodeWithCity from, PostCodeWithCity to, int weight, int maxSize, int height, int width) {
        Bundle arguments = new Bundle();
        arguments.putBundle(ARG_FROM, from.toBundle());
        arguments.putBundle(ARG_TO, to.toBundle());
        arguments.putInt(ARG_WEIGHT, weight);
        arguments.putInt(ARG_MAX_SIZE_CM, maxSize);
        arguments.putInt(ARG_WIDTH, width);
        arguments.putInt(ARG_HEIGHT, height);
        setArguments(arguments);
    }

    /**
     * No-argument constructor; onCreateView still reads the arguments without a null check, so
     * they must be set before the view is created.
     */
    public ParcelFragment() {}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        CalcActivity context = (CalcActivity) getParentActivity();
        
        {
            // The fields are rebuilt from the arguments on every view creation, so they match the
            // Bundle rather than any earlier instance state.
            Bundle args = getArguments();
            from = new PostCodeWithCity(args.getBundle(ARG_FROM));
            to = new PostCodeWithCity(args.getBundle(ARG_TO));
            weightG = args.getInt(ARG_WEIGHT);
            maxSizeCm = args.getInt(ARG_MAX_SIZE_CM);
            widthCm = args.getInt(ARG_WIDTH);
            heightCm = args.getInt(ARG_HEIGHT);
        }
        
        View root = inflater.inflate(R.layout.fragment_calc_parcel, container, false);
        
        SubmitButton submitButton = (SubmitButton) root.findViewById(R.id.submit_button);
        submitButton.setText(R.string.page_title_apply);
        submitButton.setOnClickListener(v -> {
            
            // The tariff chosen here decides the target screen: standard opens the offices screen,
            // express opens the apply screen with the parcel sizes, the tariff and the courier and
            // SMS flags.
            TariffTypeSelectButton selectedButton = selectableGroup.getSelected();

            if (selectedButton == standardButton) {
                OfficesActivity.start(context);
                context.finish();
            } else if (selectedButton == expressButton) {
                // ParcelParameters takes maxSize, height, width, weight in that order, unlike the
                // calculator call in onDataChanged.
                ApplyActivity.start(context, null, from.postCode, from.city, to.postCode, to.city,
                        new ParcelParameters(maxSizeCm, heightCm, widthCm, weightG),
                        selectableGroup.getSelected().getTariffType(), false, deliverWithCourierCheckbox.isSelected(), smsCheckBox.isSelected());

                context.finish();
            }

            // Logging runs after the activity has been asked to finish, using the selection
            // captured before navigation.
            if (selectedButton == expressButton) {
                ThisApp.logEvent(context, "Роз_Варт_укр_Посилка_Пріоритетний_Action");
            } else if (selectedButton == standardButton) {
                ThisApp.logEvent(context, "Роз_Варт_укр_Посилка_Базовий_Action");
            }
        });
        
        View infoButton = root.findViewById(R.id.info_button);
        infoButton.setOnClickListener(v -> {
            getInfoPopup(context);
        });
        
        TextView fromToTextView = (TextView) root.findViewById(R.id.from_to_textview);
        // The sizes appear in the order max size, height, width; for example, 30, 20 and 10 cm
        // show as 30 cm * 20 cm * 10 cm after the weight.
        fromToTextView.setText(
            from.city.nameUa + " - " + to.city.nameUa + ", " + getString(R.string.formfactor_parcel).toLowerCase() + ", " + weightG + getString(R.string.g) + ", " + maxSizeCm + getString(R.string.cm) + "*" + heightCm + getString(R.string.cm) + "*" + widthCm + getString(R.string.cm)
        );
        
        packsListView = (ExpandableListView<SmartBox.Pack>) root.findViewById(R.id.packs_listview);
        SmartBox.Pack[] packs = SmartBox.getPacks(context);
        packsListView.setItems(packs);
        // pick the first pack long enough for the parcel, otherwise the largest one
        boolean packFound = false;
        // Pack lengths are in mm and parcel sizes in cm, hence the factor 10: a 35 cm parcel needs
        // a pack of at least 350 mm. The fallback indexes packs.length - 1, so the array must not
        // be empty.
        for (SmartBox.Pack pack : packs) {
            if (pack.lengthMm >= maxSizeCm * 10) {
                packsListView.setValue(pack);
                packFound = true;
                break;
            }
        }
        if (!packFound) {
            packsListView.setValue(packs[packs.length - 1]);
        }
        // The listener is added after the first setValue, so choosing the default pack does not
        // pass through this listener.
        packsListView.addValueChangedListener(newValue -> {
            onDataChanged();
        });
        
        postPayChechBox = (CheckBoxWithLabel) root.findViewById(R.id.postpay_checkbox);
        postPayChechBox.setLabelText(R.string.postpay);
        postPayChechBox.addSelectStateChangeListener(isSelected -> {
            onDataChanged();
        });

        deliverWithCourierCheckbox = (CheckBoxWithLabel) root.findViewById(R.id.deliver_with_courier_checkbox);
        deliverWithCourierCheckbox.setLabelText(R.string.delivery_with_courier);
        deliverWithCourierCheckbox.addSelectStateChangeListener(isSelected -> {
            onDataChanged();
        });
        
        withDeliveryNotificationCheckBox = (CheckBoxWithLabel) root.findViewById(R.id.withDeliveryNotification_checkbox);
        withDeliveryNotificationCheckBox.setLabelText(R.string.with_delivery_notification);
        withDeliveryNotificationCheckBox.addSelectStateChangeListener(isSelected -> {
            onDataChanged();
        });
        
        View max1000uahTextView = root.findViewById(R.id.max_1000_uah_textview);
        declaredPriceCheckBox = (CheckBoxWithField) root.findViewById(R.id.declared_price_checkbox);
        declaredPriceCheckBox.setLabelText(R.string.declared_price);
        // A leading zero is stripped one character per call, and onDataChanged is not called in
        // that branch; for example, "0150" is rewritten as "150".
        declaredPriceCheckBox.addValueChangedListener(newValue -> {
            // Any earlier parse error is cleared on each edit; getDeclaredPrice sets it again if
            // the new text still fails.
            declaredPriceCheckBox.setErrorState(false);

            //get rid of zero at the beginning
            if (!newValue.isEmpty() && newValue.charAt(0) == '0') {
                String newNewValue = newValue.substring(1);
                declaredPriceCheckBox.setValue(newNewValue);
            } else {
                boolean setAndNoCall = false;
                try {
                    int price = Integer.parseInt(newValue);
                    int max = Calculator.DECLARED_PRICE_LIMIT;
                    // A value above Calculator.DECLARED_PRICE_LIMIT is replaced by the limit, and
                    // this call then skips onDataChanged. Empty or non-numeric text falls through
                    // the catch and still triggers a recalculation.
                    if (price > max) {
                        declaredPriceCheckBox.setValue(Integer.toString(max));
                        setAndNoCall = true;
                    }
                } catch (NumberFormatException ex) {
                }

                if (!setAndNoCall) {
                    onDataChanged();
                }
            }
        });
        
        expressButton = (TariffTypeSelectButton) root.findViewById(R.id.express_button);
        String fromRegionName = from.city.district.region.nameUa;
        String toRegionName = to.city.district.region.nameUa;
        // Deselection is ignored, so only the newly selected tariff button changes the submit text
        // and the visibility of the options.
        expressButton.addSelectStateChangeListener(isSelected -> {
            if (!isSelected)
                return;

            submitButton.setText(R.string.page_title_apply);
            packsListView.setVisibility(View.GONE);
            postPayChechBox.setVisibility(View.VISIBLE);
            max1000uahTextView.setVisibility(View.GONE);

            ThisApp.logEvent(context, "Роз_Варт_укр_Посилка_Пріоритетний");
        });
        Space dividerView = (Space) root.findViewById(R.id.dividerExpress);
        // Express is hidden when the volume exceeds the limit in toLargeForExpress; its divider is
        // hidden with it so no empty gap remains.
        if (toLargeForExpress()) {
            expressButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            expressButton.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }

        standardButton = (TariffTypeSelectButton) root.findViewById(R.id.standard_button);
        standardButton.addSelectStateChangeListener(isSelected -> {
            if (!isSelected)
                return;

            submitButton.setText(R.string.button_search_nearby_post);
            packsListView.setVisibility(View.GONE);
            postPayChechBox.setVisibility(View.VISIBLE);
            max1000uahTextView.setVisibility(View.GONE);
            
            ThisApp.logEvent(context, "Роз_Варт_укр_Посилка_Базовий");
        });
        // The standard button comes first when express is too large; this order is also the order
        // in which onDataChanged requests prices.
        selectableGroup = toLargeForExpress()
                ? new ExactlyOneSelectableGroup<>(new TariffTypeSelectButton[]{standardButton, expressButton})
                : new ExactlyOneSelectableGroup<>(new TariffTypeSelectButton[]{expressButton, standardButton});

        smsCheckBox = (CheckBoxWithLabel) root.findViewById(R.id.sms_checkbox);
        smsCheckBox.setLabelText(R.string.sms_when_received);
        smsCheckBox.addSelectStateChangeListener(isSelected -> {
            onDataChanged();
        });
        smsCheckBox.setVisibility(View.VISIBLE);

        // The first price request must come after every view field and the group are assigned,
        // because onDataChanged reads all of them.
        onDataChanged();
        
        // The info popup is opened once automatically after a delay of 1000, as well as on each
        // tap of the info button.
        context.postDelayed(() -> getInfoPopup(context), 1000);
        
        return root;
    }




    /**
     * Assigned only in onCreateView; onDataChanged and its background results read them, so they
     * must not be used before the view exists.
     */
    private CheckBoxWithField declaredPriceCheckBox;
    private ExpandableListView<SmartBox.Pack> packsListView;
    private CheckBoxWithLabel postPayChechBox;
    private CheckBoxWithLabel deliverWithCourierCheckbox;
    private CheckBoxWithLabel withDeliveryNotificationCheckBox;
    private TariffTypeSelectButton standardButton;
    private TariffTypeSelectButton expressButton;
    private CheckBoxWithLabel smsCheckBox;

    ExactlyOneSelectableGroup<TariffTypeSelectButton> selectableGroup;
    
    /**
     * Empty text counts as 0. Text that does not parse, such as "12a", marks the field as an error
     * and throws InvalidValue, which callers use to skip pricing.
     */
    private int getDeclaredPrice() throws InvalidValue {
        String string = declaredPriceCheckBox.getValue();
        if (string.isEmpty()) {
            return 0;
        }
        
        try {
            return Integer.parseInt(string);
        } catch (NumberFormatException ex) {
            declaredPriceCheckBox.setErrorState(true);
            throw new InvalidValue();
        }
    }
    /**
     * When the price text is invalid, the exception is thrown before the headers are cleared, so
     * the old prices stay and no request is made. A valid snapshot clears every header to "" and
     * then starts a background thread.
     */
    private void onDataChanged() {
        
        try {
            CalcActivity parentActivity = (CalcActivity) getParentActivity();

            int declaredPrice = getDeclaredPrice();
            boolean isWithSms = smsCheckBox.isSelected();
            boolean isPostpay = postPayChechBox.isSelected();
            boolean isDeliverWithCourier = deliverWithCourierCheckbox.isSelected();
            boolean isWithNotification = withDeliveryNotificationCheckBox.isSelected();
            SmartBox.Pack pack = packsListView.getValue();
                
            TariffTypeSelectButton[] buttons = selectableGroup.getSelectables();
            for (TariffTypeSelectButton button : buttons) {
                button.setInfoHeaderText("");
            }
            
            // Each change starts its own thread, and the buttons within it are priced one after
            // another. Several threads can overlap, so results are filtered on the UI thread
            // instead of cancelled.
            new Thread(() -> {
                for (TariffTypeSelectButton button : selectableGroup.getSelectables()) {
                    try {

                        // Delivery type depends only on the courier flag. The postpay flag is not
                        // sent, yet it is part of the staleness check below.
                        float resultInUah = Calculator.calculateParcel(parentActivity, button.getTariffType().apiName, from.postCode, to.postCode, weightG, maxSizeCm, widthCm, heightCm, DeliveryType.getDeliveryType(parentActivity, false, isDeliverWithCourier), declaredPrice, isWithNotification, isWithSms, null);

                        runOnUiThread(() -> {

                            // skip stale results if the inputs changed meanwhile
                            try {
                                // The snapshot is compared with the current UI, and the pack by
                                // reference, with ==. A price that has meanwhile become invalid
                                // also drops the result. The selected tariff is not compared,
                                // because each button shows its own price.
                                if (declaredPrice != getDeclaredPrice()) {
                                    return;
                                }

                                if (isWithSms != smsCheckBox.isSelected()) {
                                    return;
                                }

                                if (isPostpay != postPayChechBox.isSelected()) {
                                    return;
                                }

                                if (isDeliverWithCourier != deliverWithCourierCheckbox.isSelected()) {
                                    return;
                                }
                                
                                if (isWithNotification != withDeliveryNotificationCheckBox.isSelected()) {
                                    return;
                                }

                                if (pack != packsListView.getValue()) {
                                    return;
                                }
                            } catch (InvalidValue ex) {
                                return;
                            }

                            // The price is formatted with two decimals and the currency string is
                            // appended.
                            button.setInfoHeaderText(Numbers.toUkrainianString(resultInUah, 2) + parentActivity.getString(R.string.uah));
                        });

                    } catch (JSONException | IOException | HttpException ex) {

                        // A failure for one tariff is passed to the activity, and the loop goes on
                        // to the next button.
                        parentActivity.handleExErrors(ex);
                    }
                }
            }).start();
        } catch (InvalidValue ex) {
        }
    }
    
    @Override
    protected View createTitleBarRightView(LayoutInflater inflater, ViewGroup container) {
        // Cancel closes the whole calculator activity, not just this fragment.
        CalcActivity context = (CalcActivity) getParentActivity();
        View view = inflater.inflate(R.layout.titlebar_right_view_cancel1, container, false);
        view.findViewById(R.id.cancel_button).setOnClickListener(v -> {
            context.finish();
        });
        return view;
    }
    
    @Override
    protected View createTitleBarBottomView(LayoutInflater inflater, ViewGroup container) {return null;}
    
    private boolean toLargeForExpress() {
        // The limit is 1200*100 = 120000 cubic cm; for example, 60*50*41 = 123000 exceeds it and
        // hides express.
        return maxSizeCm * widthCm * heightCm > 1200*100;
    }
    
    private void getInfoPopup(CalcActivity context) {
        // Shown with 70 dp converted to pixels; the close button hides the popup through the same
        // activity.
        context.showPopup((inflater2, container2) -> {
                View popupView = inflater2.inflate(R.layout.popup_calc_info, container2, false);

                popupView.findViewById(R.id.close_button).setOnClickListener(v -> {
                    context.hidePopup();
                });

                popupView.requestLayout();
                return popupView;
            }, Units.dpToPx(70, context)
        );
    }
}
