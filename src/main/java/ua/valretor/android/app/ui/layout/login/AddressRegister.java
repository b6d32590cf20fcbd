/*
 * Configures the shared address input as a sender-address form. The title comes from the
 * sender_address string, the apartment and post-code fields are shown, and the entrance, door and
 * floor fields are hidden.
 */
package ua.valretor.android.app.ui.layout.login;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.layout.AddressInputLayout;

public class AddressRegister extends AddressInputLayout {

    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.sender_address);
    }

    public AddressRegister(Context context) {
        super(context);
    }

    public AddressRegister(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddressRegister(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AddressRegister(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Each flag is a fixed answer, so every instance shows the same set of fields whatever context
     * it is created in.
     */
    @Override
    protected boolean toShowAptField() {
        return true;
    }

    @Override
    protected boolean toShowEntranceDoorAndFloorFields() {
        return false;
    }

    @Override
    protected boolean toShowPostCodeField() {
        return true;
    }
}
