/*
 * Gives typed access to the close image and the message text view of popup_forgot_password, and
 * provides inflate and bind entry points. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with R.layout.popup_forgot_password, and the non-deprecated ones
 * use DataBindingUtil's default component. The bind overloads wrap a view tree that is already
 * inflated. PopupForgotPasswordBindingImpl passes both views in through the protected constructor.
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

public abstract class PopupForgotPasswordBinding extends ViewDataBinding {
  /**
   * Set from slot 2 of the Impl's binding array.
   */
  @NonNull
  public final ImageView btnClose;

  /**
   * Set from slot 1 of the Impl's binding array.
   */
  @NonNull
  public final OpenSansTextView tvMessage;

  /**
   * Parameters are positional; the Impl passes bindings[2] and then bindings[1], so swapping these
   * parameters would fail on the casts made before the call.
   */
  protected PopupForgotPasswordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView btnClose, OpenSansTextView tvMessage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClose = btnClose;
    this.tvMessage = tvMessage;
  }

  @NonNull
  public static PopupForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component for the caller.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @deprecated Use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @Deprecated
  @NonNull
  public static PopupForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates popup_forgot_password and attaches it to root only when attachToRoot is true.
    return ViewDataBinding.<PopupForgotPasswordBinding>inflateInternal(inflater, R.layout.popup_forgot_password, root, attachToRoot, component);
  }

  @NonNull
  public static PopupForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attachToRoot false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @deprecated Use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static PopupForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent, the XML root's layout attributes are not applied.
    return ViewDataBinding.<PopupForgotPasswordBinding>inflateInternal(inflater, R.layout.popup_forgot_password, null, false, component);
  }

  public static PopupForgotPasswordBinding bind(@NonNull View view) {
    // Wraps an existing view tree using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @deprecated Use {@link #bind(View)}
   */
  @Deprecated
  public static PopupForgotPasswordBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having come from popup_forgot_password.
    return (PopupForgotPasswordBinding)bind(component, view, R.layout.popup_forgot_password);
  }
}
