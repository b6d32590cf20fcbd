/*
 * Gives typed access to the one RubikMediumTextView of quick_filter_button, which is also that
 * layout's root, and creates bindings for it. Each inflate overload ends in
 * ViewDataBinding.inflateInternal with R.layout.quick_filter_button, and the non-deprecated ones
 * supply DataBindingUtil's default component. The bind overloads wrap an existing view.
 * QuickFilterButtonBindingImpl passes the view in through the protected constructor.
 */
package ua.valretor.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.view.RubikMediumTextView;

public abstract class QuickFilterButtonBinding extends ViewDataBinding {
  /**
   * The Impl fills this field from bindings[0], so it is the root view of the layout.
   */
  @NonNull
  public final RubikMediumTextView filterButton;

  /**
   * The Impl passes 0 for _localFieldCount, because the layout watches no observable fields.
   */
  protected QuickFilterButtonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RubikMediumTextView filterButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.filterButton = filterButton;
  }

  @NonNull
  public static QuickFilterButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @deprecated Use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @Deprecated
  @NonNull
  public static QuickFilterButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates quick_filter_button and adds it to root only when attachToRoot is true.
    return ViewDataBinding.<QuickFilterButtonBinding>inflateInternal(inflater, R.layout.quick_filter_button, root, attachToRoot, component);
  }

  @NonNull
  public static QuickFilterButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // The same as the three-argument form, but with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @deprecated Use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static QuickFilterButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent, the XML root's layout attributes do not become layout params.
    return ViewDataBinding.<QuickFilterButtonBinding>inflateInternal(inflater, R.layout.quick_filter_button, null, false, component);
  }

  public static QuickFilterButtonBinding bind(@NonNull View view) {
    // Binds a view that is already inflated, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @deprecated Use {@link #bind(View)}
   */
  @Deprecated
  public static QuickFilterButtonBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from quick_filter_button.
    return (QuickFilterButtonBinding)bind(component, view, R.layout.quick_filter_button);
  }
}
