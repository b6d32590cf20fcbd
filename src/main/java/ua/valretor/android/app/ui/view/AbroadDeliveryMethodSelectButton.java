/*
 * Abstract base for the delivery-method buttons of the abroad screens: subclasses such as
 * AirDeliveryHorizontalButton override the icon and text hooks of HorizontalSelectButtonWithInfo
 * and add getDeliveryMethod.
 */
package ua.valretor.android.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.model.DeliveryMethod;

/**
 * Delivery-method button of the abroad screens: a HorizontalSelectButtonWithInfo that tells which
 * delivery method it stands for.
 */
public abstract class AbroadDeliveryMethodSelectButton extends HorizontalSelectButtonWithInfo {

    public abstract DeliveryMethod getDeliveryMethod();

    public AbroadDeliveryMethodSelectButton(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument form when the button is declared in XML.
     */
    public AbroadDeliveryMethodSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbroadDeliveryMethodSelectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AbroadDeliveryMethodSelectButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
