/*
 * Shows letter prices within Ukraine for each package-type button, for a given route and weight,
 * and then sends the user to the post-offices screen. The constructor stores the origin,
 * destination and weight as arguments, and onCreateView reads them back. onCreateView then builds
 * the header, wires the notify checkbox and the two package buttons, groups the buttons, runs a
 * first calculation and opens the info popup a second later. onDataChanged uses one background
 * thread that prices the buttons one after another and posts each result back to the UI thread. On
 * the UI thread it also decides whether the button is visible and drops the result if the notify
 * checkbox has changed since the request started.
 */
package ua.valretor.android.app.ui.fragment.calc.ukraine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Units;
import android.view.ExactlyOneSelectableGroup;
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
import ua.valretor.android.app.model.PostCodeWithCity;
import ua.valretor.android.app.model.UkraineTariffType;
import ua.valretor.android.app.ui.activity.calc.CalcActivity;
import ua.valretor.android.app.ui.activity.offices.OfficesActivity;
import ua.valretor.android.app.ui.fragment.calc.CalcActivityFragment;
import ua.valretor.android.app.ui.view.CheckBoxWithLabel;
import ua.valretor.android.app.ui.view.SubmitButton;
import ua.valretor.android.app.ui.view.calc.ukraine.letter.PackageTypeSelectButton;

import util.Numbers;

public class LetterFragment extends CalcActivityFragment {

    /**
     * Bundle keys shared by the three-argument constructor and onCreateView.
     */
    private static final String
        ARG_FROM = "from",
        ARG_TO = "to",
        ARG_WEIGHT = "weight";

    private PostCodeWithCity from, to;
    private int weight;

    private CheckBoxWithLabel
        notifyCheckBox;
    /**
     * Created in onCreateView; onDataChanged loops over its buttons, so it has to exist before the
     * first calculation near the end of onCreateView.
     */
    ExactlyOneSelectableGroup<PackageTypeSelectButton> selectableGroup;

    private void onDataChanged() {
        final CalcActivity activity = (CalcActivity) getParentActivity();
        final boolean notifyChecked = this.notifyCheckBox.isSelected();
        // Clears every button's price first, so old prices are not shown while the new requests
        // run.
        for(PackageTypeSelectButton button : selectableGroup.getSelectables()) {
            button.setInfoHeaderText("");
        }
        new Thread(() -> {
            for(PackageTypeSelectButton button : selectableGroup.getSelectables()) {
                try {
                    float cost;
                    // A request is sent only for a SIMPLE button with notify off, or for a
                    // RECOMMENDED button; any other button gets a cost of 0 without a request. For
                    // example, with notify on, a SIMPLE button is not requested and gets 0.
                    if((button.getPackageType().apiName.equals(UkraineTariffType.SIMPLE.apiName) && !notifyChecked) || button.getPackageType().apiName.equals(UkraineTariffType.RECOMMENDED.apiName)) cost = Calculator.calculateLetter(activity, button.getPackageType().apiName, this.from.postCode, this.to.postCode, this.weight, notifyChecked);
                    else cost = 0;
                    // Each button posts its own update, so prices appear one by one as each
                    // request finishes.
                    runOnUiThread(() -> {
                        if(notifyChecked != this.notifyCheckBox.isSelected()) return;
                        // The same condition as the request decides visibility: with notify on,
                        // only RECOMMENDED buttons stay visible.
                        if((button.getPackageType().apiName.equals(UkraineTariffType.SIMPLE.apiName) && !notifyChecked) || button.getPackageType().apiName.equals(UkraineTariffType.RECOMMENDED.apiName)) button.setVisibility(View.VISIBLE);
                        else button.setVisibility(View.GONE);
                        // The text is set even on a hidden button, where the cost is 0.
                        button.setInfoHeaderText(Numbers.toUkrainianString(cost, 2) + activity.getString(R.string.uah));
                    });
                }
                catch (UnknownHostException e) {
                    e.printStackTrace();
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
                    // Shows the "message" field of a JSON error body, or the raw text when the
                    // body is not valid JSON.
                    try {
                        JSONObject response = new JSONObject(e.errorMessage);
                        String errorMessage = response.getString("message");
                        activity.runOnUiThread(() -> activity.showWarningPopup(errorMessage));
                    }
                    catch (JSONException e1) {
                        activity.runOnUiThread(() -> activity.showWarningPopup(e.errorMessage));
                    }
                }
            }
        }).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final CalcActivity activity = (CalcActivity) getParentActivity();

        {
            Bundle args = getArguments();
            this.from = new PostCodeWithCity(args.getBundle(ARG_FROM));
            this.to = new PostCodeWithCity(args.getBundle(ARG_TO));
            // Bundle.getInt returns 0 if the weight key is missing.
            this.weight = args.getInt(ARG_WEIGHT);
        }

        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.fragment_calc_letter, container, false);

