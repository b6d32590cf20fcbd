/*
 * Declares the typed view holder for the checkbox-with-label-and-value layout. It exposes the
 * custom CheckBox, the ScreeningLayout container and two RubikTextView texts, label and tvValue,
 * as final fields set once by the protected constructor. Each static inflate and bind overload
 * targets view_checkbox_with_label_value. The short forms supply DataBindingUtil's default
 * component and forward to the deprecated forms, which cast what the library returns.
 */
package ua.valretor.android.app.databinding;

import android.view.ScreeningLayout;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.view.CheckBox;
import ua.valretor.android.app.ui.view.RubikTextView;

public abstract class ViewCheckboxWithLabelValueBinding extends ViewDataBinding {
    @NonNull
    public final CheckBox checkBox;
    @NonNull
    public final ScreeningLayout container;
    @NonNull
    public final RubikTextView label;
    @NonNull
    public final RubikTextView tvValue;

    /**
     * The parameter order is checkBox, container, label, tvValue, and the subclass passes its
     * views in exactly this order. A reorder here must be mirrored there.
     */
    protected ViewCheckboxWithLabelValueBinding(Object _bindingComponent, View _root,
                                                int _localFieldCount, CheckBox checkBox, ScreeningLayout container, RubikTextView label
            , RubikTextView tvValue) {
        super(_bindingComponent, _root, _localFieldCount);
        this.checkBox = checkBox;
        this.container = container;
        this.label = label;
        this.tvValue = tvValue;
    }
    @NonNull
    public static ViewCheckboxWithLabelValueBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true the inflated view is added to root; with false, root is used only
        // for layout parameters.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated

    @Nullable
    public static ViewCheckboxWithLabelValueBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ViewCheckboxWithLabelValueBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.view_checkbox_with_label_value, root, attachToRoot, component);
    }

    @NonNull
    public static ViewCheckboxWithLabelValueBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated

    @Nullable
    public static ViewCheckboxWithLabelValueBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        // Passes a null parent and false, so the root gets no parent layout parameters until the
        // caller attaches it.
        return (ViewCheckboxWithLabelValueBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.view_checkbox_with_label_value, null, false, component);
    }

    @NonNull
    public static ViewCheckboxWithLabelValueBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated

    @Nullable
    public static ViewCheckboxWithLabelValueBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds to a view that already exists rather than inflating one; the cast assumes that
        // view was inflated from view_checkbox_with_label_value.
        return (ViewCheckboxWithLabelValueBinding)bind(component, view, R.layout.view_checkbox_with_label_value);
    }
}
