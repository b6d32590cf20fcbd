/*
 * Adds one duty to the toggleable info button: each concrete subclass must name the
 * UkraineTariffType it stands for. The four constructors only pass their arguments up to the base
 * view.
 */
package ua.valretor.android.app.ui.view.calc.ukraine.parcel;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.model.UkraineTariffType;

public abstract class TariffTypeSelectButton extends VerticalSelectButtonWithInfo {

    /**
     * Each subclass returns a fixed constant, which lets code that holds a selected button read
     * the tariff directly without checking the button's concrete class.
     */
    public abstract UkraineTariffType getTariffType();

    public TariffTypeSelectButton(Context context) {
        super(context);
    }

    public TariffTypeSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TariffTypeSelectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TariffTypeSelectButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
