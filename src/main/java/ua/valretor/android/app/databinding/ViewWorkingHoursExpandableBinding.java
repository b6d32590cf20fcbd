/*
 * Declares the typed view holder for the expandable working-hours panel. It holds two LinearLayout
 * sections, an arrow ImageView, an office status circle View with its OpenSansTextView text, and
 * seven RubikTextView day rows. All are final fields set once by the protected constructor, and
 * this class never changes their visibility or text. The static inflate and bind overloads all
 * target view_working_hours_expandable. The short forms supply DataBindingUtil's default component
 * and forward to the deprecated forms, which cast the library's result.
 */
package ua.valretor.android.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.view.OpenSansTextView;
import ua.valretor.android.app.ui.view.RubikTextView;

public abstract class ViewWorkingHoursExpandableBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout expandedWorkHours;
    @NonNull
    public final ImageView ivArrow;
    @NonNull
    public final LinearLayout llOpenHours;
    @NonNull
    public final View officeColorCircleStatus;
    @NonNull
    public final OpenSansTextView officeStatusTextview;
    /**
     * The seven day rows are separate fields rather than an array, so code that fills them must
     * address each of tvWorkDay1 to tvWorkDay7 by name.
     */
    @NonNull
    public final RubikTextView tvWorkDay1;
    @NonNull
    public final RubikTextView tvWorkDay2;
    @NonNull
    public final RubikTextView tvWorkDay3;
    @NonNull
    public final RubikTextView tvWorkDay4;
    @NonNull
    public final RubikTextView tvWorkDay5;
    @NonNull
    public final RubikTextView tvWorkDay6;
    @NonNull
    public final RubikTextView tvWorkDay7;

    /**
     * The twelve view parameters are sorted by name, and the subclass passes them in this same
     * sequence. Swapping two parameters of the same type, such as two day rows, would still
     * compile but would silently exchange those views.
     */
    protected ViewWorkingHoursExpandableBinding(Object _bindingComponent, View _root,
                                                int _localFieldCount, LinearLayout expandedWorkHours, ImageView ivArrow, LinearLayout llOpenHours
            , View officeColorCircleStatus, OpenSansTextView officeStatusTextview, RubikTextView tvWorkDay1
            , RubikTextView tvWorkDay2, RubikTextView tvWorkDay3, RubikTextView tvWorkDay4
            , RubikTextView tvWorkDay5, RubikTextView tvWorkDay6, RubikTextView tvWorkDay7) {
        super(_bindingComponent, _root, _localFieldCount);
        this.expandedWorkHours = expandedWorkHours;
        this.ivArrow = ivArrow;
        this.llOpenHours = llOpenHours;
        this.officeColorCircleStatus = officeColorCircleStatus;
        this.officeStatusTextview = officeStatusTextview;
        this.tvWorkDay1 = tvWorkDay1;
        this.tvWorkDay2 = tvWorkDay2;
        this.tvWorkDay3 = tvWorkDay3;
        this.tvWorkDay4 = tvWorkDay4;
        this.tvWorkDay5 = tvWorkDay5;
        this.tvWorkDay6 = tvWorkDay6;
        this.tvWorkDay7 = tvWorkDay7;
    }
    @NonNull
    public static ViewWorkingHoursExpandableBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated

    @Nullable
    public static ViewWorkingHoursExpandableBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ViewWorkingHoursExpandableBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.view_working_hours_expandable, root, attachToRoot, component);
    }

    @NonNull
    public static ViewWorkingHoursExpandableBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated

    @Nullable
    public static ViewWorkingHoursExpandableBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        // Passes a null parent and false, so the panel's root gets no parent layout parameters
        // until the caller attaches it.
        return (ViewWorkingHoursExpandableBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.view_working_hours_expandable, null, false, component);
    }

    @NonNull
    public static ViewWorkingHoursExpandableBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated

    @Nullable
    public static ViewWorkingHoursExpandableBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds an existing view instead of inflating one; the cast assumes that view was inflated
        // from view_working_hours_expandable.
        return (ViewWorkingHoursExpandableBinding)bind(component, view, R.layout.view_working_hours_expandable);
    }
}
