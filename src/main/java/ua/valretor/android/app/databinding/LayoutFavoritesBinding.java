package ua.valretor.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import ua.valretor.android.app.R;

/**
 * Views of layout_favorites: the list of favorite shipments and the block shown instead when
 * there are none (its bListen button leads to the main screen).
 */
public abstract class LayoutFavoritesBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout bListenShip;

  @NonNull
  public final RecyclerView rvItems;

  /**
   * Parameters are in alphabetical field order.
   */
  protected LayoutFavoritesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout bListenShip, RecyclerView rvItems) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bListenShip = bListenShip;
    this.rvItems = rvItems;
  }

  @NonNull
  public static LayoutFavoritesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutFavoritesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // If attachToRoot is true, the inflated tree is added to root. If it is false, root is used
    // only for layout parameters.
    return (LayoutFavoritesBinding)ViewDataBinding.<LayoutFavoritesBinding>inflateInternal(inflater, R.layout.layout_favorites, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutFavoritesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutFavoritesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and does not attach; the caller adds the root.
    return (LayoutFavoritesBinding)ViewDataBinding.<LayoutFavoritesBinding>inflateInternal(inflater, R.layout.layout_favorites, null, false, component);
  }

  public static LayoutFavoritesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutFavoritesBinding bind(@NonNull View view, @Nullable Object component) {
    // Only valid for the root view of layout_favorites.
    return (LayoutFavoritesBinding)bind(component, view, R.layout.layout_favorites);
  }
}
