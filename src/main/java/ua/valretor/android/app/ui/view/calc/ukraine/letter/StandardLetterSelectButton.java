/*
 * Letter-tariff toggle labelled with formfactor_standard that maps to UkraineTariffType.SIMPLE. It
 * extends the letter-package PackageTypeSelectButton, so selection toggling and listener
 * notification come from ComplexSelectButton.
 */
package ua.valretor.android.app.ui.view.calc.ukraine.letter;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.UkraineTariffType;

public class StandardLetterSelectButton extends PackageTypeSelectButton {
    public StandardLetterSelectButton(Context context) {
        super(context);
    }

    public StandardLetterSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StandardLetterSelectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StandardLetterSelectButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getIconResourceId(boolean isActive) {
        // These are the same letter icons ExpressLetterSelectButton uses, so the two buttons
        // differ on screen only by their label.
        return isActive ? R.mipmap.icon_letter_active : R.mipmap.icon_letter_inactive;
    }

    @Override
    protected String getText() {
        return getResources().getString(R.string.formfactor_standard);
    }

    @Override
    public UkraineTariffType getPackageType() {
        // The constant is fixed, so the tariff reported does not depend on whether the button is
        // selected.
        return UkraineTariffType.SIMPLE;
    }
}
