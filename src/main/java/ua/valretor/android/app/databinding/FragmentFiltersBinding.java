/*
 * Holds typed handles to five views of the fragment_filters layout: a SubmitButton, a close
 * ImageView, two Rubik text views and a WaitingAnimationView. Static factories build the concrete
 * binding. All inflate overloads call ViewDataBinding.inflateInternal with
 * R.layout.fragment_filters, and all bind overloads call the base bind with the same id, falling
 * back to DataBindingUtil's default component when none is passed.
 */
package ua.valretor.android.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ua.valretor.android.app.R;

public abstract class FragmentFiltersBinding extends ViewDataBinding {

    @NonNull
    public final ua.valretor.android.app.ui.view.SubmitButton btnApply;
    @NonNull
    public final android.widget.ImageView btnClose;
    @NonNull
    public final ua.valretor.android.app.ui.view.RubikBoldTextView tvName;
    @NonNull
    public final ua.valretor.android.app.ui.view.RubikMediumTextView tvTitle;
    @NonNull
    public final ua.valretor.android.app.ui.view.WaitingAnimationView waitingLayout;
    /**
     * Arguments follow alphabetical field order; FragmentFiltersBindingImpl fills them from slots
     * 3, 2, 4, 1 and 5 in turn.
     */
    protected FragmentFiltersBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ua.valretor.android.app.ui.view.SubmitButton btnApply
        , android.widget.ImageView btnClose
        , ua.valretor.android.app.ui.view.RubikBoldTextView tvName
        , ua.valretor.android.app.ui.view.RubikMediumTextView tvTitle
        , ua.valretor.android.app.ui.view.WaitingAnimationView waitingLayout
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnApply = btnApply;
        this.btnClose = btnClose;
        this.tvName = tvName;
        this.tvTitle = tvTitle;
        this.waitingLayout = waitingLayout;
    }



    @NonNull
    public static FragmentFiltersBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // root supplies layout parameters, and attachToRoot decides whether the view is also added
        // to it.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentFiltersBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (FragmentFiltersBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.fragment_filters, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentFiltersBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        // Parentless variant: the returned view is unattached and has no layout parameters taken
        // from a parent.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentFiltersBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object bindingComponent) {
        return (FragmentFiltersBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.fragment_filters, null, false, bindingComponent);
    }


    public static FragmentFiltersBinding bind(@NonNull android.view.View view) {
        // For a view tree that was already inflated from fragment_filters.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentFiltersBinding bind(@NonNull android.view.View view, @Nullable Object bindingComponent) {
        // The cast assumes the view came from fragment_filters; a binding of another type would
        // throw ClassCastException.
        return (FragmentFiltersBinding)bind(bindingComponent, view, R.layout.fragment_filters);
    }

}
