/*
 * Second step of the abroad delivery cost calculator: it reads parcel dimensions and a delivery
 * method, then opens a result screen for documents or goods. Country and package type travel in
 * the fragment arguments and are rebuilt in onCreateView. The parcel layout's error state enables
 * or disables the Next button, and pressing Next validates the dimensions, forces air delivery for
 * oversized parcels and hands off to startNextStep. Analytics events are logged on entry and on
 * each method change. saveState and restoreFromState keep the chosen delivery method, and the
 * title bar's clear button empties the parameter fields.
 */
package ua.valretor.android.app.ui.fragment.calc.abroad;

import android.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.Country;
import ua.valretor.android.app.model.DeliveryMethod;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.model.ParcelParameters;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.fragment.calc.CalcActivityFragment;
import ua.valretor.android.app.ui.layout.DeliveryMethodButtonsLayout;
import ua.valretor.android.app.ui.layout.ParcelParametersLayout;
import ua.valretor.android.app.ui.view.AirDeliveryHorizontalButton;
import ua.valretor.android.app.ui.view.RubikTextView;
import ua.valretor.android.app.ui.view.SubmitButton;

public class AbroadCalcOptionsFragment extends CalcActivityFragment {

    /**
     * Both layouts are assigned in onCreateView; saveState, restoreFromState, startNextStep and
     * the clear button read them, so those must run only after the view exists.
     */
    private DeliveryMethodButtonsLayout deliveryMethodButtonsLayout;
    private ParcelParametersLayout parcelParametersLayout;

    @SuppressWarnings("unused")
    public AbroadCalcOptionsFragment() {
    }

