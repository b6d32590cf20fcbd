/*
 * Declares the abstract binding for the activity_profile layout, exposing each view with an id as
 * a public final field. Every static factory resolves to one of two library calls: inflateInternal
 * when a new tree is inflated, or the inherited bind when a tree already exists. The overloads
 * without a component argument fill it in with DataBindingUtil.getDefaultComponent(). The fields
 * are set only by the protected constructor, which ActivityProfileBindingImpl calls with the views
 * it finds through mapBindings.
 */
package ua.valretor.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ua.valretor.android.app.R;

/**
 * Holds the views with ids in R.layout.activity_profile: the title bar buttons, the user ID rows
 * and, per profile value, its text, its add button and its change layout and button.
 */
public abstract class ActivityProfileBinding extends ViewDataBinding {
  /**
   * Add button for the addresses value; unlike the other values, addresses also has a separate add
   * layout, declared next.
   */
  @NonNull
  public final TextView addressesAddButton;

  @NonNull
  public final LinearLayout addressesAddLayout;

  @NonNull
  public final TextView addressesChangeButton;

  @NonNull
  public final LinearLayout addressesChangeLayout;

  /**
   * Addresses has no text view field of its own, only this container next to its add and change
   * layouts.
   */
  @NonNull
  public final LinearLayout addressesContainer;

  /**
   * Title bar views (back, notifications, settings) take slots 1 to 3 in the implementation's id
   * table.
   */
  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView companyENAddButton;

  @NonNull
  public final TextView companyENChangeButton;

  @NonNull
  public final LinearLayout companyENChangeLayout;

  /**
   * Company EN, company UA, IBAN and IPN each have a container field; PIB, phone and email do not.
   */
  @NonNull
  public final LinearLayout companyENContainer;

  @NonNull
  public final TextView companyENTextView;

  @NonNull
  public final TextView companyUAAddButton;

  @NonNull
  public final TextView companyUAChangeButton;

  @NonNull
  public final LinearLayout companyUAChangeLayout;

  @NonNull
  public final LinearLayout companyUAContainer;

  @NonNull
  public final TextView companyUATextView;

  @NonNull
  public final TextView emailAddButton;

  @NonNull
  public final TextView emailChangeButton;

  @NonNull
  public final LinearLayout emailChangeLayout;

  @NonNull
  public final TextView emailTextView;

  /**
   * The user ID rows (enterUserIdLayout, enterUserIdButton, postIdLayout, postIdTextView) sit in
   * slots 5 to 8, between the title bar and the PIB row.
   */
  @NonNull
  public final TextView enterUserIdButton;

  @NonNull
  public final LinearLayout enterUserIdLayout;

  @NonNull
  public final TextView ibanAddButton;

  @NonNull
  public final TextView ibanChangeButton;

  @NonNull
  public final LinearLayout ibanChangeLayout;

  @NonNull
  public final LinearLayout ibanContainer;

  @NonNull
  public final TextView ibanTextView;

  @NonNull
  public final TextView ipnAddButton;

  @NonNull
  public final TextView ipnChangeButton;

  @NonNull
  public final LinearLayout ipnChangeLayout;

  @NonNull
  public final LinearLayout ipnContainer;

  @NonNull
  public final TextView ipnTextView;

  @NonNull
  public final ImageView notificationsButton;

  @NonNull
  public final TextView phoneAddButton;

  @NonNull
  public final TextView phoneChangeButton;

  @NonNull
  public final LinearLayout phoneChangeLayout;

  @NonNull
  public final TextView phoneTextView;

  @NonNull
  public final TextView pibAddButton;

  @NonNull
  public final TextView pibChangeButton;

  @NonNull
  public final LinearLayout pibChangeLayout;

  @NonNull
  public final TextView pibTextView;

  @NonNull
  public final LinearLayout postIdLayout;

  @NonNull
  public final TextView postIdTextView;

  /**
   * Slot 4 in the implementation, placed before the user ID rows in the id table.
   */
  @NonNull
  public final LinearLayout profileInfoLayout;

  @NonNull
  public final ImageView settingsButton;

  /**
   * Typed as FrameLayout, not LinearLayout, and mapped to slot 46, the highest slot in the
   * implementation's table.
   */
  @NonNull
  public final FrameLayout waitingLayout;

