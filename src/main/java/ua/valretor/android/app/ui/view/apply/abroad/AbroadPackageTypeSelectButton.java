/*
 * Abstract base for vertical select buttons that each stand for one PackageType. Code holding any
 * such button can read its type through getPackageType without knowing the concrete class.
 */
package ua.valretor.android.app.ui.view.apply.abroad;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.ui.view.VerticalSelectButton;

public abstract class AbroadPackageTypeSelectButton extends VerticalSelectButton {

    public AbroadPackageTypeSelectButton(final Context context) {
        super(context);
    }

    public AbroadPackageTypeSelectButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AbroadPackageTypeSelectButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AbroadPackageTypeSelectButton(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Each subclass here returns one constant, so the type does not change with the selection
     * state.
     */
    public abstract PackageType getPackageType();
}
