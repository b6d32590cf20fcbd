/*
 * Template view for one priced result option. It inflates a shared layout, fills in the title and
 * icon from abstract hooks, and keeps the description and cost text views for later updates. Every
 * constructor repeats the same steps after its super call, so the title and icon are fixed at
 * construction, while setDescription and setPrice can change text afterwards. Subclasses supply
 * the title, icon and PackageType; the last is not read here and is exposed for callers.
 */
package ua.valretor.android.app.ui.view.calc.abroad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.ui.view.RubikMediumTextView;
import ua.valretor.android.app.ui.view.RubikTextView;

import util.Numbers;

public abstract class PackageTypeSelectableView extends FrameLayout {

    private RubikTextView descriptionTextView;
    /**
     * Set once in every constructor and written only by setPrice.
     */
    private final RubikMediumTextView costTextView;

    public PackageTypeSelectableView(Context context) {
        super(context);
        // Inflates with this view as root but attachToRoot false, so the layout params come from
        // this FrameLayout and the view is added explicitly below.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_package_type_selectable_view, this, false);
        final RubikTextView titleTextView = (RubikTextView) view.findViewById(R.id.title_textview);
        // getTitle and getIconResourceId are overrides called while this constructor runs, before
        // the subclass constructor body; overrides must not depend on subclass fields, which would
        // still hold default values.
        titleTextView.setText(getTitle());
        descriptionTextView = (RubikTextView) view.findViewById(R.id.description_textview);
        final ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageResource(getIconResourceId());
        costTextView = (RubikMediumTextView) view.findViewById(R.id.cost_textview);
        addView(view);
    }

    public PackageTypeSelectableView(Context context, AttributeSet attrs) {
        // Same steps as the one-argument constructor; any change to the inflation must be made in
        // all four.
        super(context, attrs);
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_package_type_selectable_view, this, false);
        final RubikTextView titleTextView = (RubikTextView) view.findViewById(R.id.title_textview);
        titleTextView.setText(getTitle());
        descriptionTextView = (RubikTextView) view.findViewById(R.id.description_textview);
        final ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageResource(getIconResourceId());
        costTextView = (RubikMediumTextView) view.findViewById(R.id.cost_textview);
        addView(view);
    }

    public PackageTypeSelectableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_package_type_selectable_view, this, false);
        final RubikTextView titleTextView = (RubikTextView) view.findViewById(R.id.title_textview);
        titleTextView.setText(getTitle());
        descriptionTextView = (RubikTextView) view.findViewById(R.id.description_textview);
        final ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageResource(getIconResourceId());
        costTextView = (RubikMediumTextView) view.findViewById(R.id.cost_textview);
        addView(view);
    }

    public PackageTypeSelectableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_package_type_selectable_view, this, false);
        final RubikTextView titleTextView = (RubikTextView) view.findViewById(R.id.title_textview);
        titleTextView.setText(getTitle());
        descriptionTextView = (RubikTextView) view.findViewById(R.id.description_textview);
        final ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageResource(getIconResourceId());
        costTextView = (RubikMediumTextView) view.findViewById(R.id.cost_textview);
        addView(view);
    }

    public void setDescription(String description){
        // Replaces the description text on each call; there is no null or empty check here.
        descriptionTextView.setText(description);
    }

    public final void setPrice(float price){
        // Formats price with Numbers.toUkrainianString, passing 2 as the second argument, and
        // appends the uah string directly with no separator. The method is final, so subclasses
        // cannot change the price format.
        costTextView.setText(Numbers.toUkrainianString(price, 2) + getResources().getString(R.string.uah));
    }

    /**
     * Read once per constructor for the title text view; later changes to its return value are
     * never shown.
     */
    abstract public String getTitle();

    abstract public int getIconResourceId();

    abstract public PackageType getPackageType();
}
