/*
 * Horizontal select button labelled with the standard2 string and using the icon_box mipmap pair,
 * built directly on HorizontalSelectButton. Its icon and text match StandardVerticalSelectButton,
 * so the horizontal and vertical variants present the same choice in different layouts.
 */
package ua.valretor.android.app.ui.view.apply.ukraine;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.view.HorizontalSelectButton;

public class SmartBoxHorizontalSelectButton extends HorizontalSelectButton {

    public SmartBoxHorizontalSelectButton(Context context) {
        super(context);
    }

    public SmartBoxHorizontalSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartBoxHorizontalSelectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SmartBoxHorizontalSelectButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getIconResourceId(boolean selected) {
        // The unselected state uses icon_box_inactive; the selected flag is the only input.
        return (selected) ? R.mipmap.icon_box : R.mipmap.icon_box_inactive;
    }

    @Override
    protected String getText() {
        // This is the same string resource the vertical standard button uses, so one edit changes
        // both labels.
        return getResources().getString(R.string.formfactor_standard2);
    }
}
