/*
 * Gives typed access to the close image and the text view of popup_big_suggest, and creates
 * bindings for that layout. The inflate overloads all end in ViewDataBinding.inflateInternal with
 * R.layout.popup_big_suggest, and the non-deprecated ones pass DataBindingUtil's default
 * component. The bind overloads wrap an existing view tree. PopupBigSuggestBindingImpl supplies
 * both views through the protected constructor.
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

public abstract class PopupBigSuggestBinding extends ViewDataBinding {
  /**
   * Taken from slot 2 of the Impl's binding array.
   */
  @NonNull
  public final ImageView btnClose;

  /**
   * Taken from slot 1, so it comes before btnClose in the slot order even though it follows it as
   * a parameter.
   */
  @NonNull
  public final OpenSansTextView tvSuggest;

  /**
   * The Impl passes bindings[2] and then bindings[1], so these parameters must keep the order
   * btnClose, tvSuggest.
   */
  protected PopupBigSuggestBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView btnClose, OpenSansTextView tvSuggest) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClose = btnClose;
    this.tvSuggest = tvSuggest;
  }

  @NonNull
  public static PopupBigSuggestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component for the caller.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @deprecated Use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @Deprecated
  @NonNull
  public static PopupBigSuggestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates popup_big_suggest; root becomes the parent only when attachToRoot is true.
    return ViewDataBinding.<PopupBigSuggestBinding>inflateInternal(inflater, R.layout.popup_big_suggest, root, attachToRoot, component);
  }

  @NonNull
  public static PopupBigSuggestBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form, but with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @deprecated Use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static PopupBigSuggestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent means the layout attributes of the XML root produce no layout params.
    return ViewDataBinding.<PopupBigSuggestBinding>inflateInternal(inflater, R.layout.popup_big_suggest, null, false, component);
  }

  public static PopupBigSuggestBinding bind(@NonNull View view) {
    // Binds an already inflated view using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @deprecated Use {@link #bind(View)}
   */
  @Deprecated
  public static PopupBigSuggestBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from popup_big_suggest.
    return (PopupBigSuggestBinding)bind(component, view, R.layout.popup_big_suggest);
  }
}
