/*
 * Wraps the activity_transfer_web_view layout and exposes its single WebView. It provides static
 * factories to inflate the layout or bind to an existing view from it. The overloads without a
 * component forward with DataBindingUtil's default component to deprecated overloads, which hand
 * the layout id to ViewDataBinding to build the concrete subclass.
 */
package ua.valretor.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ua.valretor.android.app.R;

public abstract class ActivityTransferWebViewBinding extends ViewDataBinding {
  @NonNull
  public final WebView webView;

  protected ActivityTransferWebViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, WebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.webView = webView;
  }

  @NonNull
  public static ActivityTransferWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot true adds the tree to root. False leaves root as a source of layout parameters
    // only.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTransferWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ActivityTransferWebViewBinding)ViewDataBinding.<ActivityTransferWebViewBinding>inflateInternal(inflater, R.layout.activity_transfer_web_view, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTransferWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTransferWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root
    // view.
    return (ActivityTransferWebViewBinding)ViewDataBinding.<ActivityTransferWebViewBinding>inflateInternal(inflater, R.layout.activity_transfer_web_view, null, false, component);
  }

  public static ActivityTransferWebViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTransferWebViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must come from an activity_transfer_web_view inflation, because the cast assumes
    // the layout id yields a subclass of this type.
    return (ActivityTransferWebViewBinding)bind(component, view, R.layout.activity_transfer_web_view);
  }
}