  /**
   * Views arrive in alphabetical field order, which differs from their slot order in the
   * implementation.
   */
  protected ActivityProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView addressesAddButton, LinearLayout addressesAddLayout, TextView addressesChangeButton,
      LinearLayout addressesChangeLayout, LinearLayout addressesContainer, ImageView backButton,
      TextView companyENAddButton, TextView companyENChangeButton,
      LinearLayout companyENChangeLayout, LinearLayout companyENContainer,
      TextView companyENTextView, TextView companyUAAddButton, TextView companyUAChangeButton,
      LinearLayout companyUAChangeLayout, LinearLayout companyUAContainer,
      TextView companyUATextView, TextView emailAddButton, TextView emailChangeButton,
      LinearLayout emailChangeLayout, TextView emailTextView, TextView enterUserIdButton,
      LinearLayout enterUserIdLayout, TextView ibanAddButton, TextView ibanChangeButton,
      LinearLayout ibanChangeLayout, LinearLayout ibanContainer, TextView ibanTextView,
      TextView ipnAddButton, TextView ipnChangeButton, LinearLayout ipnChangeLayout,
      LinearLayout ipnContainer, TextView ipnTextView, ImageView notificationsButton,
      TextView phoneAddButton, TextView phoneChangeButton, LinearLayout phoneChangeLayout,
      TextView phoneTextView, TextView pibAddButton, TextView pibChangeButton,
      LinearLayout pibChangeLayout, TextView pibTextView, LinearLayout postIdLayout,
      TextView postIdTextView, LinearLayout profileInfoLayout, ImageView settingsButton,
      FrameLayout waitingLayout) {
    // The implementation passes 0 as _localFieldCount because it observes no fields.
    super(_bindingComponent, _root, _localFieldCount);
    // Each assignment must pair a field with the parameter of the same name: several neighbours
    // share a type, so a swap such as addressesAddButton with addressesChangeButton, both
    // TextView, would compile yet point at the wrong view.
    this.addressesAddButton = addressesAddButton;
    this.addressesAddLayout = addressesAddLayout;
    this.addressesChangeButton = addressesChangeButton;
    this.addressesChangeLayout = addressesChangeLayout;
    this.addressesContainer = addressesContainer;
    this.backButton = backButton;
    this.companyENAddButton = companyENAddButton;
    this.companyENChangeButton = companyENChangeButton;
    this.companyENChangeLayout = companyENChangeLayout;
    this.companyENContainer = companyENContainer;
    this.companyENTextView = companyENTextView;
    this.companyUAAddButton = companyUAAddButton;
    this.companyUAChangeButton = companyUAChangeButton;
    this.companyUAChangeLayout = companyUAChangeLayout;
    this.companyUAContainer = companyUAContainer;
    this.companyUATextView = companyUATextView;
    this.emailAddButton = emailAddButton;
    this.emailChangeButton = emailChangeButton;
    this.emailChangeLayout = emailChangeLayout;
    this.emailTextView = emailTextView;
    this.enterUserIdButton = enterUserIdButton;
    this.enterUserIdLayout = enterUserIdLayout;
    this.ibanAddButton = ibanAddButton;
    this.ibanChangeButton = ibanChangeButton;
    this.ibanChangeLayout = ibanChangeLayout;
    this.ibanContainer = ibanContainer;
    this.ibanTextView = ibanTextView;
    this.ipnAddButton = ipnAddButton;
    this.ipnChangeButton = ipnChangeButton;
    this.ipnChangeLayout = ipnChangeLayout;
    this.ipnContainer = ipnContainer;
    this.ipnTextView = ipnTextView;
    this.notificationsButton = notificationsButton;
    this.phoneAddButton = phoneAddButton;
    this.phoneChangeButton = phoneChangeButton;
    this.phoneChangeLayout = phoneChangeLayout;
    this.phoneTextView = phoneTextView;
    this.pibAddButton = pibAddButton;
    this.pibChangeButton = pibChangeButton;
    this.pibChangeLayout = pibChangeLayout;
    this.pibTextView = pibTextView;
    this.postIdLayout = postIdLayout;
    this.postIdTextView = postIdTextView;
    this.profileInfoLayout = profileInfoLayout;
    this.settingsButton = settingsButton;
    this.waitingLayout = waitingLayout;
  }

  /**
   * Preferred three-argument form; use attachToRoot false when a parent such as a RecyclerView
   * adds the view itself.
   */
  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is typed as Object here, and the result of inflateInternal is cast to this
   * class.
   */
  @NonNull
  @Deprecated
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // If attachToRoot is true, the inflated tree is added to root. If it is false, root is used
    // only for layout parameters.
    return (ActivityProfileBinding)ViewDataBinding.<ActivityProfileBinding>inflateInternal(inflater, R.layout.activity_profile, root, attachToRoot, component);
  }

  /**
   * With no parent, the inflater does not turn the root's layout_ attributes into layout
   * parameters, so the container the caller adds the root to sets its size.
   */
  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated because it takes the component directly, as an untyped Object.
   */
  @NonNull
  @Deprecated
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and does not attach; the caller adds the root.
    return (ActivityProfileBinding)ViewDataBinding.<ActivityProfileBinding>inflateInternal(inflater, R.layout.activity_profile, null, false, component);
  }

  /**
   * Binds a tree that was already inflated from activity_profile, going through the deprecated
   * overload below with the default component.
   */
  public static ActivityProfileBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Casts the result of the inherited bind to this type.
   */
  @Deprecated
  public static ActivityProfileBinding bind(@NonNull View view, @Nullable Object component) {
    // Only valid for the root view of activity_profile.
    return (ActivityProfileBinding)bind(component, view, R.layout.activity_profile);
  }
}
