/*
 * Address input form for a package receiver, built on AddressInputLayout; it takes its title from
 * the receiver_address string resource and overrides three boolean methods that choose which
 * optional fields the form offers.
 */
package ua.valretor.android.app.ui.layout.apply.ukraine.express;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.layout.AddressInputLayout;

public class ReceiverAddressLayout extends AddressInputLayout {
    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.receiver_address);
    }

    public ReceiverAddressLayout(Context context) {
        super(context);
    }

    public ReceiverAddressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReceiverAddressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ReceiverAddressLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Receiver addresses include a postcode field.
     */
    @Override
    protected boolean toShowPostCodeField() {
        return true;
    }

    /**
     * Receiver addresses include an apartment field.
     */
    @Override
    protected boolean toShowAptField() {
        return true;
    }

    /**
     * Entrance door and floor fields are left out for this form.
     */
    @Override
    protected boolean toShowEntranceDoorAndFloorFields() {
        return false;
    }
}
