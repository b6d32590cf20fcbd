/*
 * Result row for the plain letter option: the PackageTypeSelectableView template filled with the
 * formfactor_letter title, the icon_letter_active mipmap and PackageType.LETTER. Only the three
 * hooks are defined here; inflation, description and price display all come from the parent.
 */
package ua.valretor.android.app.ui.view.calc.abroad;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PackageType;

public class LetterResultLetterSelectableView extends PackageTypeSelectableView {
    public LetterResultLetterSelectableView(Context context) {
        super(context);
    }

    public LetterResultLetterSelectableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterResultLetterSelectableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LetterResultLetterSelectableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.formfactor_letter);
    }

    @Override
    public int getIconResourceId() {
        // Always the active-state icon, since result rows have no selected or unselected drawable
        // pair.
        return R.mipmap.icon_letter_active;
    }

    @Override
    public PackageType getPackageType() {
        return PackageType.LETTER;
    }
}
