/*
 * Abstract common parent for the vertical package type buttons in this package. It adds no
 * behaviour of its own: it forwards all four View constructors to VerticalSelectButton and leaves
 * the icon and text hooks to subclasses, which gives these buttons a shared type.
 */
package ua.valretor.android.app.ui.view.apply.ukraine;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.ui.view.VerticalSelectButton;

public abstract class UkrainePackageTypeSelectButton extends VerticalSelectButton {

    public UkrainePackageTypeSelectButton(Context context) {
        super(context);
    }

    public UkrainePackageTypeSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UkrainePackageTypeSelectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UkrainePackageTypeSelectButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
