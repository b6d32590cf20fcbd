/*
 * Letter-tariff toggle labelled with formfactor_express1 that maps to
 * UkraineTariffType.RECOMMENDED and shows the letter icons. Because it has no import for the name,
 * PackageTypeSelectButton resolves to the class in its own letter package, so it gets the
 * ComplexSelectButton layout.
 */
package ua.valretor.android.app.ui.view.calc.ukraine.letter;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.UkraineTariffType;

public class ExpressLetterSelectButton extends PackageTypeSelectButton {
    public ExpressLetterSelectButton(Context context) {
        super(context);
    }

    public ExpressLetterSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpressLetterSelectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExpressLetterSelectButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getIconResourceId(boolean isActive) {
        // These are the same icons StandardLetterSelectButton uses, so on screen only the label
        // tells the two buttons apart.
        return isActive ? R.mipmap.icon_letter_active : R.mipmap.icon_letter_inactive;
    }

    @Override
    protected String getText() {
        return getResources().getString(R.string.formfactor_express1);
    }

    @Override
    public UkraineTariffType getPackageType() {
        return UkraineTariffType.RECOMMENDED;
    }
}
