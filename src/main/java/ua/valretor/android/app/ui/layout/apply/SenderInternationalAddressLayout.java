/*
 * Sets up the shared address input for a sender abroad, using the same title and field choices as
 * SenderAddressLayout and also reporting itself as international. The constructors only pass their
 * arguments through.
 */
package ua.valretor.android.app.ui.layout.apply;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.layout.AddressInputLayout;

public class SenderInternationalAddressLayout extends AddressInputLayout {
    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.sender_address);
    }

    public SenderInternationalAddressLayout(Context context) {
        super(context);
    }

    public SenderInternationalAddressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SenderInternationalAddressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SenderInternationalAddressLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * This public override is the only difference from SenderAddressLayout, whose title and field
     * hooks match this class exactly.
     */
    @Override
    public boolean isInternational() {
        return true;
    }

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
