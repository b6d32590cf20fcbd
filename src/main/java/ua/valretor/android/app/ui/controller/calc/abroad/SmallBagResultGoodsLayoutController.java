/*
 * Shows the result for the SMALL_BAG goods type, which offers only a recommended shipment on a
 * single radio button. createView inflates the layout, labels the button and wraps it in a
 * one-button group. That group is not stored, and its change events are forwarded to the
 * base-class listeners. The option is fixed at recommended, and the declared value, fragile and
 * courier results are always 0, false and false.
 */
package ua.valretor.android.app.ui.controller.calc.abroad;

import android.view.ExactlyOneSelectableGroup;
import android.view.LayoutInflater;
import android.view.ValueChangedListener;
import android.view.View;
import android.view.ViewGroup;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.ui.view.RadioButtonWithLabel;
import ua.valretor.android.app.ui.view.SubmitButton;

public class SmallBagResultGoodsLayoutController extends GoodsResultLayoutController {
    private RadioButtonWithLabel recommendedRadioButton;
    private final SubmitButton submitButton;

    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View layout = inflater.inflate(R.layout.layout_small_bag_result_goods_controller, parent, false);
        recommendedRadioButton = (RadioButtonWithLabel) layout.findViewById(R.id.recommended_radio_button);
        recommendedRadioButton.setLabelText(R.string.recommended_shipment);
        // The group holds only this button and is kept just to forward change events, so no code
        // queries it later.
        new ExactlyOneSelectableGroup<>(new RadioButtonWithLabel[]{
                recommendedRadioButton
        }).addValueChangedListener(new ValueChangedListener<RadioButtonWithLabel>() {
            @Override
            public void onValueChanged(RadioButtonWithLabel newValue) {
                notifyValueChangedListeners();
            }
        });
        return layout;
    }

    @Override
    public PackageType getPackageType() {
        return PackageType.SMALL_BAG;
    }

    /**
     * Keeps the submit button without changing its state.
     */
    public SmallBagResultGoodsLayoutController(SubmitButton submitButton) {
        this.submitButton = submitButton;
    }

    /**
     * Always 1, because there is no second option to choose.
     */
    public byte getOption() {
        return OPTION_RECOMMENDED;
    }

    /**
     * Relies on createView having set the button field before it is called.
     */
    public void setGoneRadioButton() {
        recommendedRadioButton.setVisibility(View.GONE);
    }

    @Override
    public boolean isFragile() {
        return false;
    }

    @Override
    public boolean toTakeByCourier() {
        return false;
    }

    public int getDeclaredValue() {
        return 0;
    }
}
