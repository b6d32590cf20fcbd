/*
 * Shows the result options for a letter: recommended shipment or ordinary, on two radio buttons
 * joined in one selection group. createView inflates the layout and fills the button and group
 * fields, so getOption and setGoneRadioButton depend on it having run first. Each change in the
 * group is passed on through notifyValueChangedListeners without the chosen button. Package type
 * is LETTER and courier pickup is false.
 */
package ua.valretor.android.app.ui.controller.calc.abroad;

import android.Activity;
import android.view.ExactlyOneSelectableGroup;
import android.view.LayoutInflater;
import android.view.ValueChangedListener;
import android.view.View;
import android.view.ViewGroup;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.ui.view.RadioButtonWithLabel;

public class LetterResultLetterLayoutController extends ResultLayoutController {
    private final Activity activity;

    /**
     * Stores the activity only; nothing else in this class reads it.
     */
    public LetterResultLetterLayoutController(Activity activity) {
        this.activity = activity;
    }

    private RadioButtonWithLabel recommendedRadioButtonWithLabel;
    private RadioButtonWithLabel ordinaryRadioButtonWithLabel;
    private ExactlyOneSelectableGroup<RadioButtonWithLabel> exactlyOneSelectableGroup;

    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View layout = inflater.inflate(R.layout.layout_letter_result_letter_controller, parent, false);
        recommendedRadioButtonWithLabel = (RadioButtonWithLabel) layout.findViewById(R.id.recommended_radio_button);
        recommendedRadioButtonWithLabel.setLabelText(R.string.recommended_shipment);
        ordinaryRadioButtonWithLabel = (RadioButtonWithLabel) layout.findViewById(R.id.ordinary);
        ordinaryRadioButtonWithLabel.setLabelText(R.string.ordinary);
        exactlyOneSelectableGroup = new ExactlyOneSelectableGroup<>(new RadioButtonWithLabel[]{
                recommendedRadioButtonWithLabel,
                ordinaryRadioButtonWithLabel
        });
        // Forwards the change without its value. Listeners ask getOption for the current choice.
        exactlyOneSelectableGroup.addValueChangedListener(new ValueChangedListener<RadioButtonWithLabel>() {
            @Override
            public void onValueChanged(RadioButtonWithLabel newValue) {
                notifyValueChangedListeners();
            }
        });
        return layout;
    }

    /**
     * Maps the selection to a constant by reference identity: recommended gives 1, ordinary gives
     * 0.
     */
    public byte getOption() {
        RadioButtonWithLabel selectable = exactlyOneSelectableGroup.getSelected();
        if (selectable == recommendedRadioButtonWithLabel) {
            return OPTION_RECOMMENDED;
        }
        if (selectable == ordinaryRadioButtonWithLabel) {
            return OPTION_ORDINARY;
        }
        // Thrown if the group's selection is neither stored button.
        throw new RuntimeException();
    }

    /**
     * Hides the recommended button only, so ordinary remains available.
     */
    public void setGoneRadioButton() {
        recommendedRadioButtonWithLabel.setVisibility(View.GONE);
    }

    @Override
    public PackageType getPackageType() {
        return PackageType.LETTER;
    }

    @Override
    public boolean toTakeByCourier() {
        return false;
    }
}
