/*
 * Keeps typed references to the nine views of the activity_show_barcode layout, including a back
 * button, the barcode ImageView, a title row and several text views. It also offers static
 * factories to inflate that layout or bind to an existing tree from it. Calls without a component
 * look up DataBindingUtil's default component and forward to the deprecated overloads. Those give
 * the layout id to ViewDataBinding, which constructs the concrete subclass that passes in the nine
 * views. The fields are final, so they keep the views of one inflation for the binding's lifetime.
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
import ua.valretor.android.app.ui.view.RubikMediumTextView;
import ua.valretor.android.app.ui.view.RubikTextView;

public abstract class ActivityShowBarcodeBinding extends ViewDataBinding {
  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView ivBarCode;

  @NonNull
  public final LinearLayout llTitle;

  @NonNull
  public final RubikTextView tvDate;

  @NonNull
  public final RubikTextView tvDelivery;

  @NonNull
  public final RubikTextView tvDeliveryDate;

  @NonNull
  public final RubikTextView tvDescription;

  @NonNull
  public final RubikMediumTextView tvName;

  @NonNull
  public final RubikTextView tvTitle;

  /**
   * The nine view arguments are assigned one-to-one and must be the views from this binding's own
   * tree. tvName is a RubikMediumTextView, while the other text fields are RubikTextView.
   */
  protected ActivityShowBarcodeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView btnBack, ImageView ivBarCode, LinearLayout llTitle, RubikTextView tvDate,
      RubikTextView tvDelivery, RubikTextView tvDeliveryDate, RubikTextView tvDescription,
      RubikMediumTextView tvName, RubikTextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.ivBarCode = ivBarCode;
    this.llTitle = llTitle;
    this.tvDate = tvDate;
    this.tvDelivery = tvDelivery;
    this.tvDeliveryDate = tvDeliveryDate;
    this.tvDescription = tvDescription;
    this.tvName = tvName;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static ActivityShowBarcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component. With attachToRoot false, root only shapes the top view's layout
    // parameters and the tree is returned unattached.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityShowBarcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ActivityShowBarcodeBinding)ViewDataBinding.<ActivityShowBarcodeBinding>inflateInternal(inflater, R.layout.activity_show_barcode, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityShowBarcodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityShowBarcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false for attaching, so the root view comes back detached and the
    // caller must place it.
    return (ActivityShowBarcodeBinding)ViewDataBinding.<ActivityShowBarcodeBinding>inflateInternal(inflater, R.layout.activity_show_barcode, null, false, component);
  }

  public static ActivityShowBarcodeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityShowBarcodeBinding bind(@NonNull View view, @Nullable Object component) {
    // Expects the root view of an activity_show_barcode inflation. The layout id selects the
    // binding class, and the cast requires it to extend this type.
    return (ActivityShowBarcodeBinding)bind(component, view, R.layout.activity_show_barcode);
  }
}
