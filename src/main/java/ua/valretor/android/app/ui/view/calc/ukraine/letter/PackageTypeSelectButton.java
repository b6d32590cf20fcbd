/*
 * Base for the letter-tariff buttons built on ComplexSelectButton, tying each button to a
 * UkraineTariffType. It shares its simple name with the base in the parent package, so the package
 * or import decides which base a subclass extends. Its constructors only pass their arguments on.
 */
package ua.valretor.android.app.ui.view.calc.ukraine.letter;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.model.UkraineTariffType;

public abstract class PackageTypeSelectButton extends ComplexSelectButton {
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
     * Subclasses return a fixed UkraineTariffType rather than the PackageType used by the
     * parent-package base.
     */
    public abstract UkraineTariffType getPackageType();
}
