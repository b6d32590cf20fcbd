/*
 * Shows the parcel result. The user chooses between sending without a declared price and with one,
 * and may type a declared price in UAH. createView wires the input field to the radio group and to
 * the shared submit button, and the constructor starts that button enabled. A field error disables
 * submission, and clearing the error enables it again. getOption and getDeclaredValue read the
 * radio state directly, and the declared value is parsed from the field only when the
 * declared-price option is chosen.
 */
package ua.valretor.android.app.ui.controller.calc.abroad;

import android.view.ExactlyOneSelectableGroup;
import android.view.LayoutInflater;
import android.view.ValueChangedListener;
import android.view.View;
import android.view.ViewGroup;

import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.ui.view.CheckBoxWithField;
import ua.valretor.android.app.ui.view.CheckBoxWithLabel;
import ua.valretor.android.app.ui.view.RadioButtonWithLabel;
import ua.valretor.android.app.ui.view.SubmitButton;

public class ParcelResultGoodsLayoutController extends GoodsResultLayoutController {
    /**
     * A submit button supplied by the caller. Its state is changed by the constructor and by both
     * field listeners.
     */
    private final SubmitButton submitButton;

    private RadioButtonWithLabel recommendedRadioButtonWithLabel;
    private RadioButtonWithLabel withDeclaredPriceRadioButton;
    /**
     * A checkbox with a text field for the declared price. It is editable only while the
     * declared-price radio button is selected.
     */
    private CheckBoxWithField declaredPriceCheckBox;
    private CheckBoxWithLabel fragileCheckBox;
    private ExactlyOneSelectableGroup<RadioButtonWithLabel> exactlyOneSelectableGroup;

    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View layout = inflater.inflate(R.layout.layout_parcel_result_goods_controller, parent, false);
        declaredPriceCheckBox = (CheckBoxWithField) layout.findViewById(R.id.declared_price_check_box);
        recommendedRadioButtonWithLabel = (RadioButtonWithLabel) layout.findViewById(R.id.recommended_radio_button);
        recommendedRadioButtonWithLabel.setLabelText(R.string.without_recomended_price);
        withDeclaredPriceRadioButton = (RadioButtonWithLabel) layout.findViewById(R.id.with_declared_price_radio_button);
        withDeclaredPriceRadioButton.setLabelText(R.string.with_declared_price);
        declaredPriceCheckBox.setLabelText(R.string.formfactor_declared_price_uah);
        // Starts disabled to match the initial assumption that the declared-price option is not
        // selected. The group listener below re-enables it on that choice.
        declaredPriceCheckBox.setEnabled(false);
        declaredPriceCheckBox.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String newValue) {
                // Any edit re-enables submission first. The error listener can disable it again if
                // the field reports an error.
                submitButton.setState(SubmitButton.STATE_ENABLED);
                try {
                    // Caps the price at 50000. For example, typing 72000 rewrites the field to
                    // "50000" and returns without notifying listeners about the 72000 value.
                    if (Integer.parseInt(newValue) > 50000) {
                        declaredPriceCheckBox.setValue(Integer.toString(50000));
                        return;
                    }
                } catch (NumberFormatException e) {
                    // ignore
                }
                notifyValueChangedListeners();
            }
        });
        declaredPriceCheckBox.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean newValue) {
                // An error state of true disables submission, and false enables it.
                submitButton.setState(newValue ? SubmitButton.STATE_DISABLED : SubmitButton.STATE_ENABLED);
            }
        });
        exactlyOneSelectableGroup = new ExactlyOneSelectableGroup<>(new RadioButtonWithLabel[]{
                recommendedRadioButtonWithLabel,
                withDeclaredPriceRadioButton
        });
        exactlyOneSelectableGroup.addValueChangedListener(new ValueChangedListener<RadioButtonWithLabel>() {
            @Override
            public void onValueChanged(RadioButtonWithLabel newValue) {
                // Enables the price field only for the declared-price choice. Choosing the other
                // button disables the field but leaves its text as it is.
                if (newValue == withDeclaredPriceRadioButton) {
                    declaredPriceCheckBox.setEnabled(true);
                } else {
                    declaredPriceCheckBox.setEnabled(false);
                }
                notifyValueChangedListeners();
            }
        });
        return layout;
    }

    /**
     * Reads each button's own selected flag rather than the group. The first button gives 1
     * (recommended) and the declared-price button gives 2 (OPTION_WITH_DECLARED_VALUE).
     */
    public byte getOption() {
        if (recommendedRadioButtonWithLabel.isSelected()) {
            return OPTION_RECOMMENDED;
        }
        if (withDeclaredPriceRadioButton.isSelected()) {
            return OPTION_WITH_DECLARED_VALUE;
        }
        // Thrown when neither button reports itself as selected.
        throw new RuntimeException();
    }

    @Override
    public PackageType getPackageType() {
        return PackageType.PARCEL;
    }

    public ParcelResultGoodsLayoutController(SubmitButton submitButton) {
        this.submitButton = submitButton;
        // Starts enabled because no price has been entered and no error has been reported yet.
        submitButton.setState(SubmitButton.STATE_ENABLED);
    }

    public void setGoneRadioButton() {
        // Hides the no-declared-price option, leaving only the declared-price choice visible.
        recommendedRadioButtonWithLabel.setVisibility(View.GONE);
    }

    @Override
    public boolean isFragile() {
        return false;
    }

    @Override
    public boolean toTakeByCourier() {
        return false;
    }

    @Override
    public int getDeclaredValue() throws InvalidValue {
        if (withDeclaredPriceRadioButton.isSelected()) {
            try {
                return Integer.parseInt(declaredPriceCheckBox.getValue());
            } catch (NumberFormatException e) {
                throw new InvalidValue();
            }
        }
        return 0;
    }
}
