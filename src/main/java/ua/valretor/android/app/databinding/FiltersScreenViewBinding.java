/*
 * Holds typed handles to twenty views of the filters_screen_view layout: a close ImageView, an
 * apply SubmitButton, fourteen CheckBoxFilterView instances, a LinearLayout, two text views and a
 * WaitingAnimationView. Static inflate and bind overloads produce the concrete binding. All of
 * them end in ViewDataBinding.inflateInternal or the base bind with R.layout.filters_screen_view,
 * and those without a component argument pass DataBindingUtil's default one. The subclass finds
 * each view and hands all twenty to the protected constructor, which stores them in final fields.
 */
package ua.valretor.android.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ua.valretor.android.app.R;

public abstract class FiltersScreenViewBinding extends ViewDataBinding {

    @NonNull
    public final ua.valretor.android.app.ui.view.SubmitButton btnApply;
    @NonNull
    public final android.widget.ImageView btnClose;
    /**
     * Fourteen fields share the CheckBoxFilterView type, from filterAbroad to filterWeekends. Only
     * the name tells them apart, so the type system cannot catch a mix-up between them.
     */
    @NonNull
    public final ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView filterAbroad;
    @NonNull
    public final ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView filterAfter;
    @NonNull
    public final ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView filterCard;
    @NonNull
    public final ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView filterCash;
    @NonNull
    public final ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView filterDHL;
    @NonNull
    public final ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView filterExpress;
    @NonNull
    public final ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView filterOnline;
    @NonNull
    public final ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView filterOpens;
    @NonNull
    public final ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView filterPayment;
    @NonNull
    public final ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView filterPayoff;
    @NonNull
    public final ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView filterSend;
    @NonNull
    public final ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView filterStandard;
    @NonNull
    public final ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView filterTransfer;
    @NonNull
    public final ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView filterWeekends;
    /**
     * Typed as a plain LinearLayout, so callers reach only the standard LinearLayout API through
     * this handle.
     */
    @NonNull
    public final android.widget.LinearLayout llFiltersContent;
    @NonNull
    public final ua.valretor.android.app.ui.view.RubikBoldTextView tvName;
    @NonNull
    public final ua.valretor.android.app.ui.view.RubikMediumTextView tvTitle;
    /**
     * The field is named waitingLayout, while the layout id it comes from is waiting_layout.
     */
    @NonNull
    public final ua.valretor.android.app.ui.view.WaitingAnimationView waitingLayout;
    /**
     * Parameters come in alphabetical order by field name, not in layout order. Because fourteen
     * of them share one type, passing two filter views in swapped positions still compiles and
     * quietly assigns each view to the other's field.
     */
    protected FiltersScreenViewBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ua.valretor.android.app.ui.view.SubmitButton btnApply
        , android.widget.ImageView btnClose
        , ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView filterAbroad
        , ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView filterAfter
        , ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView filterCard
        , ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView filterCash
        , ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView filterDHL
        , ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView filterExpress
        , ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView filterOnline
        , ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView filterOpens
        , ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView filterPayment
        , ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView filterPayoff
        , ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView filterSend
        , ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView filterStandard
        , ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView filterTransfer
        , ua.valretor.android.app.ui.view.offices.filters.CheckBoxFilterView filterWeekends
        , android.widget.LinearLayout llFiltersContent
        , ua.valretor.android.app.ui.view.RubikBoldTextView tvName
        , ua.valretor.android.app.ui.view.RubikMediumTextView tvTitle
        , ua.valretor.android.app.ui.view.WaitingAnimationView waitingLayout
        ) {
        // _localFieldCount sizes the base class's table of observed fields;
        // FiltersScreenViewBindingImpl passes 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnApply = btnApply;
        this.btnClose = btnClose;
        this.filterAbroad = filterAbroad;
        this.filterAfter = filterAfter;
        this.filterCard = filterCard;
        this.filterCash = filterCash;
        this.filterDHL = filterDHL;
        this.filterExpress = filterExpress;
        this.filterOnline = filterOnline;
        this.filterOpens = filterOpens;
        this.filterPayment = filterPayment;
        this.filterPayoff = filterPayoff;
        this.filterSend = filterSend;
        this.filterStandard = filterStandard;
        this.filterTransfer = filterTransfer;
        this.filterWeekends = filterWeekends;
        this.llFiltersContent = llFiltersContent;
        this.tvName = tvName;
        this.tvTitle = tvTitle;
        this.waitingLayout = waitingLayout;
    }



    @NonNull
    public static FiltersScreenViewBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Use this when the view goes into a parent: root supplies layout parameters, and
        // attachToRoot decides whether the view is also added to it.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FiltersScreenViewBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // Inflation with a parent ends here and inflation without one ends in the variant below.
        // The layout id is fixed, so the result is a binding for filters_screen_view.
        return (FiltersScreenViewBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.filters_screen_view, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FiltersScreenViewBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        // Inflates without a parent, so the root view is returned unattached and without layout
        // parameters taken from a parent.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FiltersScreenViewBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object bindingComponent) {
        return (FiltersScreenViewBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.filters_screen_view, null, false, bindingComponent);
    }


    public static FiltersScreenViewBinding bind(@NonNull android.view.View view) {
        // Wraps a view tree that was already inflated from filters_screen_view.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FiltersScreenViewBinding bind(@NonNull android.view.View view, @Nullable Object bindingComponent) {
        // The cast assumes the view came from filters_screen_view; a binding of another type would
        // throw ClassCastException here.
        return (FiltersScreenViewBinding)bind(bindingComponent, view, R.layout.filters_screen_view);
    }

}
