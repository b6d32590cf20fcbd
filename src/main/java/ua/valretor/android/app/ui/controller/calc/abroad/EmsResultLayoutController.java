/*
 * Shows the EMS result, which has one fixed option. The layout is inflated with nothing wired into
 * it. The constructor enables the shared submit button straight away. The option is always
 * recommended, and declared value, fragile and courier are always 0, false and false.
 */
package ua.valretor.android.app.ui.controller.calc.abroad;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.ui.view.SubmitButton;

public class EmsResultLayoutController extends GoodsResultLayoutController {
    /**
     * A submit button owned by the caller; this controller only sets its state once, in the
     * constructor.
     */
    private final SubmitButton submitButton;

    public View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.layout_ems_result_controller, parent, false);
    }

    @Override
    public PackageType getPackageType() {
        return PackageType.EMS;
    }

    public EmsResultLayoutController(SubmitButton submitButton) {
        this.submitButton = submitButton;
        // Enabled at construction time, because there is no input here that could make the result
        // invalid.
        submitButton.setState(SubmitButton.STATE_ENABLED);
    }

    public byte getOption() {
        return OPTION_RECOMMENDED;
    }

    /**
     * Does nothing, since this controller holds no radio button to hide.
     */
    public void setGoneRadioButton() {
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
