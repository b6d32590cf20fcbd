/*
 * A vertical select button for PackageType.PRIME with a package drawable and a label. It can also
 * show an info icon whose clicks go to a ClickablePrimeIcon set through setEventListener. Only the
 * two-argument constructor, which Android uses when inflating from XML, makes that icon visible
 * and wires its click handler.
 */
package ua.valretor.android.app.ui.view.apply.abroad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PackageType;

public class PrimeVerticalSelectButton extends AbroadPackageTypeSelectButton {

    /**
     * Stays null until setEventListener runs; the null check ignores clicks before then.
     */
    private ClickablePrimeIcon mInfoIconClickListener;

    @Override protected int getIconResourceId( final boolean selected ) {
        return selected ? R.drawable.package_type : R.drawable.package_type_inactive;
    }

    @Override protected String getText() {
        return this.getResources().getString( R.string.mail_type_package_prime );
    }

    @Override public PackageType getPackageType() {
        return PackageType.PRIME;
    }

    public PrimeVerticalSelectButton( final Context context ) {
        super( context );
    }

    public PrimeVerticalSelectButton( final Context context, final AttributeSet attrs ) {
        super( context, attrs );

        // Needs a child with id icon_info once the super call returns, or the next line throws.
        ImageView mIconInfo = ((ImageView) this.findViewById(R.id.icon_info));

        mIconInfo.setVisibility(VISIBLE);

        // The field is read at click time, so a listener set after construction still receives
        // clicks.
        mIconInfo.setOnClickListener(v -> {
            if (mInfoIconClickListener != null) {
                mInfoIconClickListener.iconInfoPrimeClick();
            }
        });
    }

    public PrimeVerticalSelectButton( final Context context, final AttributeSet attrs, final int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
    }

    public PrimeVerticalSelectButton( final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes ) {
        super( context, attrs, defStyleAttr, defStyleRes );
    }

    public void setEventListener(ClickablePrimeIcon listener) {
        this.mInfoIconClickListener = listener;
    }

    public interface ClickablePrimeIcon {
        void iconInfoPrimeClick();
    }
}
