/*
 * Result row for the small bag option in the goods flow; it gives PackageTypeSelectableView the
 * formfactor_small_bag title, the icon_small_bag_active mipmap and PackageType.SMALL_BAG. Its
 * hooks return exactly what SmallBagResultLetterSelectableView returns, so only the class tells
 * the two apart.
 */
package ua.valretor.android.app.ui.view.calc.abroad;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PackageType;

public class SmallBagResultGoodsSelectableView extends PackageTypeSelectableView {
    public SmallBagResultGoodsSelectableView(Context context) {
        super(context);
    }

    public SmallBagResultGoodsSelectableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmallBagResultGoodsSelectableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SmallBagResultGoodsSelectableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.formfactor_small_bag);
    }

    @Override
    public int getIconResourceId() {
        return R.mipmap.icon_small_bag_active;
    }

    @Override
    public PackageType getPackageType() {
        // Callers of getPackageType get SMALL_BAG from either small bag class.
        return PackageType.SMALL_BAG;
    }
}
