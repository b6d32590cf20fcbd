/*
 * Configures a delivery-method button for ground delivery. It supplies the active and inactive
 * icons, a label taken from the ground_delivery_method string, and DeliveryMethod.GROUND. Its
 * constructors only forward to AbroadDeliveryMethodSelectButton.
 */
package ua.valretor.android.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.DeliveryMethod;

public class GroundDeliveryHorizontalButton extends AbroadDeliveryMethodSelectButton {

    @Override
    protected int getIconResourceId(boolean active) {
        return active ? R.mipmap.icon_ground_delivery_active : R.mipmap.icon_ground_delivery_inactive;
    }

    @Override
    protected String getText() {
        // The string is read through getResources() on each call rather than being cached in a
        // field, so it needs no subclass state.
        return getResources().getString(R.string.ground_delivery_method);
    }

    @Override
    public DeliveryMethod getDeliveryMethod() {
        return DeliveryMethod.GROUND;
    }

    public GroundDeliveryHorizontalButton(Context context) {
        super(context);
    }

    public GroundDeliveryHorizontalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroundDeliveryHorizontalButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GroundDeliveryHorizontalButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
