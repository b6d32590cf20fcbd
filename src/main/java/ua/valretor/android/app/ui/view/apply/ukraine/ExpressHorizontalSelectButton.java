/*
 * Horizontal select button showing the express2 label with the icon_box2 mipmap, which switches to
 * its inactive variant when the button is unselected. It extends HorizontalSelectButton directly
 * rather than UkrainePackageTypeSelectButton, so its horizontal layout and selection behaviour
 * come from there; this class supplies only the icon and text hooks.
 */
package ua.valretor.android.app.ui.view.apply.ukraine;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.view.HorizontalSelectButton;

public class ExpressHorizontalSelectButton extends HorizontalSelectButton {

    public ExpressHorizontalSelectButton(Context context) {
        super(context);
    }

    public ExpressHorizontalSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpressHorizontalSelectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExpressHorizontalSelectButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getIconResourceId(boolean selected) {
        // Same resource pair as ExpressVerticalSelectButton, so both orientations show the same
        // artwork.
        return (selected) ? R.mipmap.icon_box2 : R.mipmap.icon_box2_inactive;
    }

    @Override
    protected String getText() {
        return getResources().getString(R.string.formfactor_express2);
    }
}
