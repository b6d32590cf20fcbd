/*
 * Shows the result for a small bag sent as a letter, with a single recommended option on one radio
 * button. createView has to run before setGoneRadioButton, because the button field is set there.
 * The unstored one-button group only forwards its change events to the base-class listeners. The
 * option is always recommended and courier pickup is always false.
 */
package ua.valretor.android.app.ui.controller.calc.abroad;

import android.view.ExactlyOneSelectableGroup;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.ui.view.RadioButtonWithLabel;

public class SmallBagResultLetterLayoutController extends ResultLayoutController {
    private RadioButtonWithLabel recommendedRadioButtonWithLabel;

    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View layout = inflater.inflate(R.layout.layout_small_bag_result_letter_controller, parent, false);
        recommendedRadioButtonWithLabel = (RadioButtonWithLabel) layout.findViewById(R.id.recommended_radio_button);
        recommendedRadioButtonWithLabel.setLabelText(R.string.recommended_shipment);
        // With one member the group cannot change the option. It is created only so that a change
        // event reaches notifyValueChangedListeners.
        new ExactlyOneSelectableGroup<>(new RadioButtonWithLabel[]{
                recommendedRadioButtonWithLabel
        }).addValueChangedListener(newValue -> notifyValueChangedListeners());
        return layout;
    }

    @Override
    public PackageType getPackageType() {
        return PackageType.SMALL_BAG;
    }

    /**
     * Returns 1 no matter what, since this layout offers no ordinary choice.
     */
    public byte getOption() {
        return OPTION_RECOMMENDED;
    }

    public void setGoneRadioButton() {
        recommendedRadioButtonWithLabel.setVisibility(View.GONE);
    }

    @Override
    public boolean toTakeByCourier() {
        return false;
    }
}
