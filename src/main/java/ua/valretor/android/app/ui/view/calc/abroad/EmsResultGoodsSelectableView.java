/*
 * Result row for the EMS option in the goods flow: the PackageTypeSelectableView template filled
 * with the formfactor_ems title, the ems_box_active mipmap and PackageType.EMS. The hooks are
 * declared before the constructors, but Java calls them from the parent constructor, so they run
 * before any subclass initialisation.
 */
package ua.valretor.android.app.ui.view.calc.abroad;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PackageType;

public class EmsResultGoodsSelectableView extends PackageTypeSelectableView {
    @Override
    public String getTitle() {
        return getResources().getString(R.string.formfactor_ems);
    }

    @Override
    public int getIconResourceId() {
        // Only the active image is used; result rows have no selected and unselected pair.
        return R.mipmap.ems_box_active;
    }

    @Override
    public PackageType getPackageType() {
        return PackageType.EMS;
    }

    public EmsResultGoodsSelectableView(Context context) {
        super(context);
    }

    public EmsResultGoodsSelectableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmsResultGoodsSelectableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EmsResultGoodsSelectableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
