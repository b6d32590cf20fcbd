/*
 * A tariff choice button for the standard tariff. It gives the shared base view an icon for each
 * selection state and a label from string resources. It reports UkraineTariffType.STANDARD so that
 * callers can turn a selected button back into a tariff.
 */
package ua.valretor.android.app.ui.view.calc.ukraine.parcel;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.UkraineTariffType;

public class StandardSelectButton extends TariffTypeSelectButton {
    @Override
    protected int getIconResourceId(boolean selected) {
        // Uses the same icon pair as ExpressSelectButton, so only the label and the reported
        // tariff type tell the two buttons apart.
        return selected ? R.mipmap.icon_box2 : R.mipmap.icon_box2_inactive;
    }

    @Override
    protected String getText() {
        // The base-class constructor calls this before this subclass has finished initialising, so
        // it must depend only on resources.
        return getResources().getString(R.string.formfactor_standard);
    }

    @Override
    public UkraineTariffType getTariffType() {
        return UkraineTariffType.STANDARD;
    }

    public StandardSelectButton(Context context) {
        super(context);
    }

    public StandardSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StandardSelectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StandardSelectButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
