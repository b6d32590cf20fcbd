/*
 * Gives typed access to the nine views of one favorites row through public final fields that the
 * constructor sets once. The static inflate and bind methods pass R.layout.item_favorite_d to
 * ViewDataBinding, which builds the concrete binding. The overloads without a component fill in
 * DataBindingUtil's default component and forward to the deprecated forms, which do the work.
 */
package ua.valretor.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ua.valretor.android.app.R;

/**
 * Views of one row of the favorites list, R.layout.item_favorite_d. llEstimatedDelivery holds
 * the estimated delivery date and is hidden while the date is unknown.
 */
public abstract class ItemFavoriteDBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivBarcode;

  @NonNull
  public final ImageView ivFavorites;

  @NonNull
  public final ImageView ivStatusNewIndicator;

  @NonNull
  public final LinearLayout llEstimatedDelivery;

  @NonNull
  public final TextView tvBarcode;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvEstimatedDeliveryDate;

  @NonNull
  public final TextView tvName;

  /**
   * A subclass must pass the views in parameter order, ivBarcode first and tvName last; swapping
   * two views of the same type, such as tvDate and tvDescription, would still compile but put each
   * view in the other's field.
   */
  protected ItemFavoriteDBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivBarcode, ImageView ivFavorites, ImageView ivStatusNewIndicator,
      LinearLayout llEstimatedDelivery, TextView tvBarcode, TextView tvDate, TextView tvDescription,
      TextView tvEstimatedDeliveryDate, TextView tvName) {
    // _localFieldCount is the number of observable fields tracked for rebinds; the implementation
    // passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.ivBarcode = ivBarcode;
    this.ivFavorites = ivFavorites;
    this.ivStatusNewIndicator = ivStatusNewIndicator;
    this.llEstimatedDelivery = llEstimatedDelivery;
    this.tvBarcode = tvBarcode;
    this.tvDate = tvDate;
    this.tvDescription = tvDescription;
    this.tvEstimatedDeliveryDate = tvEstimatedDeliveryDate;
    this.tvName = tvName;
  }

  @NonNull
  public static ItemFavoriteDBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemFavoriteDBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // LayoutInflater uses a non-null root for the row's layout parameters and, only when
    // attachToRoot is true, also adds the row to it.
    return (ItemFavoriteDBinding)ViewDataBinding.<ItemFavoriteDBinding>inflateInternal(inflater, R.layout.item_favorite_d, root, attachToRoot, component);
  }

  @NonNull
  public static ItemFavoriteDBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemFavoriteDBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and does not attach; the caller adds the root.
    return (ItemFavoriteDBinding)ViewDataBinding.<ItemFavoriteDBinding>inflateInternal(inflater, R.layout.item_favorite_d, null, false, component);
  }

  public static ItemFavoriteDBinding bind(@NonNull View view) {
    // Wraps a view that is already inflated, rather than inflating a new one, and uses the default
    // component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemFavoriteDBinding bind(@NonNull View view, @Nullable Object component) {
    // Only valid for the root view of item_favorite_d.
    return (ItemFavoriteDBinding)bind(component, view, R.layout.item_favorite_d);
  }
}
