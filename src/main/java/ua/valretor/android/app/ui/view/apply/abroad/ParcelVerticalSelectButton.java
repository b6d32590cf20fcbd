/*
 * A vertical select button standing for PackageType.PARCEL. It picks the active or inactive box
 * icon from the selected flag and reads its label from string resources. Its constructors pass
 * straight to the base class.
 */
package ua.valretor.android.app.ui.view.apply.abroad;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PackageType;

public class ParcelVerticalSelectButton extends AbroadPackageTypeSelectButton {

    @Override
    protected int getIconResourceId(final boolean selected) {
        return selected ? R.mipmap.icon_box2 : R.mipmap.icon_box2_inactive;
    }

    @Override
    protected String getText() {
        // Looked up from resources on every call rather than stored.
        return this.getResources().getString(R.string.formfactor_parcel);
    }

    @Override
    public PackageType getPackageType() {
        return PackageType.PARCEL;
    }

    public ParcelVerticalSelectButton(final Context context) {
        super(context);
    }

    public ParcelVerticalSelectButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ParcelVerticalSelectButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ParcelVerticalSelectButton(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
