/*
 * Supplies the air-delivery choice to AbroadDeliveryMethodSelectButton: an icon chosen by the
 * active flag, a label from string resources and DeliveryMethod.AIR. The four constructors only
 * pass their arguments on to the parent.
 */
package ua.valretor.android.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.DeliveryMethod;

/**
 * Delivery-method button for air delivery. The icon switches between its active and inactive
 * images.
 */
public class AirDeliveryHorizontalButton extends AbroadDeliveryMethodSelectButton {

    @Override
    protected int getIconResourceId(boolean active) {
        return active ? R.mipmap.icon_avia : R.mipmap.icon_avia_inactive;
    }

    @Override
    protected String getText() {
        // The label is read from resources on each call, so it follows the strings of the current
        // configuration.
        return getResources().getString(R.string.air_delivery_method_text);
    }

    @Override
    public DeliveryMethod getDeliveryMethod() {
        return DeliveryMethod.AIR;
    }

    /**
     * For creation from code; layout inflation uses the constructor that takes an AttributeSet.
     */
    public AirDeliveryHorizontalButton(Context context) {
        super(context);
    }

    public AirDeliveryHorizontalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AirDeliveryHorizontalButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AirDeliveryHorizontalButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
