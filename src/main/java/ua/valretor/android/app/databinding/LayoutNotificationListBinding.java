/*
 * Exposes the messagesRecycler view of layout_notification_list through a public final field that
 * the constructor sets once. The static inflate and bind methods pass
 * R.layout.layout_notification_list to ViewDataBinding, which makes the concrete binding. The
 * overloads without a component add DataBindingUtil's default component and forward to the
 * deprecated forms, which do the work.
 */
package ua.valretor.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import ua.valretor.android.app.R;

/**
 * Typed handle on the views of layout_notification_list, whose only view with an id is the
 * list of messages.
 */
public abstract class LayoutNotificationListBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView messagesRecycler;

  /**
   * _localFieldCount counts the observable fields tracked for rebinds; the implementation here
   * passes 0.
   */
  protected LayoutNotificationListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView messagesRecycler) {
    super(_bindingComponent, _root, _localFieldCount);
    this.messagesRecycler = messagesRecycler;
  }

  @NonNull
  public static LayoutNotificationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutNotificationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // If root is non-null and attachToRoot is false, root only supplies layout parameters; if
    // attachToRoot is true, the inflated view is also added to root.
    return (LayoutNotificationListBinding)ViewDataBinding.<LayoutNotificationListBinding>inflateInternal(inflater, R.layout.layout_notification_list, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutNotificationListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutNotificationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and does not attach; the caller adds the root.
    return (LayoutNotificationListBinding)ViewDataBinding.<LayoutNotificationListBinding>inflateInternal(inflater, R.layout.layout_notification_list, null, false, component);
  }

  public static LayoutNotificationListBinding bind(@NonNull View view) {
    // Wraps a view that is already inflated, rather than inflating a new one, and uses the default
    // component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutNotificationListBinding bind(@NonNull View view, @Nullable Object component) {
    // Only valid for the root view of layout_notification_list.
    return (LayoutNotificationListBinding)bind(component, view, R.layout.layout_notification_list);
  }
}
