/*
 * Vertical select button, built via UkrainePackageTypeSelectButton, that offers the standard2
 * option with the icon_box mipmap in active and inactive forms. Like its siblings, it only fills
 * in the icon and text hooks and forwards every constructor unchanged.
 */
package ua.valretor.android.app.ui.view.apply.ukraine;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;

public class StandardVerticalSelectButton extends UkrainePackageTypeSelectButton {

    public StandardVerticalSelectButton(Context context) {
        super(context);
    }

    public StandardVerticalSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StandardVerticalSelectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StandardVerticalSelectButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getIconResourceId(boolean selected) {
        // Same pair as SmartBoxHorizontalSelectButton; change both if the standard option's
        // artwork changes.
        return (selected) ? R.mipmap.icon_box : R.mipmap.icon_box_inactive;
    }

    @Override
    protected String getText() {
        return getResources().getString(R.string.formfactor_standard2);
    }
}
