/*
 * A vertical select button standing for PackageType.DECLARED_VALUE. It picks the active or
 * inactive letter icon from the selected flag and reads its label from string resources. Its
 * constructors pass straight to the base class.
 */
package ua.valretor.android.app.ui.view.apply.abroad;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PackageType;

public class DeclaredValueVerticalSelectButton extends AbroadPackageTypeSelectButton {

    @Override
    protected int getIconResourceId(final boolean selected) {
        return selected ? R.mipmap.icon_letter_active : R.mipmap.icon_letter_inactive;
    }

    @Override
    protected String getText() {
        // Looked up from resources on every call rather than stored.
        return this.getResources().getString(R.string.mail_type_2);
    }

    @Override
    public PackageType getPackageType() {
        return PackageType.DECLARED_VALUE;
    }

    public DeclaredValueVerticalSelectButton(final Context context) {
        super(context);
    }

    public DeclaredValueVerticalSelectButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DeclaredValueVerticalSelectButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DeclaredValueVerticalSelectButton(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
