/*
 * Profile-screen variant of the shared address input layout: by overriding the base class hooks it
 * uses the address string as its title, turns on the postcode and apartment fields and hides the
 * entrance, door and floor fields. All four constructors only pass their arguments to the base
 * class.
 */
package ua.valretor.android.app.ui.main.profile;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;

public class AddressInputLayout extends ua.valretor.android.app.ui.layout.AddressInputLayout {

    public AddressInputLayout(Context context) {
        super(context);
    }

    public AddressInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddressInputLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AddressInputLayout(Context context, AttributeSet attrs, int defStyle, int styleRes) {
        super(context, attrs, defStyle, styleRes);
    }

    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.address);
    }

    @Override
    protected boolean toShowEntranceDoorAndFloorFields() {
        return false;
    }

    @Override
    protected boolean toShowPostCodeField() {
        return true;
    }

    @Override
    protected boolean toShowAptField() {
        return true;
    }
}
