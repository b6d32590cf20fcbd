/*
 * Builds the courier send-step form from an inflated layout holding an address section, a phone
 * input and a submit button, and keeps the button's state in step with both inputs' error states.
 * Pressing submit reads both values, warns when the address has no courier service, and then
 * either opens the delivery-info fragment or disables the button. saveState and restoreFromState
 * carry the address section's own bundle and the phone string under the keys "address" and
 * "phone", so the two methods must keep matching keys.
 */
package ua.valretor.android.app.ui.layout.courier.send;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Retainable;
import android.view.Tab;
import android.view.View;
import android.widget.FrameLayout;

import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.Address;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.fragment.courier.send.CourierSendDeliveryInfoFragment;
import ua.valretor.android.app.ui.layout.PhoneInputLayout;
import ua.valretor.android.app.ui.layout.courier.CourierAddressLayout;
import ua.valretor.android.app.ui.view.SubmitButton;

public class CourierSendLayout extends FrameLayout implements Tab, Retainable {

    PhoneInputLayout     phoneInputLayout;
    CourierAddressLayout courierAddressLayout;
    SubmitButton         submitButton;

    @Override
    public String getTitle() {
        return getResources().getString(R.string.send);
    }

    {
        // The host context must be a PopupActivity, or this cast throws while the view is still
        // being built. The instance initializer runs after the superclass constructor, so
        // getContext() is already set here.
        final PopupActivity popupActivity = (PopupActivity) getContext();
        View view = popupActivity.getLayoutInflater().inflate(R.layout.fragment_courier_sender_address, this, false);
        courierAddressLayout = (CourierAddressLayout) view.findViewById(R.id.courier_address_layout);
        courierAddressLayout.addErrorStateChangedListener(error -> onErrorStateChanged());
        phoneInputLayout = (PhoneInputLayout) view.findViewById(R.id.phone_input_layout);
        phoneInputLayout.addErrorStateChangedListener(error -> onErrorStateChanged());
        submitButton = (SubmitButton) view.findViewById(R.id.submit_button);
        submitButton.setText(R.string.next);
        submitButton.setOnClickListener(v -> {
            // InvalidValue is swallowed so that an invalid input simply leaves the value null. The
            // phone below uses the same pattern.
            Address address = null;
            try {
                address = courierAddressLayout.getValue();
            }
            catch (InvalidValue ignored) {
            }
            boolean isCourierAvailable = false;
            if (address != null) {
                isCourierAvailable = address.isCourierAvailable();
                if (!isCourierAvailable) {
                    popupActivity.showWarningPopup(getResources().getString(R.string.no_courier_service_at_this_city));
                }
            }
            String phone = null;
            try {
                phone = phoneInputLayout.getValue();
            }
            catch (InvalidValue ignored) {
            }
            // Navigation needs all three checks to pass. Any failure, including a city without
            // courier service, disables the button until an error-state change enables it again.
            if (address != null && phone != null && isCourierAvailable) {
                popupActivity.openFragment(new CourierSendDeliveryInfoFragment(address, phone), (byte) 1);
            }
            else {
                submitButton.setState(SubmitButton.STATE_DISABLED);
            }
        });
        addView(view);
    }

    public CourierSendLayout(Context context) {
        super(context);
    }

    public CourierSendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CourierSendLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CourierSendLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The button is enabled only while neither input reports an error. Both listeners call this,
     * so a change in either input re-evaluates both.
     */
    private void onErrorStateChanged() {
        if (courierAddressLayout.getErrorState() || phoneInputLayout.getErrorState()) {
            submitButton.setState(SubmitButton.STATE_DISABLED);
        }
        else {
            submitButton.setState(SubmitButton.STATE_ENABLED);
        }
    }

    @Override
    public Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putBundle("address", courierAddressLayout.saveState());
        // When the phone is invalid the key is left out. restoreFromState then gets null from
        // Bundle.getString and passes it to setValue.
        try {
            bundle.putString("phone", phoneInputLayout.getValue());
        }
        catch (InvalidValue invalidValue) {
            invalidValue.printStackTrace();
        }
        return bundle;
    }

    @Override
    public void restoreFromState(Bundle bundle) {
        phoneInputLayout.setValue(bundle.getString("phone"));
        courierAddressLayout.restoreFromState(bundle.getBundle("address"));
    }
}
