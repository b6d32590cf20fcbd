/*
 * Sets up the shared address input for a sender: the title comes from the sender_address string,
 * apartment and post-code fields are shown, and entrance, door and floor fields are hidden. The
 * constructors only pass their arguments through to AddressInputLayout.
 */
package ua.valretor.android.app.ui.layout.apply;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.layout.AddressInputLayout;

public class SenderAddressLayout extends AddressInputLayout {
    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.sender_address);
    }

    public SenderAddressLayout(Context context) {
        super(context);
    }

    public SenderAddressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SenderAddressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SenderAddressLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The answers from these three hooks decide which optional address fields the base layout
     * offers.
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
