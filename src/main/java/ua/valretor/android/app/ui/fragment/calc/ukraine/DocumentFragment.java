/*
 * Shows the price of sending documents within Ukraine between two post codes and lets the user go
 * on to an application. The origin and destination go into the argument Bundle in the constructor
 * and are read back in onCreateView. onCreateView then builds the route header, wires three
 * checkboxes so that any toggle calls onDataChanged, and runs one calculation at the start.
 * onDataChanged takes a snapshot of the checkbox states, gets the cost from Calculator on a
 * background thread, and shows it on the UI thread only if the checkboxes still match that
 * snapshot. Submit sends the route and the courier choice to ApplyActivity and closes the host
 * activity.
 */
package ua.valretor.android.app.ui.fragment.calc.ukraine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Units;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

import throwables.HttpException;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.Calculator;
import ua.valretor.android.app.model.DeliveryType;
import ua.valretor.android.app.model.ParcelParameters;
import ua.valretor.android.app.model.PostCodeWithCity;
import ua.valretor.android.app.model.UkraineTariffType;
import ua.valretor.android.app.ui.activity.apply.ApplyActivity;
import ua.valretor.android.app.ui.activity.calc.CalcActivity;
import ua.valretor.android.app.ui.fragment.calc.CalcActivityFragment;
import ua.valretor.android.app.ui.view.CheckBoxWithLabel;
import ua.valretor.android.app.ui.view.SubmitButton;

import util.Numbers;

public class DocumentFragment extends CalcActivityFragment {

    /**
     * Bundle keys that the two-argument constructor writes and onCreateView reads back.
     */
    private static final String
        ARG_FROM = "from",
        ARG_TO = "to";

    /**
     * Set in onCreateView from the arguments, then read by the worker thread and by the submit
     * handler.
     */
    private PostCodeWithCity from, to;

    private CheckBoxWithLabel
        documentsReturnCheckBox,
        notifyCheckBox,
        deliveryWithCourierCheckBox;

    private TextView infoHeaderTextView;

