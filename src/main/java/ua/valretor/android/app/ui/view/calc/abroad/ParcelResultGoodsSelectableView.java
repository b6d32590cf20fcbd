/*
 * Result row for the parcel option in the goods flow; it fills PackageTypeSelectableView with the
 * formfactor_parcel title, the icon_box2 mipmap and PackageType.PARCEL. Like
 * EmsResultGoodsSelectableView, it declares its hooks before the constructors, which only forward
 * to the parent.
 */
package ua.valretor.android.app.ui.view.calc.abroad;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PackageType;

public class ParcelResultGoodsSelectableView extends PackageTypeSelectableView {
    @Override
    public String getTitle() {
        return getResources().getString(R.string.formfactor_parcel);
    }

    @Override
    public int getIconResourceId() {
        return R.mipmap.icon_box2;
    }

    @Override
    public PackageType getPackageType() {
        // Matches the value GoodsHorizontalSelectButton returns, so both classes report PARCEL.
        return PackageType.PARCEL;
    }

    public ParcelResultGoodsSelectableView(Context context) {
        super(context);
    }

    public ParcelResultGoodsSelectableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParcelResultGoodsSelectableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ParcelResultGoodsSelectableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
