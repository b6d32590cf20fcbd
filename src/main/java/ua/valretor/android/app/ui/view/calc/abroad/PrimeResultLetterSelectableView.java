/*
 * Result row for the prime option in the letter flow: the PackageTypeSelectableView template with
 * the package_prime title, the icon_small_bag_active mipmap and PackageType.PRIME. It shares its
 * icon with both small bag rows but has its own title and type.
 */
package ua.valretor.android.app.ui.view.calc.abroad;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PackageType;

public class PrimeResultLetterSelectableView extends PackageTypeSelectableView {
    public PrimeResultLetterSelectableView(Context context) {
        super(context);
    }

    public PrimeResultLetterSelectableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrimeResultLetterSelectableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PrimeResultLetterSelectableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public String getTitle() {
        // Uses the package_prime string rather than a formfactor one; the lookup runs during
        // parent construction.
        return getResources().getString(R.string.package_prime);
    }

    @Override
    public int getIconResourceId() {
        return R.mipmap.icon_small_bag_active;
    }

    @Override
    public PackageType getPackageType() {
        return PackageType.PRIME;
    }
}
