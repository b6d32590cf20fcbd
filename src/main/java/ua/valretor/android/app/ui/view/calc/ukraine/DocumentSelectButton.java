/*
 * Package-type button for documents: it labels itself with the formfactor_documents string,
 * switches between the package_type drawables by active state, and reports PackageType.DOCUMENTS
 * through getPackageType.
 */
package ua.valretor.android.app.ui.view.calc.ukraine;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PackageType;

public class DocumentSelectButton extends PackageTypeSelectButton {
    public DocumentSelectButton(Context context) {
        super(context);
    }

    public DocumentSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DocumentSelectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DocumentSelectButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getIconResourceId(boolean isActive) {
        // Unlike the letter and parcel buttons, the icons here come from drawable resources rather
        // than mipmap resources.
        return isActive ? R.drawable.package_type : R.drawable.package_type_inactive;
    }

    @Override
    protected String getText() {
        return getResources().getString(R.string.formfactor_documents);
    }

    @Override
    public PackageType getPackageType() {
        return PackageType.DOCUMENTS;
    }
}
