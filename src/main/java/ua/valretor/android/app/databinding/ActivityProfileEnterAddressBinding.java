/*
 * Keeps typed references to the five views of the activity_profile_enter_address layout and offers
 * static factories that either inflate that layout or attach to a view already inflated from it.
 * The overloads that take no component look up DataBindingUtil's default component and forward to
 * the deprecated overloads. Those pass the layout id to ViewDataBinding's inflateInternal or bind,
 * which build the concrete subclass. That subclass's constructor fills the fields here, so each
 * field is set once and never changes afterwards.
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
import ua.valretor.android.app.ui.main.profile.AddressInputLayout;
import ua.valretor.android.app.ui.view.CheckBoxWithLabelDisable;
import ua.valretor.android.app.ui.view.OpenSansTextView;
import ua.valretor.android.app.ui.view.SubmitButton;

public abstract class ActivityProfileEnterAddressBinding extends ViewDataBinding {
  @NonNull
  public final AddressInputLayout addressInputLayout;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final CheckBoxWithLabelDisable cbMain;

  @NonNull
  public final OpenSansTextView deleteButton;

  @NonNull
  public final SubmitButton submitButton;

  protected ActivityProfileEnterAddressBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AddressInputLayout addressInputLayout, ImageView backButton,
      CheckBoxWithLabelDisable cbMain, OpenSansTextView deleteButton,
      SubmitButton submitButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addressInputLayout = addressInputLayout;
    this.backButton = backButton;
    this.cbMain = cbMain;
    this.deleteButton = deleteButton;
    this.submitButton = submitButton;
  }

  @NonNull
  public static ActivityProfileEnterAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated tree is added to root. With false, root only supplies
    // layout parameters for the top view and the caller must attach the result.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityProfileEnterAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ActivityProfileEnterAddressBinding)ViewDataBinding.<ActivityProfileEnterAddressBinding>inflateInternal(inflater, R.layout.activity_profile_enter_address, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityProfileEnterAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityProfileEnterAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and attachToRoot false return the root view detached and without
    // parent-derived layout parameters, so the caller must place it in a window or container.
    return (ActivityProfileEnterAddressBinding)ViewDataBinding.<ActivityProfileEnterAddressBinding>inflateInternal(inflater, R.layout.activity_profile_enter_address, null, false, component);
  }

  public static ActivityProfileEnterAddressBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityProfileEnterAddressBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must be the root of an activity_profile_enter_address inflation. The layout id
    // decides which binding class is built, and the cast relies on that class extending this one.
    return (ActivityProfileEnterAddressBinding)bind(component, view, R.layout.activity_profile_enter_address);
  }
}
