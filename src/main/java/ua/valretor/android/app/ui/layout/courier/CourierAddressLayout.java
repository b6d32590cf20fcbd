/*
 * Sets up the shared address form for courier use: it switches on the apartment, post code and
 * entrance/door/floor fields through the parent's toggle hooks, and takes the form title from
 * string resources.
 */
package ua.valretor.android.app.ui.layout.courier;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.layout.AddressInputLayout;

public class CourierAddressLayout extends AddressInputLayout {
    /**
     * Each toggle returns true unconditionally, so every instance of this form shows these extra
     * fields whichever constructor built it.
     */
    @Override
    protected boolean toShowAptField() {
        return true;
    }

    @Override
    protected boolean toShowPostCodeField() {
        return true;
    }

    @Override
    protected boolean toShowEntranceDoorAndFloorFields() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.address);
    }

    /**
     * The four constructors only forward to the matching parent constructor, so inflation and
     * styling stay entirely in the parent.
     */
    public CourierAddressLayout(Context context) {
        super(context);
    }

    public CourierAddressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CourierAddressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CourierAddressLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
