/*
 * Result row for the banderole option in the goods flow. It fills the PackageTypeSelectableView
 * template with the banderole title, the icon_box mipmap and PackageType.BANDEROLE. Its three
 * hooks return the same values as BanderoleResultLetterSelectableView, so the two classes differ
 * only by type.
 */
package ua.valretor.android.app.ui.view.calc.abroad;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PackageType;

public class BanderoleResultGoodsSelectableView extends PackageTypeSelectableView {
    public BanderoleResultGoodsSelectableView(Context context) {
        super(context);
    }

    public BanderoleResultGoodsSelectableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BanderoleResultGoodsSelectableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BanderoleResultGoodsSelectableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public String getTitle() {
        // This runs from the parent constructor before this class's own construction finishes, so
        // it must use only resources and not instance fields.
        return getResources().getString(R.string.formfactor_banderole);
    }

    @Override
    public int getIconResourceId() {
        return R.mipmap.icon_box;
    }

    @Override
    public PackageType getPackageType() {
        return PackageType.BANDEROLE;
    }
}
