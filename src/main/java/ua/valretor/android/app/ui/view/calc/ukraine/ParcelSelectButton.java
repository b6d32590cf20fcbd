/*
 * Package-type button for parcels: it labels itself with formfactor_parcel, switches between the
 * active and inactive parcel mipmaps by state, and reports PackageType.PARCEL through
 * getPackageType.
 */
package ua.valretor.android.app.ui.view.calc.ukraine;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PackageType;

public class ParcelSelectButton extends PackageTypeSelectButton {
    public ParcelSelectButton(Context context) {
        super(context);
    }

    public ParcelSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParcelSelectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ParcelSelectButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getIconResourceId(boolean isActive) {
        // The isActive flag comes from the base button and picks the colored icon when true.
        return isActive ? R.mipmap.icon_parcel_active : R.mipmap.icon_parcel_inactive;
    }

    @Override
    protected String getText() {
        return getResources().getString(R.string.formfactor_parcel);
    }

    @Override
    public PackageType getPackageType() {
        return PackageType.PARCEL;
    }
}
