/*
 * Horizontal select button for goods in the abroad calculator, built on PackageTypeSelectButton.
 * It shows the goods label with the icon_goods mipmap pair and reports PackageType.PARCEL, so
 * choosing goods yields the parcel type.
 */
package ua.valretor.android.app.ui.view.calc.abroad;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PackageType;

public class GoodsHorizontalSelectButton extends PackageTypeSelectButton {
    public GoodsHorizontalSelectButton(Context context) {
        super(context);
    }

    public GoodsHorizontalSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoodsHorizontalSelectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GoodsHorizontalSelectButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public PackageType getPackageType() {
        // Goods is represented by PARCEL, the same value that ParcelResultGoodsSelectableView
        // returns.
        return PackageType.PARCEL;
    }

    @Override
    protected int getIconResourceId(boolean selected) {
        return (selected) ? R.mipmap.icon_goods : R.mipmap.icon_goods_inactive;
    }

    @Override
    protected String getText() {
        // Looked up through getContext() each time the parent asks for the label.
        return getContext().getString(R.string.formfactor_goods);
    }
}
