/*
 * Vertical select button that shows the documents label and switches between the package_type
 * drawable and its inactive variant. It inherits its layout and selection handling from
 * UkrainePackageTypeSelectButton and supplies only the icon and text hooks.
 */
package ua.valretor.android.app.ui.view.apply.ukraine;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;

public class DocumentsVerticalSelectButton extends UkrainePackageTypeSelectButton {

    /**
     * Each constructor only forwards to the matching parent constructor, so all four View
     * construction paths stay open to code and XML inflation.
     */
    public DocumentsVerticalSelectButton(Context context) {
        super(context);
    }

    public DocumentsVerticalSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DocumentsVerticalSelectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DocumentsVerticalSelectButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getIconResourceId(boolean selected) {
        // The selected flag alone picks the drawable; nothing else is consulted.
        return (selected) ? R.drawable.package_type : R.drawable.package_type_inactive;
    }

    @Override
    protected String getText() {
        return getResources().getString(R.string.formfactor_documents);
    }
}
