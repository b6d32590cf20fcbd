/*
 * Horizontal select button for documents in the abroad calculator; through PackageTypeSelectButton
 * it maps to PackageType.DOCUMENTS. It shows the documents label and the icon_paper mipmap,
 * switching to icon_paper_inactive when not selected.
 */
package ua.valretor.android.app.ui.view.calc.abroad;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PackageType;

public class DocumentsSelectButton extends PackageTypeSelectButton {
    public DocumentsSelectButton(Context context) {
        super(context);
    }

    public DocumentsSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DocumentsSelectButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public DocumentsSelectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public PackageType getPackageType() {
        // A fixed value, so this button always stands for one package type.
        return PackageType.DOCUMENTS;
    }

    @Override
    protected int getIconResourceId(boolean selected) {
        return (selected) ? R.mipmap.icon_paper : R.mipmap.icon_paper_inactive;
    }

    @Override
    protected String getText() {
        // Resolved from the view's context on each call; the vertical buttons use getResources()
        // for the same kind of lookup.
        return getContext().getString(R.string.formfactor_documents);
    }
}
