/*
 * Holds typed references to the views of offices_filter_view: an image, a count text and five
 * QuickFilterButton views. It also offers inflate and bind entry points for that layout. Each
 * inflate overload ends in ViewDataBinding.inflateInternal with R.layout.offices_filter_view, and
 * the non-deprecated ones supply DataBindingUtil's default component. OfficesFilterViewBindingImpl
 * fills all seven fields through the protected constructor.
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
import ua.valretor.android.app.ui.view.RubikMediumTextView;
import ua.valretor.android.app.ui.view.offices.QuickFilterButton;

public abstract class OfficesFilterViewBinding extends ViewDataBinding {
  /**
   * Bound to the view with id fabFilters, which the Impl places in slot 1.
   */
  @NonNull
  public final AppCompatImageView fabFilters;

  /**
   * Text view with id filterCount, held in slot 2.
   */
  @NonNull
  public final RubikMediumTextView filterCount;

  /**
   * The five QuickFilterButton fields come from slots 6, 5, 3, 4 and 7, in declaration order from
   * filterDelivery to filterPayCard.
   */
  @NonNull
  public final QuickFilterButton filterDelivery;

  @NonNull
  public final QuickFilterButton filterExpress;

  @NonNull
  public final QuickFilterButton filterNearest;

  @NonNull
  public final QuickFilterButton filterOpens;

  @NonNull
  public final QuickFilterButton filterPayCard;

  /**
   * Parameters are matched by position, and the Impl passes bindings[1], [2], [6], [5], [3], [4],
   * [7] in that order. Reordering the parameters without changing that call would put the wrong
   * button into a field; both button types are QuickFilterButton, so nothing would fail at compile
   * time.
   */
  protected OfficesFilterViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView fabFilters, RubikMediumTextView filterCount, QuickFilterButton filterDelivery,
      QuickFilterButton filterExpress, QuickFilterButton filterNearest, QuickFilterButton filterOpens,
      QuickFilterButton filterPayCard) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fabFilters = fabFilters;
    this.filterCount = filterCount;
    this.filterDelivery = filterDelivery;
    this.filterExpress = filterExpress;
    this.filterNearest = filterNearest;
    this.filterOpens = filterOpens;
    this.filterPayCard = filterPayCard;
  }

  @NonNull
  public static OfficesFilterViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default component in place of an explicit one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @deprecated Use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @Deprecated
  @NonNull
  public static OfficesFilterViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates offices_filter_view into root; the view is added to root only when attachToRoot is
    // true.
    return ViewDataBinding.<OfficesFilterViewBinding>inflateInternal(inflater, R.layout.offices_filter_view, root, attachToRoot, component);
  }

  @NonNull
  public static OfficesFilterViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attachToRoot false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @deprecated Use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static OfficesFilterViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent, the XML root's layout attributes are not turned into layout params.
    return ViewDataBinding.<OfficesFilterViewBinding>inflateInternal(inflater, R.layout.offices_filter_view, null, false, component);
  }

  public static OfficesFilterViewBinding bind(@NonNull View view) {
    // Wraps a view tree that is already inflated, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @deprecated Use {@link #bind(View)}
   */
  @Deprecated
  public static OfficesFilterViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from offices_filter_view.
    return (OfficesFilterViewBinding)bind(component, view, R.layout.offices_filter_view);
  }
}
