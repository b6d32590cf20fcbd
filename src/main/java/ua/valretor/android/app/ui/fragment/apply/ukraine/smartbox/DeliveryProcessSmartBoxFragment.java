/*
 * Collects a smart-box choice, one of three return-handling options and optional declared-price
 * and post-pay amounts. On submit it fetches next-shipment data for the chosen box on a background
 * thread, then opens the personal-info step with everything gathered. The four-argument
 * constructor packs the boxes, user id, destination city and post code into the arguments, and
 * createContentView unpacks them, so those arguments must exist before the view is built.
 * saveState and restoreFromState round-trip the chosen box, the return code and the amounts, using
 * the same string codes that submit sends forward.
 */
package ua.valretor.android.app.ui.fragment.apply.ukraine.smartbox;

import android.os.Bundle;
import android.util.Streams;
import android.view.ExactlyOneSelectableGroup;
import android.view.ExpandableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import throwables.HttpException;

import timber.log.Timber;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.Calculator;
import ua.valretor.android.app.model.City;
import ua.valretor.android.app.model.SmartBox;
import ua.valretor.android.app.ui.activity.apply.ApplyActivity;
import ua.valretor.android.app.ui.fragment.apply.ApplyProgressFragment;
import ua.valretor.android.app.ui.view.CheckBoxWithField;
import ua.valretor.android.app.ui.view.RadioButtonWithLabel;
import ua.valretor.android.app.ui.view.SubmitButton;
import ua.valretor.android.app.util.Simplicity;

public class DeliveryProcessSmartBoxFragment extends ApplyProgressFragment {

    /**
     * One key with two uses: in the arguments it holds the array of all boxes, while in saveState
     * it holds only the bundle of the selected box.
     */
    private static final String ARG_SMART_BOXES_NAME = "ARG_SMART_BOXES";
    private static final String ARG_USER_ID = "ARG_USER_ID";
    private static final String ARG_TO_CITY = "ARG_TO_CITY";
    private static final String ARG_TO_POST_CODE = "ARG_TO_POST_CODE";
    private ExactlyOneSelectableGroup<RadioButtonWithLabel> exactlyOneSelectableGroup;
    private RadioButtonWithLabel returnToSenderRadio, returnAfterFreePeriodRadio, processLikeCancelRadio;
    private ExpandableListView<SmartBox> smartBoxSizeExpandable;
    private SmartBox[] smartBoxes;
    private String userId, toPostCode;
    private ApplyActivity activity;
    private City toCity;
    private CheckBoxWithField declaredPriceCheckBox;
    private CheckBoxWithField postPayCheckBox;

    public DeliveryProcessSmartBoxFragment() {
    }

    /**
     * Each SmartBox becomes a Bundle so the whole list fits in the arguments as a parcelable
     * array, and createContentView reverses this; the array passed in must not be null, since its
     * length is read at once.
     */
    public DeliveryProcessSmartBoxFragment(final SmartBox[] smartBoxes, final String userId, final City toCity, final String toPostCode) {
        Bundle bundle = new Bundle();
        Bundle[] smartBoxesBundle = new Bundle[smartBoxes.length];
        for (int i = 0; i < smartBoxesBundle.length; i++)
            smartBoxesBundle[i] = smartBoxes[i].toBundle();
        bundle.putParcelableArray(ARG_SMART_BOXES_NAME, smartBoxesBundle);
        bundle.putString(ARG_USER_ID, userId);
        bundle.putBundle(ARG_TO_CITY, City.toBundle(toCity));
        bundle.putString(ARG_TO_POST_CODE, toPostCode);
        setArguments(bundle);
    }

