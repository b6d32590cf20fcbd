/*
 * Holds typed references to the two views of the button_compat_login layout: a logo
 * AppCompatImageView and a title RubikTextView. It also provides static factories to inflate that
 * layout or bind to an existing view from it. The overloads without a component fetch
 * DataBindingUtil's default component and delegate to deprecated overloads. Those pass the layout
 * id to ViewDataBinding, which constructs the concrete subclass that supplies both views to the
 * constructor.
 */
package ua.valretor.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.view.RubikTextView;

public abstract class ButtonCompatLoginBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView ivLogo;

  @NonNull
  public final RubikTextView tvTitle;

  protected ButtonCompatLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView ivLogo, RubikTextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivLogo = ivLogo;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static ButtonCompatLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot decides whether the new tree joins root or only takes layout parameters from
    // it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ButtonCompatLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ButtonCompatLoginBinding)ViewDataBinding.<ButtonCompatLoginBinding>inflateInternal(inflater, R.layout.button_compat_login, root, attachToRoot, component);
  }

  @NonNull
  public static ButtonCompatLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ButtonCompatLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null parent and false for attaching return a detached tree that the caller must add to a
    // container.
    return (ButtonCompatLoginBinding)ViewDataBinding.<ButtonCompatLoginBinding>inflateInternal(inflater, R.layout.button_compat_login, null, false, component);
  }

  public static ButtonCompatLoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ButtonCompatLoginBinding bind(@NonNull View view, @Nullable Object component) {
    // Expects the root view of a button_compat_login inflation, since the cast requires the layout
    // id to produce a subclass of this type.
    return (ButtonCompatLoginBinding)bind(component, view, R.layout.button_compat_login);
  }
}