        {
            view.findViewById(R.id.info_button).setOnClickListener((v) -> {
                getPopupInfo(activity);
            });
        }

        {
            ((TextView) view.findViewById(R.id.from_to_textview)).setText(from.city.nameUa + " - " + to.city.nameUa + ", " + getString(R.string.formfactor_letter).toLowerCase() + ", " + weight + getString(R.string.g));
        }

        {
            notifyCheckBox = view.findViewById(R.id.notify_checkbox);
            notifyCheckBox.setLabelText(R.string.notify);
            notifyCheckBox.addSelectStateChangeListener((checked) -> onDataChanged());
        }

        // Selecting express only logs an event.
        PackageTypeSelectButton expressButton = view.findViewById(R.id.express_button);
        expressButton.addSelectStateChangeListener((checked) -> {
            if(!checked) return;
            ThisApp.logEvent(activity, "Роз_Варт_укр_Лист_Експрес");
        });
        PackageTypeSelectButton standardButton = view.findViewById(R.id.standard_button);
        // Selecting standard also makes the notify checkbox visible and logs its own event.
        standardButton.addSelectStateChangeListener((checked) -> {
            if(!checked) return;
            notifyCheckBox.setVisibility(View.VISIBLE);
            ThisApp.logEvent(activity, "Роз_Варт_укр_Лист_Стандарт");
        });
        selectableGroup = new ExactlyOneSelectableGroup<>(expressButton, standardButton);

        {
            SubmitButton submitButton = view.findViewById(R.id.submit_button);
            submitButton.setText(R.string.button_search_nearby_post);
            submitButton.setOnClickListener((v) -> {
                // Any selection other than the express button is logged as standard.
                if(selectableGroup.getSelected() == expressButton) {
                    ThisApp.logEvent(activity, "Роз_Варт_укр_Лист_Експрес_Action");
                }
                else {
                    ThisApp.logEvent(activity, "Роз_Варт_укр_Лист_Стандарт_Action");
                }
                // Both choices lead to the post-offices screen, and this calculator activity is
                // then closed.
                OfficesActivity.start(activity);
                activity.finish();
            });
        }

        onDataChanged();
        // The info popup opens automatically one second after the view is created, and it can also
        // be opened from the info button.
        activity.postDelayed(() -> getPopupInfo(activity), 1000);
        return view;
    }

    /**
     * Inflates the info popup, whose close button hides it; 70 dp is converted to pixels and
     * passed to showPopup.
     */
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
        // No view is placed under the title bar.
        return null;
    }

    @Override
    protected View createTitleBarRightView(LayoutInflater inflater, ViewGroup container) {
        final CalcActivity activity = (CalcActivity) getParentActivity();
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.titlebar_right_view_cancel1, container, false);
        // Cancel closes the whole host activity.
        view.findViewById(R.id.cancel_button).setOnClickListener((v) -> {
            activity.finish();
        });
        return view;
    }

    /**
     * Stores both locations and the weight in grams (the header puts the gram unit after it) in
     * the argument Bundle for onCreateView.
     */
    public LetterFragment(PostCodeWithCity from, PostCodeWithCity to, int weight) {
        Bundle args = new Bundle();
        {
            args.putBundle(ARG_FROM, from.toBundle());
            args.putBundle(ARG_TO, to.toBundle());
            args.putInt(ARG_WEIGHT, weight);
        }
        setArguments(args);
    }

    public LetterFragment() {
        super();
    }
}
