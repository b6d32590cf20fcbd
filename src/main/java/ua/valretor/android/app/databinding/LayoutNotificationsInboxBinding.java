/*
 * Gives typed access to the one FrameLayout of layout_notifications_inbox and creates binding
 * objects for that layout. Every inflate overload ends in ViewDataBinding.inflateInternal with
 * R.layout.layout_notifications_inbox. The non-deprecated overloads first fill in
 * DataBindingUtil's default component. The bind overloads do the same for a view tree that is
 * already inflated. LayoutNotificationsInboxBindingImpl hands the view in through the protected
 * constructor.
 */
package ua.valretor.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ua.valretor.android.app.R;

public abstract class LayoutNotificationsInboxBinding extends ViewDataBinding {
  /**
   * The Impl passes bindings[0] here, so this field is the layout's root view as well as its only
   * bound view.
   */
  @NonNull
  public final FrameLayout inboxLayout;

  /**
   * _localFieldCount is how many observable fields the subclass watches;
   * LayoutNotificationsInboxBindingImpl passes 0 because the layout has no variables.
   */
  protected LayoutNotificationsInboxBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout inboxLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.inboxLayout = inboxLayout;
  }

  @NonNull
  public static LayoutNotificationsInboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default component, so callers never need to supply one themselves.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @deprecated Use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @Deprecated
  @NonNull
  public static LayoutNotificationsInboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot has LayoutInflater's meaning: when true and root is non-null, the inflated view
    // is added to root.
    return ViewDataBinding.<LayoutNotificationsInboxBinding>inflateInternal(inflater, R.layout.layout_notifications_inbox, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutNotificationsInboxBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form, but with no parent and no attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @deprecated Use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static LayoutNotificationsInboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false gives LayoutInflater nothing to build layout params
    // from, so the XML root's layout attributes are not applied.
    return ViewDataBinding.<LayoutNotificationsInboxBinding>inflateInternal(inflater, R.layout.layout_notifications_inbox, null, false, component);
  }

  public static LayoutNotificationsInboxBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @deprecated Use {@link #bind(View)}
   */
  @Deprecated
  public static LayoutNotificationsInboxBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on the view having come from layout_notifications_inbox, because the layout
    // id is what selects the binding class.
    return (LayoutNotificationsInboxBinding)bind(component, view, R.layout.layout_notifications_inbox);
  }
}