    @Override
    protected float getProgressFraction() {
        // The share of the apply flow's progress bar shown as done on this step.
        return 0.56f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        activity = (ApplyActivity) getParentActivity();
        Bundle args = getArguments();
        // Expects arguments written by the four-argument constructor; the no-argument constructor
        // sets none, so the host must supply them some other way before the view is created.
        Bundle[] bundles = (Bundle[]) args.getParcelableArray(ARG_SMART_BOXES_NAME);
        smartBoxes = new SmartBox[bundles.length];
        for (int i = 0; i < bundles.length; i++)
            smartBoxes[i] = new SmartBox(bundles[i]);
        userId = args.getString(ARG_USER_ID);
        toCity = City.fromBundle(args.getBundle(ARG_TO_CITY));
        toPostCode = args.getString(ARG_TO_POST_CODE);


        View contentView = inflater.inflate(R.layout.fragment_smartbox_proccess, container, false);
        smartBoxSizeExpandable = contentView.findViewById(R.id.smartbox_expandable_list_view);
        smartBoxSizeExpandable.setItems(smartBoxes);

        returnToSenderRadio = contentView.findViewById(R.id.return_to_sender_radio_button);
        returnToSenderRadio.setLabelText(R.string.option_return);

        returnAfterFreePeriodRadio = contentView.findViewById(R.id.return_after);
        returnAfterFreePeriodRadio.setLabelText(R.string.option_return_after_free_period);

        processLikeCancelRadio = contentView.findViewById(R.id.processing_like_cancel_radio_button);
        processLikeCancelRadio.setLabelText(R.string.option_receiver_denied);

        // Submit and saveState test only the first two radios, in order, and treat every other
        // state as PROCESS_AS_REFUSAL, so the third radio's own flag is never read there.
        exactlyOneSelectableGroup = new ExactlyOneSelectableGroup<>(new RadioButtonWithLabel[]{returnToSenderRadio, returnAfterFreePeriodRadio, processLikeCancelRadio});

        declaredPriceCheckBox = contentView.findViewById(R.id.declared_price_check_box);
        declaredPriceCheckBox.setLabelText(R.string.declared_price);
        // Any typed value above Calculator.DECLARED_PRICE_LIMIT is replaced with the limit itself;
        // for example, one more than the limit turns back into the limit. Other input, including
        // empty or non-numeric text, just clears the error state, leaving rejection to submit.
        declaredPriceCheckBox.addValueChangedListener(text -> {
            try {
                if (Integer.parseInt(text) > Calculator.DECLARED_PRICE_LIMIT)
                    declaredPriceCheckBox.setValue(Integer.toString(Calculator.DECLARED_PRICE_LIMIT));
                else
                    declaredPriceCheckBox.setErrorState(false);
            } catch (NumberFormatException e) {
                declaredPriceCheckBox.setErrorState(false);
            }
        });

        postPayCheckBox = contentView.findViewById(R.id.afterpaid_price_check_box);
        postPayCheckBox.setLabelText(R.string.postpay_amount);
        // The same clamping as the declared price, against Calculator.POST_PAY_LIMIT.
        postPayCheckBox.addValueChangedListener(text -> {
            try {
                if (Integer.parseInt(text) > Calculator.POST_PAY_LIMIT)
                    postPayCheckBox.setValue(Integer.toString(Calculator.POST_PAY_LIMIT));
                else
                    postPayCheckBox.setErrorState(false);
            } catch (NumberFormatException e) {
                postPayCheckBox.setErrorState(false);
            }
        });
        return contentView;
    }

