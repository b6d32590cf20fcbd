/*
 * Adapts the shared address input for post code search: it titles the form with the address string
 * and hides the apartment, entrance, door, floor and post code fields, leaving everything else to
 * AddressInputLayout.
 */
package ua.valretor.android.app.ui.layout.postcode;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.layout.AddressInputLayout;

public class FindPostCodeAddressInputLayout extends AddressInputLayout {

	@Override
	protected String getTitleText() {
		return getResources().getString(R.string.address);
	}

	public FindPostCodeAddressInputLayout(Context context) {
		super(context);
	}

	public FindPostCodeAddressInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FindPostCodeAddressInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public FindPostCodeAddressInputLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Each of these three hooks returns false, so the base layout leaves those fields out of this
	 * form.
	 */
	@Override
	protected boolean toShowAptField() {
		return false;
	}

    @Override
    protected boolean toShowEntranceDoorAndFloorFields() {
        return false;
    }

	@Override
	protected boolean toShowPostCodeField() {
		return false;
	}
}
