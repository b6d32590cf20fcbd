/*
 * Shows the result options for a banderole sent as a letter: a recommended shipment and an
 * ordinary one, on two grouped radio buttons. createView has to run first, because it inflates the
 * layout and sets the button and group fields that getOption and setGoneRadioButton use. Each
 * change of selection triggers notifyValueChangedListeners on the base class. Courier pickup is
 * always false, and the type reported is BANDEROLE.
 */
package ua.valretor.android.app.ui.controller.calc.abroad;

import android.Activity;
import android.view.ExactlyOneSelectableGroup;
import android.view.LayoutInflater;
import android.view.Selectable;
import android.view.View;
import android.view.ViewGroup;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.ui.view.RadioButtonWithLabel;

public class BanderoleResultLetterLayoutController extends ResultLayoutController {
    private final Activity activity;

    /**
     * Only stores the activity; no other member in this class reads it.
     */
    public BanderoleResultLetterLayoutController(Activity activity) {
        this.activity = activity;
    }

    private RadioButtonWithLabel recommendedRadioButtonWithLabel;
    private RadioButtonWithLabel ordinaryRadioButtonWithLabel;
    private ExactlyOneSelectableGroup<RadioButtonWithLabel> exactlyOneSelectableGroup;

    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View layout = inflater.inflate(R.layout.layout_banderole_result_letter_controller, parent, false);
        recommendedRadioButtonWithLabel = (RadioButtonWithLabel) layout.findViewById(R.id.recommended_radio_button);
        recommendedRadioButtonWithLabel.setLabelText(R.string.recommended_shipment);
        ordinaryRadioButtonWithLabel = (RadioButtonWithLabel) layout.findViewById(R.id.ordinary);
        ordinaryRadioButtonWithLabel.setLabelText(R.string.ordinary);
        exactlyOneSelectableGroup = new ExactlyOneSelectableGroup<>(new RadioButtonWithLabel[]{
                recommendedRadioButtonWithLabel,
                ordinaryRadioButtonWithLabel
        });
        // Ignores which button was chosen and simply tells the registered listeners that the
        // option changed.
        exactlyOneSelectableGroup.addValueChangedListener(newValue -> notifyValueChangedListeners());
        return layout;
    }

    /**
     * Uses a reference comparison against the stored buttons, so the recommended button maps to 1
     * and the ordinary button to 0.
     */
    public byte getOption() {
        Selectable selectable = exactlyOneSelectableGroup.getSelected();
        if (selectable == recommendedRadioButtonWithLabel) {
            return OPTION_RECOMMENDED;
        }
        if (selectable == ordinaryRadioButtonWithLabel) {
            return OPTION_ORDINARY;
        }
        // Thrown when the selection matches neither of the two buttons.
        throw new RuntimeException();
    }

    /**
     * Hides only the recommended option and leaves ordinary as the one that can still be seen.
     */
    public void setGoneRadioButton() {
        recommendedRadioButtonWithLabel.setVisibility(View.GONE);
    }

    @Override
    public PackageType getPackageType() {
        return PackageType.BANDEROLE;
    }

    @Override
    public boolean toTakeByCourier() {
        return false;
    }
}