    /**
     * Country is stored as a nested bundle and package type as its byte id, so a fragment
     * recreated through the no-argument constructor can rebuild both from getArguments in
     * onCreateView.
     */
    public AbroadCalcOptionsFragment(Country country, PackageType packageType) {
        Bundle args = new Bundle();
        args.putBundle("country", country.toBundle());
        args.putByte("packageType", packageType.toId());
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle args = getArguments();
        final Country country = new Country(args.getBundle("country"));
        final PackageType packageType = PackageType.fromId(args.getByte("packageType"));

        final Activity activity = getParentActivity();
        View view = inflater.inflate(R.layout.fragment_calc_abroad, container, false);

        final LinearLayout airMethodLayout =
                view.findViewById(R.id.air_method_button_in_calc_layout);
        final AirDeliveryHorizontalButton airMethodButton =
                view.findViewById(R.id.air_method_button_in_calc_button);
        // The air-only row starts hidden and preselected; it replaces the method buttons only once
        // an oversized parcel is submitted.
        airMethodLayout.setVisibility(View.GONE);
        airMethodButton.setSelected(true);

        SubmitButton nextButton = view.findViewById(R.id.submit_button);

        deliveryMethodButtonsLayout = view.findViewById(R.id.delivery_method_buttons_layout);
        // Logs the entry event for the air variant, split by documents versus goods.
        if (airMethodButton.isSelected())
        {
            if(packageType == PackageType.DOCUMENTS)
                ThisApp.logEvent(activity, "Роз_Варт_за_кордон_Док_2_авиа");
            else
                ThisApp.logEvent(activity, "Роз_Варт_за_кордон_Тов_2_авиа");
        }
        // Each method change logs an air or combined event, again split by package type.
        deliveryMethodButtonsLayout.addOnDataChangeListener(() -> {
            if (deliveryMethodButtonsLayout.getValue() == DeliveryMethod.AIR)
            {
                if(packageType == PackageType.DOCUMENTS)
                    ThisApp.logEvent(activity, "Роз_Варт_за_кордон_Док_2_авиа");
                else
                    ThisApp.logEvent(activity, "Роз_Варт_за_кордон_Тов_2_авиа");
            }
            else
            {
                if(packageType == PackageType.DOCUMENTS)
                    ThisApp.logEvent(activity, "Роз_Варт_за_кордон_Док_2_комбін");
                else
                    ThisApp.logEvent(activity, "Роз_Варт_за_кордон_Тов_2_комбін");
            }
        });

        parcelParametersLayout = view.findViewById(R.id.parcel_parameters_layout);
        // Next is disabled while the parameter fields report an error and re-enabled when the
        // error clears.
        parcelParametersLayout.addErrorStateChangedListener((hasError) -> {
            nextButton.setState(hasError ? SubmitButton.STATE_DISABLED : SubmitButton.STATE_ENABLED);
        });

        // A one-element array lets the click lambda set a flag, since lambdas can only capture
        // effectively final locals; it limits the warning popup to once per created view.
        final boolean[] warningShowed = { false };
        nextButton.setText(R.string.next2);
        nextButton.setOnClickListener(v -> {
            activity.hideKeyboard();

            try {
                // Bad input throws InvalidValue, and the catch below disables Next instead of
                // moving on.
                ParcelParameters parcelParameters = parcelParametersLayout.getValue(packageType, ParcelParametersLayout.INT_DELIVERY, true);

                //Условие для вывода ошибки
                if(parcelParameters.lengthCm > 105.0F ||
                        (parcelParameters.lengthCm + (parcelParameters.widthCm + parcelParameters.heightCm) * 2) > 200.0F) { //Too big size Warning

                    // A parcel is oversized when its length is above 105 cm or length plus twice
                    // (width + height) is above 200 cm. For example, 100×30×40 gives 100 + 70×2 =
                    // 240, so only the air row is shown.
                    deliveryMethodButtonsLayout.setVisibility(View.GONE);
                    airMethodLayout.setVisibility(View.VISIBLE);

                    // If ground is selected and no warning has been shown yet, a popup explains
                    // the size limit and the step stops there; the next press proceeds. Methods
                    // are compared by their name resource id.
                    if(!warningShowed[0] && deliveryMethodButtonsLayout.getValue().nameResId == DeliveryMethod.GROUND.nameResId)
                    {
                        PopupActivity popupActivity = (PopupActivity) getActivity();
                        popupActivity.showPopup((i, c) -> {
                            View view1 = i.inflate(R.layout.popup_warning, container, false);
                            view1.findViewById(R.id.close_button).setOnClickListener(v1 -> popupActivity.hidePopup());
                            ((TextView) view1.findViewById(R.id.error_textview)).setText(R.string.too_big_size_warning_avia);
                            return view1;
                        });
                        warningShowed[0] = true;
                    }
                    else
                        startNextStep(country, packageType, activity, parcelParameters);

                    // This runs after startNextStep has already read the method, so it changes the
                    // selection seen on return and on the next press, not the current hand-off.
                    deliveryMethodButtonsLayout.setSelected(DeliveryMethod.AIR);
                }
                else
                    startNextStep(country,packageType, activity, parcelParameters);
            } catch (InvalidValue e) {
                nextButton.setState(SubmitButton.STATE_DISABLED);
            }
        });

        RubikTextView fromToTextView = view.findViewById(R.id.from_to_textview);
        fromToTextView.setText(getString(R.string.delivery_from_textview) + country.name);

        return view;
    }

    private void startNextStep(Country country, PackageType packageType, Activity activity, ParcelParameters parcelParameters)
    {
        DeliveryMethod deliveryMethod = deliveryMethodButtonsLayout.getValue();

        // Only DOCUMENTS and GOODS open a result screen; any other package type leaves the user on
        // this step.
        if(packageType == PackageType.DOCUMENTS)
            activity.openFragment(new AbroadCalcResultLetterFragment(country, packageType, parcelParameters, deliveryMethod), (byte) 1);
        else if(packageType == PackageType.GOODS)
            activity.openFragment(new AbroadCalcResultGoodsFragment(country, packageType, parcelParameters, deliveryMethod), (byte) 1);
    }

    @Override
    public Bundle saveState() {
        Bundle bundle = new Bundle();

        // Stores the method as its byte id, which restoreFromState turns back with fromId.
        bundle.putByte("deliveryMethod", deliveryMethodButtonsLayout.getValue().toId());

        return bundle;
    }

    @Override
    public void restoreFromState(Bundle state) {
        deliveryMethodButtonsLayout.setSelected(DeliveryMethod.fromId(state.getByte("deliveryMethod")));
    }

    @Override
    protected View createTitleBarRightView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.titlebar_right_view_clear, container, false);
        // Clearing empties only the parcel fields; the selected delivery method is left as it is.
        view.setOnClickListener(v -> parcelParametersLayout.clearFields());
        return view;
    }

    @Override
    protected View createTitleBarBottomView(LayoutInflater inflater, ViewGroup container) {
        // No bottom title-bar view is built for this step.
        return null;
    }
}
