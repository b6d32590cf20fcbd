/*
 * Result row for the small bag option in the letter flow, based on PackageTypeSelectableView, with
 * the formfactor_small_bag title, the icon_small_bag_active mipmap and PackageType.SMALL_BAG. The
 * four constructors only forward, so the parent does all inflation and view setup.
 */
package ua.valretor.android.app.ui.view.calc.abroad;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PackageType;

public class SmallBagResultLetterSelectableView extends PackageTypeSelectableView {
    public SmallBagResultLetterSelectableView(Context context) {
        super(context);
    }

    public SmallBagResultLetterSelectableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmallBagResultLetterSelectableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SmallBagResultLetterSelectableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public String getTitle() {
        // Resolved during parent construction, so it relies only on getResources and not on
        // fields.
        return getResources().getString(R.string.formfactor_small_bag);
    }

    @Override
    public int getIconResourceId() {
        return R.mipmap.icon_small_bag_active;
    }

    @Override
    public PackageType getPackageType() {
        return PackageType.SMALL_BAG;
    }
}
