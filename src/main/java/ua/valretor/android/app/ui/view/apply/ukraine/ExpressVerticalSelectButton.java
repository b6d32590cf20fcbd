/*
 * Vertical counterpart of the express button: it returns the same express2 label and icon_box2
 * pair, but it inherits from UkrainePackageTypeSelectButton and therefore gets its layout and
 * selection handling from VerticalSelectButton.
 */
package ua.valretor.android.app.ui.view.apply.ukraine;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;

public class ExpressVerticalSelectButton extends UkrainePackageTypeSelectButton {

    public ExpressVerticalSelectButton(Context context) {
        super(context);
    }

    public ExpressVerticalSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpressVerticalSelectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExpressVerticalSelectButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getIconResourceId(boolean selected) {
        // A true selected flag gives the active mipmap; any other value gives the _inactive one.
        return (selected) ? R.mipmap.icon_box2 : R.mipmap.icon_box2_inactive;
    }

    @Override
    protected String getText() {
        // The string is looked up through getResources() on every call, so it follows the current
        // configuration's locale.
        return getResources().getString(R.string.formfactor_express2);
    }
}
