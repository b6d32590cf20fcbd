/*
 * Shows the result for the PRIME package type, which has a single recommended option. createView
 * inflates the layout, labels the one button and puts it in a one-button selection group. That
 * group is not kept, and its change events reach the base-class listeners. The option is always
 * recommended, and declared value, fragile and courier are always 0, false and false.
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

public class PrimeResultGoodsLayoutController extends GoodsResultLayoutController {
    private RadioButtonWithLabel recommendedRadioButton;
    private final SubmitButton submitButton;

    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View layout = inflater.inflate(R.layout.layout_prime_result_goods_controller, parent, false);
        recommendedRadioButton = (RadioButtonWithLabel) layout.findViewById(R.id.recommended_radio_button);
        recommendedRadioButton.setLabelText(R.string.recommended_shipment);
        // With a single button the group can only ever select that button. It is not stored, so
        // nothing queries it later, and it exists to forward change events.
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
        return PackageType.PRIME;
    }

    /**
     * Keeps the submit button but, unlike the EMS and parcel controllers, leaves its state
     * unchanged.
     */
    public PrimeResultGoodsLayoutController(SubmitButton submitButton) {
        this.submitButton = submitButton;
    }

    /**
     * Always 1, since no other option exists whatever the group holds.
     */
    public byte getOption() {
        return OPTION_RECOMMENDED;
    }

    /**
     * Needs createView to have run first, because the button field is set only there.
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
