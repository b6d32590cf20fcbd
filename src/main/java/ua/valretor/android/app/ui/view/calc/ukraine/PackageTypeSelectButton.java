/*
 * Common base for the Ukraine package-type buttons, which are VerticalSelectButton views that also
 * report the PackageType they stand for. Its four constructors only pass their arguments on to
 * VerticalSelectButton. Each concrete button implements getPackageType with a fixed constant and
 * overrides the icon and text hooks that VerticalSelectButton declares.
 */
package ua.valretor.android.app.ui.view.calc.ukraine;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.ui.view.VerticalSelectButton;

public abstract class PackageTypeSelectButton extends VerticalSelectButton {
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
     * The value is fixed per subclass and never depends on state.
     */
    public abstract PackageType getPackageType();
}
