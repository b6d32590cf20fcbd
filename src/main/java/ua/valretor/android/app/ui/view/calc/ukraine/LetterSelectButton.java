/*
 * Package-type button for letters: it labels itself with formfactor_letter, switches between the
 * active and inactive letter mipmaps by state, and reports PackageType.LETTER through
 * getPackageType.
 */
package ua.valretor.android.app.ui.view.calc.ukraine;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PackageType;

public class LetterSelectButton extends PackageTypeSelectButton {
    public LetterSelectButton(Context context) {
        super(context);
    }

    public LetterSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterSelectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LetterSelectButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getIconResourceId(boolean isActive) {
        // The letter-tariff buttons in the letter package use these same two mipmaps.
        return isActive ? R.mipmap.icon_letter_active : R.mipmap.icon_letter_inactive;
    }

    @Override
    protected String getText() {
        return getResources().getString(R.string.formfactor_letter);
    }

    @Override
    public PackageType getPackageType() {
        return PackageType.LETTER;
    }
}
