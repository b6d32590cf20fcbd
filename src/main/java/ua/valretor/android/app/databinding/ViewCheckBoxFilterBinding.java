/*
 * Gives typed access to the check image, the label text and the LinearLayout of
 * view_check_box_filter, and creates bindings for that layout. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with R.layout.view_check_box_filter, and the non-deprecated ones
 * use DataBindingUtil's default component. The bind overloads wrap a view tree that is already
 * inflated. A subclass supplies the three views through the protected constructor, in the order
 * checkBox, label, llRoot.
 */
package ua.valretor.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.view.RubikTextView;

public abstract class ViewCheckBoxFilterBinding extends ViewDataBinding {
  @NonNull
  public final ImageView checkBox;

  @NonNull
  public final RubikTextView label;

  @NonNull
  public final LinearLayout llRoot;

  /**
   * The three view parameters are positional; a subclass must pass them in the order checkBox,
   * label, llRoot. All three types differ, so a wrong order would show up as a failed cast at the
   * call site.
   */
  protected ViewCheckBoxFilterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView checkBox, RubikTextView label, LinearLayout llRoot) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkBox = checkBox;
    this.label = label;
    this.llRoot = llRoot;
  }

  @NonNull
  public static ViewCheckBoxFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component in place of an explicit one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @deprecated Use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @Deprecated
  @NonNull
  public static ViewCheckBoxFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates view_check_box_filter and adds it to root only when attachToRoot is true.
    return ViewDataBinding.<ViewCheckBoxFilterBinding>inflateInternal(inflater, R.layout.view_check_box_filter, root, attachToRoot, component);
  }

  @NonNull
  public static ViewCheckBoxFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attachToRoot false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @deprecated Use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static ViewCheckBoxFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent, the XML root's layout attributes are not applied as layout params.
    return ViewDataBinding.<ViewCheckBoxFilterBinding>inflateInternal(inflater, R.layout.view_check_box_filter, null, false, component);
  }

  public static ViewCheckBoxFilterBinding bind(@NonNull View view) {
    // Wraps an existing view tree using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @deprecated Use {@link #bind(View)}
   */
  @Deprecated
  public static ViewCheckBoxFilterBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from view_check_box_filter, because the
    // layout id is what selects the binding.
    return (ViewCheckBoxFilterBinding)bind(component, view, R.layout.view_check_box_filter);
  }
}
