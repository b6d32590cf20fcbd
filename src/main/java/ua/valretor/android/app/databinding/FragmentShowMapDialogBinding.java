package ua.valretor.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ua.valretor.android.app.R;

/**
 * Views of the dialog shown when the parcel is too big for the chosen office: the close
 * button, the message and the button that opens the offices map.
 */
public abstract class FragmentShowMapDialogBinding extends ViewDataBinding {
  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final TextView mainText;

  @NonNull
  public final TextView onMapButton;

  /**
   * Parameters are in alphabetical field order.
   */
  protected FragmentShowMapDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView btnClose, TextView mainText, TextView onMapButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClose = btnClose;
    this.mainText = mainText;
    this.onMapButton = onMapButton;
  }

  @NonNull
  public static FragmentShowMapDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentShowMapDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // If attachToRoot is true, the inflated tree is added to root. If it is false, root is used
    // only for layout parameters.
    return (FragmentShowMapDialogBinding)ViewDataBinding.<FragmentShowMapDialogBinding>inflateInternal(inflater, R.layout.fragment_show_map_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentShowMapDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentShowMapDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and does not attach; the caller adds the root.
    return (FragmentShowMapDialogBinding)ViewDataBinding.<FragmentShowMapDialogBinding>inflateInternal(inflater, R.layout.fragment_show_map_dialog, null, false, component);
  }

  public static FragmentShowMapDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentShowMapDialogBinding bind(@NonNull View view, @Nullable Object component) {
    // Only valid for the root view of fragment_show_map_dialog.
    return (FragmentShowMapDialogBinding)bind(component, view, R.layout.fragment_show_map_dialog);
  }
}
