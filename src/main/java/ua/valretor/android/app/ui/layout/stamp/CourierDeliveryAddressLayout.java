/*
 * Configures the shared address input layout for courier delivery. It takes its title from the
 * address string resource and turns on the entrance, door and floor fields, the apartment field
 * and the post code field. The four constructors only forward to the parent, so the view can be
 * created in code or inflated from XML.
 */
package ua.valretor.android.app.ui.layout.stamp;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.layout.AddressInputLayout;

public class CourierDeliveryAddressLayout extends AddressInputLayout {
    /**
     * Read by the parent layout; returning true for each of the field switches below shows the
     * full set of optional address fields.
     */
    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.address);
    }

    @Override
    protected boolean toShowEntranceDoorAndFloorFields() {
        return true;
    }

    @Override
    protected boolean toShowAptField() {
        return true;
    }

    @Override
    protected boolean toShowPostCodeField() {
        return true;
    }

    /**
     * The one-argument constructor is for creating the view in code; the attribute-set variants
     * are used by XML inflation.
     */
    public CourierDeliveryAddressLayout(Context context) {
        super(context);
    }

    public CourierDeliveryAddressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CourierDeliveryAddressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CourierDeliveryAddressLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


}