    @Override
    protected void implementSubmit() {
        // Unselected amounts count as 0; invalid selected amounts become null
        Integer declaredPrice = 0;
        // A selected amount must parse to at least 1; "0" or "abc" both mark the field as an error
        // and leave null, while an unselected field keeps 0.
        if (declaredPriceCheckBox.isSelected())
            try {
                declaredPrice = Integer.parseInt(declaredPriceCheckBox.getValue());
                if (declaredPrice < 1) {
                    declaredPriceCheckBox.setErrorState(true);
                    declaredPrice = null;
                }
            } catch (NumberFormatException e) {
                declaredPriceCheckBox.setErrorState(true);
                declaredPrice = null;
            }
        Integer postPay = 0;
        if (postPayCheckBox.isSelected())
            try {
                postPay = Integer.parseInt(postPayCheckBox.getValue());
                if (postPay < 1) {
                    postPayCheckBox.setErrorState(true);
                    postPay = null;
                }
            } catch (NumberFormatException e) {
                postPayCheckBox.setErrorState(true);
                postPay = null;
            }

        // Both fields are validated before this return, so each bad field is marked at the same
        // time instead of one per tap.
        if (declaredPriceCheckBox.isSelected() && declaredPrice == null || postPayCheckBox.isSelected() && postPay == null)
            return;

        // The same mapping as saveState, so restored and submitted codes agree.
        final String returnType = returnToSenderRadio.isSelected() ? "RETURN" : returnAfterFreePeriodRadio.isSelected() ? "RETURN_AFTER_7_DAYS" : "PROCESS_AS_REFUSAL";
        // Past the check above, a null amount can only come from a selected field, which has
        // already returned, so unboxing into final ints for the lambda cannot throw.
        final int declaredPriceFinal = declaredPrice;
        final int postPayFinal = postPay;
        // Blocks repeat submits while the request runs; the finally block re-enables the button on
        // the UI thread whether the request succeeded or failed.
        setSubmitButtonState(SubmitButton.STATE_WAITING);
        new Thread(() -> {
            try {

                // A GET with caching off and no body, for the next shipment of the selected box;
                // both the token query value and the Authorization header come from
                // Simplicity.coolLocDoc, and the returned JSON goes unchanged to the next step.
                JSONObject contents = Streams.getJsonObject("https://www.post-service.example/ecom/0.0.1/smart-boxes/" + smartBoxSizeExpandable.getValue().smartBoxCode + "/shipments/next?token=" + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"), getParentActivity(), Streams.MODE_NO_CACHE, "GET", null, new String[]{"Content-type", "application/json", "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});

                // Opening a fragment touches views, so it is posted to the UI thread instead of
                // running on the worker.
                activity.runOnUiThread(() -> {
                    activity.openFragment(new ApplySmartBoxPersonalInfoFragment(userId, smartBoxSizeExpandable.getValue(), returnType, declaredPriceFinal, postPayFinal, contents, toCity, toPostCode), (byte) 1);
                });
            } catch (HttpException | JSONException | IOException e) {
                // Errors are logged and passed to the activity from the worker thread; the button
                // is still restored by finally.
                Timber.w(e);
                activity.handleExErrors(e);
            } finally {
                activity.runOnUiThread(() -> setSubmitButtonState(SubmitButton.STATE_ENABLED));
            }
        }).start();
    }

    @Override
    public Bundle saveState() {
        Bundle bundle = new Bundle();
        // Only the selected box is saved; the full list comes back from the arguments when the
        // view is rebuilt.
        bundle.putBundle(ARG_SMART_BOXES_NAME, smartBoxSizeExpandable.getValue().toBundle());
        bundle.putString("returnToSenderType", returnToSenderRadio.isSelected() ? "RETURN" : returnAfterFreePeriodRadio.isSelected() ? "RETURN_AFTER_7_DAYS" : "PROCESS_AS_REFUSAL");
        // Unselected amounts are left out, so restore does not touch those fields.
        if (declaredPriceCheckBox.isSelected())
            bundle.putString("declaredPrice", declaredPriceCheckBox.getValue());
        if (postPayCheckBox.isSelected())
            bundle.putString("postPay", postPayCheckBox.getValue());
        return bundle;
    }

    @Override
    public void restoreFromState(Bundle savedInstanceState) {
        // Expects a bundle from saveState, which always holds the selected box and the return
        // code.
        SmartBox smartBox = new SmartBox(savedInstanceState.getBundle(ARG_SMART_BOXES_NAME));
        smartBoxSizeExpandable.setValue(smartBox);

        if (savedInstanceState.containsKey("declaredPrice"))
            declaredPriceCheckBox.setValue(savedInstanceState.getString("declaredPrice"));
        if (savedInstanceState.containsKey("postPay"))
            postPayCheckBox.setValue(savedInstanceState.getString("postPay"));

        // An unrecognised code matches no case, so no radio is changed.
        switch (savedInstanceState.getString("returnToSenderType")) {
            case "RETURN":
                returnToSenderRadio.setSelected(true);
                break;
            case "RETURN_AFTER_7_DAYS":
                returnAfterFreePeriodRadio.setSelected(true);
                break;
            case "PROCESS_AS_REFUSAL":
                processLikeCancelRadio.setSelected(true);
                break;
        }
    }
}
