/*
 * Abstract horizontal select button for the abroad calculator that ties each button to a
 * PackageType. It forwards all four constructors to HorizontalSelectButton and adds one hook,
 * getPackageType, which each subclass returns as a constant.
 */
package ua.valretor.android.app.ui.view.calc.abroad;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.ui.view.HorizontalSelectButton;

public abstract class PackageTypeSelectButton extends HorizontalSelectButton {
    public PackageTypeSelectButton(Context context) {
        super(context);
    }

    public PackageTypeSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PackageTypeSelectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PackageTypeSelectButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Lets code holding a PackageTypeSelectButton read the type without knowing the subclass.
     */
    abstract public PackageType getPackageType();
}
