/*
 * Shows the result options for a banderole carrying goods: a recommended shipment and an ordinary
 * one, offered as two radio buttons. createView must run before the other methods, because it
 * inflates the layout and fills the button and group fields that they read. Each change of
 * selection in the group is passed on to the listeners registered on the base class. Fragile
 * handling, courier pickup and declared value are fixed to false, false and 0.
 */
package ua.valretor.android.app.ui.controller.calc.abroad;

import android.view.ExactlyOneSelectableGroup;
import android.view.LayoutInflater;
import android.view.Selectable;
import android.view.ValueChangedListener;
import android.view.View;
import android.view.ViewGroup;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.ui.view.RadioButtonWithLabel;

public class BanderoleResultGoodsLayoutController extends GoodsResultLayoutController {
    private RadioButtonWithLabel recommendedRadioButtonWithLabel;
    private RadioButtonWithLabel ordinaryRadioButtonWithLabel;
    /**
     * Holds the recommended and ordinary buttons. The group's current selection is what getOption
     * reads.
     */
    private ExactlyOneSelectableGroup<RadioButtonWithLabel> exactlyOneSelectableGroup;

    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View layout = inflater.inflate(R.layout.layout_banderole_result_goods_controller, parent, false);
        recommendedRadioButtonWithLabel = (RadioButtonWithLabel) layout.findViewById(R.id.recommended_radio_button);
        recommendedRadioButtonWithLabel.setLabelText(R.string.recommended_shipment);
        ordinaryRadioButtonWithLabel = (RadioButtonWithLabel) layout.findViewById(R.id.ordinary);
        ordinaryRadioButtonWithLabel.setLabelText(R.string.ordinary);
        exactlyOneSelectableGroup = new ExactlyOneSelectableGroup<>(new RadioButtonWithLabel[]{
                recommendedRadioButtonWithLabel,
                ordinaryRadioButtonWithLabel
        });
        // The selected button is ignored here. Listeners only learn that something changed and
        // then call getOption to find out what.
        exactlyOneSelectableGroup.addValueChangedListener(new ValueChangedListener<RadioButtonWithLabel>() {
            @Override
            public void onValueChanged(RadioButtonWithLabel newValue) {
                notifyValueChangedListeners();
            }
        });
        return layout;
    }

    /**
     * Compares the selection by reference with the two stored buttons. Selecting the recommended
     * button returns OPTION_RECOMMENDED (1), and selecting the ordinary one returns
     * OPTION_ORDINARY (0).
     */
    public byte getOption() {
        Selectable selectable = exactlyOneSelectableGroup.getSelected();
        if (selectable == recommendedRadioButtonWithLabel) {
            return OPTION_RECOMMENDED;
        }
        if (selectable == ordinaryRadioButtonWithLabel) {
            return OPTION_ORDINARY;
        }
        // Reached when the group reports neither of the two buttons as selected.
        throw new RuntimeException();
    }

    /**
     * Only the recommended button is hidden, so the ordinary option stays visible.
     */
    public void setGoneRadioButton() {
        recommendedRadioButtonWithLabel.setVisibility(View.GONE);
    }

    @Override
    public PackageType getPackageType() {
        return PackageType.BANDEROLE;
    }

    @Override
    public boolean isFragile() {
        return false;
    }

    @Override
    public boolean toTakeByCourier() {
        return false;
    }

    /**
     * This layout has no declared-value input, so the value is fixed at 0.
     */
    public int getDeclaredValue() {
        return 0;
    }

}
