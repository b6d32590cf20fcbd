/*
 * Holds typed references to the five views of the activity_profile_enter_value layout: a back
 * ImageView, an editable RubikEditText, a SubmitButton, a title and a hint text view. It also
 * provides static factories to inflate that layout or bind to an existing instance of it. Calls
 * without a component fetch DataBindingUtil's default component and delegate to the deprecated
 * overloads, which pass the layout id to ViewDataBinding. The concrete subclass built there
 * supplies the views to this constructor.
 */
package ua.valretor.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.view.OpenSansTextView;
import ua.valretor.android.app.ui.view.RubikEditText;
import ua.valretor.android.app.ui.view.RubikTextView;
import ua.valretor.android.app.ui.view.SubmitButton;

public abstract class ActivityProfileEnterValueBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backButton;

  @NonNull
  public final RubikEditText etValue;

  @NonNull
  public final SubmitButton submitButton;

  @NonNull
  public final RubikTextView tvTitle;

  @NonNull
  public final OpenSansTextView tvValueHint;

  protected ActivityProfileEnterValueBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView backButton, RubikEditText etValue,
      SubmitButton submitButton, RubikTextView tvTitle, OpenSansTextView tvValueHint) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.etValue = etValue;
    this.submitButton = submitButton;
    this.tvTitle = tvTitle;
    this.tvValueHint = tvValueHint;
  }

  @NonNull
  public static ActivityProfileEnterValueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component. attachToRoot decides whether root receives the new
    // tree or only provides layout parameters for it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityProfileEnterValueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ActivityProfileEnterValueBinding)ViewDataBinding.<ActivityProfileEnterValueBinding>inflateInternal(inflater, R.layout.activity_profile_enter_value, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityProfileEnterValueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityProfileEnterValueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller is responsible for adding the
    // returned binding's root view somewhere.
    return (ActivityProfileEnterValueBinding)ViewDataBinding.<ActivityProfileEnterValueBinding>inflateInternal(inflater, R.layout.activity_profile_enter_value, null, false, component);
  }

  public static ActivityProfileEnterValueBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityProfileEnterValueBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Builds the binding for a view inflated from activity_profile_enter_value. The cast assumes
    // the layout id resolves to a subclass of this type.
    return (ActivityProfileEnterValueBinding)bind(component, view, R.layout.activity_profile_enter_value);
  }
}
