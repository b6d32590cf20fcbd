/*
 * Declares the typed view holder for the checkbox-with-disabled-label layout. The image used as a
 * checkbox and the label text view are final fields, set once by the protected constructor after a
 * subclass has found the views. Every static inflate and bind overload resolves to the
 * view_checkbox_with_label_disable layout. The short forms supply DataBindingUtil's default
 * component and forward to the deprecated forms, which cast what the library call returns.
 */
package ua.valretor.android.app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.view.RubikTextView;

public abstract class ViewCheckboxWithLabelDisableBinding extends ViewDataBinding {
    @NonNull
    public final ImageView checkBox;
    @NonNull
    public final RubikTextView label;

    protected ViewCheckboxWithLabelDisableBinding(Object _bindingComponent, View _root,
                                                  int _localFieldCount, ImageView checkBox, RubikTextView label
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.checkBox = checkBox;
        this.label = label;
    }
    /**
     * With attachToRoot true the inflated view is added to root; with false, root only supplies
     * layout parameters.
     */
    @NonNull
    public static ViewCheckboxWithLabelDisableBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated

    @Nullable
    public static ViewCheckboxWithLabelDisableBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ViewCheckboxWithLabelDisableBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.view_checkbox_with_label_disable, root, attachToRoot, component);
    }

    @NonNull
    public static ViewCheckboxWithLabelDisableBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated

    @Nullable
    public static ViewCheckboxWithLabelDisableBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and without attaching, so the root view gets no parent layout
        // parameters until the caller adds it somewhere.
        return (ViewCheckboxWithLabelDisableBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.view_checkbox_with_label_disable, null, false, component);
    }

    @NonNull
    public static ViewCheckboxWithLabelDisableBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated

    @Nullable
    public static ViewCheckboxWithLabelDisableBinding bind(@NonNull View view, @Nullable Object component) {
        // Looks up or creates the binding for a view that is already inflated instead of inflating
        // a new one; the cast assumes the view came from view_checkbox_with_label_disable.
        return (ViewCheckboxWithLabelDisableBinding)bind(component, view, R.layout.view_checkbox_with_label_disable);
    }
}
