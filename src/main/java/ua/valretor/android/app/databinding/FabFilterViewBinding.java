/*
 * Declares typed handles for the fab_filter_view layout, an AppCompatImageView and a
 * RubikMediumTextView, plus static factories that return the concrete binding for that layout.
 * Each inflate overload ends in ViewDataBinding.inflateInternal with R.layout.fab_filter_view, and
 * each bind overload ends in the base bind with the same layout id. The overloads without a
 * component argument supply DataBindingUtil's default component.
 */
package ua.valretor.android.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ua.valretor.android.app.R;

public abstract class FabFilterViewBinding extends ViewDataBinding {

    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView fabFilters;
    @NonNull
    public final ua.valretor.android.app.ui.view.RubikMediumTextView filterCount;
    /**
     * Subclasses hand in views already found in the inflated tree, and the final fields keep them
     * for the binding's lifetime.
     */
    protected FabFilterViewBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.appcompat.widget.AppCompatImageView fabFilters
        , ua.valretor.android.app.ui.view.RubikMediumTextView filterCount
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.fabFilters = fabFilters;
        this.filterCount = filterCount;
    }



    @NonNull
    public static FabFilterViewBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FabFilterViewBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // As with LayoutInflater, attachToRoot true adds the new view to root, while false uses
        // root only for layout parameters.
        return (FabFilterViewBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.fab_filter_view, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FabFilterViewBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FabFilterViewBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object bindingComponent) {
        // With no parent, the view comes back unattached and without layout parameters taken from
        // a parent.
        return (FabFilterViewBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.fab_filter_view, null, false, bindingComponent);
    }


    public static FabFilterViewBinding bind(@NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FabFilterViewBinding bind(@NonNull android.view.View view, @Nullable Object bindingComponent) {
        // The cast assumes the view came from fab_filter_view; a binding of another type would
        // throw ClassCastException here.
        return (FabFilterViewBinding)bind(bindingComponent, view, R.layout.fab_filter_view);
    }

}
