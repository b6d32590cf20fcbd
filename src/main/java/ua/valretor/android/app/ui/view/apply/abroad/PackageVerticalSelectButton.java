/*
 * A vertical select button standing for PackageType.SMALL_BAG. It picks the active or inactive
 * package drawable from the selected flag and reads its label from string resources. Its
 * constructors pass straight to the base class.
 */
package ua.valretor.android.app.ui.view.apply.abroad;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PackageType;

public class PackageVerticalSelectButton extends AbroadPackageTypeSelectButton {

    @Override
    protected int getIconResourceId(final boolean selected) {
        return selected ? R.drawable.package_type : R.drawable.package_type_inactive;
    }

    @Override
    protected String getText() {
        // Looked up from resources on every call rather than stored.
        return this.getResources().getString(R.string.mail_type_package);
    }

    @Override
    public PackageType getPackageType() {
        return PackageType.SMALL_BAG;
    }

    public PackageVerticalSelectButton(final Context context) {
        super(context);
    }

    public PackageVerticalSelectButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public PackageVerticalSelectButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PackageVerticalSelectButton(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
