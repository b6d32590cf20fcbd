/*
 * Result row for the banderole option in the letter flow, built on PackageTypeSelectableView, with
 * the formfactor_banderole title, a fixed icon_box image and PackageType.BANDEROLE as its value.
 * Every hook returns the same thing as the goods variant, so only the class tells them apart.
 */
package ua.valretor.android.app.ui.view.calc.abroad;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PackageType;

public class BanderoleResultLetterSelectableView extends PackageTypeSelectableView {
    public BanderoleResultLetterSelectableView(Context context) {
        super(context);
    }

    public BanderoleResultLetterSelectableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BanderoleResultLetterSelectableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BanderoleResultLetterSelectableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.formfactor_banderole);
    }

    @Override
    public int getIconResourceId() {
        // A single icon with no inactive variant; the parent sets it once, at construction.
        return R.mipmap.icon_box;
    }

    @Override
    public PackageType getPackageType() {
        return PackageType.BANDEROLE;
    }
}