    private void onDataChanged() {
        try {
            final CalcActivity activity = (CalcActivity) getParentActivity();
            // The states are captured on the UI thread so the worker can compare them with the
            // live checkboxes once its result is ready.
            final boolean
                documentsReturnChecked = this.documentsReturnCheckBox.isSelected(),
                notifyChecked = this.notifyCheckBox.isSelected(),
                deliveryWithCourierChecked = this.deliveryWithCourierCheckBox.isSelected();
            // Clears the old price while the new request is running, so a price for different
            // options is never shown.
            this.infoHeaderTextView.setText("");
            new Thread(() -> {
                try {
                    // The courier checkbox is the only checkbox that changes the DeliveryType
                    // argument; the two false literals are always passed as they are.
                    float cost = Calculator.calculateDocument(activity, UkraineTariffType.DOCUMENT.apiName, from.postCode, to.postCode, DeliveryType.getDeliveryType(activity, false, deliveryWithCourierChecked), notifyChecked, false, documentsReturnChecked);
                    runOnUiThread(() -> {
                        // Drops a result whose checkbox combination is no longer on screen. For
                        // example, if notify is toggled while a request is running, that older
                        // result is discarded and the newer request fills the header.
                        if(notifyChecked != this.notifyCheckBox.isSelected()) return;
                        if(deliveryWithCourierChecked != this.deliveryWithCourierCheckBox.isSelected()) return;
                        if(documentsReturnChecked != this.documentsReturnCheckBox.isSelected()) return;
                        this.infoHeaderTextView.setText(Numbers.toUkrainianString(cost, 2) + activity.getString(R.string.uah));
                    });
                }
                catch (UnknownHostException e) {
                    e.printStackTrace();
                    // UnknownHostException is a subclass of IOException, so it has to be caught
                    // first; its popup is shown after a one-second delay.
                    postDelayed(() -> {
                        activity.showNoConnectionPopup();
                    }, 1000);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    activity.runOnUiThread(activity::showNoConnectionPopup);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    activity.runOnUiThread(activity::showWriteToSupportPopUp);
                }
                catch (HttpException e) {
                    // The HTTP error body is parsed as JSON to read its "message" field; if the
                    // body is not valid JSON, the raw error text is shown instead.
                    try {
                        JSONObject response = new JSONObject(e.errorMessage);
                        String errorMessage = response.getString("message");
                        activity.runOnUiThread(() -> activity.showWarningPopup(errorMessage));
                    }
                    catch (JSONException e1) {
                        activity.runOnUiThread(() -> activity.showWarningPopup(e.errorMessage));
                    }
                }
            }).start();
        }
        catch (Exception e) {
            // Only exceptions raised on the UI thread before the worker starts, such as a failed
            // cast of the parent activity, reach this handler; they are logged and the price stays
            // blank.
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final CalcActivity activity = (CalcActivity) getParentActivity();

        {
            // Needs arguments from the two-argument constructor, because the no-argument
            // constructor stores none.
            Bundle args = getArguments();
            this.from = new PostCodeWithCity(args.getBundle(ARG_FROM));
            this.to = new PostCodeWithCity(args.getBundle(ARG_TO));
        }

        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.fragment_calc_document, container, false);

        {
            ((TextView) view.findViewById(R.id.from_to_textview)).setText(from.city.nameUa + " - " + to.city.nameUa + ", " + getString(R.string.formfactor_documents));
        }

        {
            documentsReturnCheckBox = view.findViewById(R.id.documents_return_checkbox);
            documentsReturnCheckBox.setLabelText(R.string.documents_return);
            // The listener ignores the new state and recomputes from all three checkboxes; the
            // other two listeners do the same.
            documentsReturnCheckBox.addSelectStateChangeListener((checked) -> onDataChanged());
        }

        {
            notifyCheckBox = view.findViewById(R.id.notify_checkbox);
            notifyCheckBox.setLabelText(R.string.notify);
            notifyCheckBox.addSelectStateChangeListener((checked) -> onDataChanged());
        }

        {
            deliveryWithCourierCheckBox = view.findViewById(R.id.delivery_with_courier_checkbox);
            deliveryWithCourierCheckBox.setLabelText(R.string.delivery_with_courier);
            deliveryWithCourierCheckBox.addSelectStateChangeListener((checked -> onDataChanged()));
        }

        {
            infoHeaderTextView = view.findViewById(R.id.info_header_textview);
        }

        {
            SubmitButton submitButton = view.findViewById(R.id.submit_button);
            submitButton.setText(R.string.page_title_apply);
            submitButton.setOnClickListener((v) -> {
                ThisApp.logEvent(activity, "Роз_Варт_укр_Док_Action");
                // Documents have no dimensions, so the parcel parameters are all zero; of the
                // three checkboxes only the courier choice is passed on.
                ApplyActivity.start(activity, null, this.from.postCode, this.from.city, this.to.postCode, this.to.city, new ParcelParameters(0, 0, 0, 0), UkraineTariffType.DOCUMENT, false, this.deliveryWithCourierCheckBox.isSelected(), false);
                activity.finish();
            });
        }

        // Computes the price for the default checkbox states before the user changes anything.
        onDataChanged();

        return view;
    }

    private void getPopupInfo(CalcActivity activity) {
        activity.showPopup((inflater, parent) -> {
            @SuppressLint("InflateParams") View popupView = inflater.inflate(R.layout.popup_calc_info, parent, false);
            popupView.findViewById(R.id.close_button).setOnClickListener((v -> {
                activity.hidePopup();
            }));
            return popupView;
        }, (Units.dpToPx(70, activity)));
    }

    @Override
    protected View createTitleBarBottomView(LayoutInflater inflater, ViewGroup container) {
        // Returning null adds no view under the title bar.
        return null;
    }

    @Override
    protected View createTitleBarRightView(LayoutInflater inflater, ViewGroup container) {
        final CalcActivity activity = (CalcActivity) getParentActivity();
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.titlebar_right_view_cancel1, container, false);
        // Cancel closes the whole host activity, not only this fragment.
        view.findViewById(R.id.cancel_button).setOnClickListener((v) -> {
            activity.finish();
        });
        return view;
    }

    /**
     * Packs both locations into the argument Bundle, where onCreateView reads them again.
     */
    public DocumentFragment(PostCodeWithCity from, PostCodeWithCity to) {
        Bundle args = new Bundle();
        {
            args.putBundle(ARG_FROM, from.toBundle());
            args.putBundle(ARG_TO, to.toBundle());
        }
        setArguments(args);
    }

    public DocumentFragment() {
        super();
    }
}
