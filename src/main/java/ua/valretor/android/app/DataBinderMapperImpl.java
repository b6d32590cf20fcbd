/*
 * Connects Android layout resource ids, root-view tag strings and binding classes for 23 layouts.
 * getDataBinder turns a resource id into a local index through INTERNAL_LAYOUT_ID_LOOKUP, checks
 * that the view's tag is the string expected for that layout, and only then constructs the
 * matching binding class. getLayoutId runs the other way, from tag string to resource id through
 * InnerLayoutIdLookup, and convertBrIdToString turns a BR property id into its name through
 * InnerBrLookup. All three tables are filled once in static initializers and are only read
 * afterwards in this class, so the tag strings in the switch, the map keys and the resource pairs
 * must stay in step.
 */
package ua.valretor.android.app;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ua.valretor.android.app.databinding.ActivityProfileBindingImpl;
import ua.valretor.android.app.databinding.ActivityProfileEnterAddressBindingImpl;
import ua.valretor.android.app.databinding.ActivityProfileEnterValueBindingImpl;
import ua.valretor.android.app.databinding.ActivityShowBarcodeBindingImpl;
import ua.valretor.android.app.databinding.ActivityTransferWebViewBindingImpl;
import ua.valretor.android.app.databinding.ButtonCompatLoginBindingImpl;
import ua.valretor.android.app.databinding.FabFilterViewBindingImpl;
import ua.valretor.android.app.databinding.FiltersScreenViewBindingImpl;
import ua.valretor.android.app.databinding.FragmentFiltersBindingImpl;
import ua.valretor.android.app.databinding.FragmentNotificationsFullInfoBindingImpl;
import ua.valretor.android.app.databinding.FragmentShowMapDialogBindingImpl;
import ua.valretor.android.app.databinding.ItemFavoriteDBindingImpl;
import ua.valretor.android.app.databinding.LayoutFavoritesBindingImpl;
import ua.valretor.android.app.databinding.LayoutNotificationListBindingImpl;
import ua.valretor.android.app.databinding.LayoutNotificationsInboxBindingImpl;
import ua.valretor.android.app.databinding.OfficesFilterViewBindingImpl;
import ua.valretor.android.app.databinding.PopupBigSuggestBindingImpl;
import ua.valretor.android.app.databinding.PopupForgotPasswordBindingImpl;
import ua.valretor.android.app.databinding.QuickFilterButtonBindingImpl;
import ua.valretor.android.app.databinding.ViewCheckBoxFilterBindingImpl;
import ua.valretor.android.app.databinding.ViewCheckboxWithLabelDisableBindingImpl;
import ua.valretor.android.app.databinding.ViewCheckboxWithLabelValueBindingImpl;
import ua.valretor.android.app.databinding.ViewWorkingHoursExpandableBindingImpl;

/**
 * Implements the androidx data binding mapper contract. Every lookup miss is reported as null or 0
 * rather than as an exception. A known layout whose tag is missing throws, and so does one whose
 * tag is wrong in the single-view method.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout indexes run from 1 to 23 with no 0. SparseIntArray.get returns 0 for an absent
   * key, and getDataBinder reads any value above 0 as a known layout, so a layout given index 0
   * would be unreachable.
   */
  private static final int LAYOUT_ACTIVITYPROFILE = 1;

  private static final int LAYOUT_ACTIVITYPROFILEENTERADDRESS = 2;

  private static final int LAYOUT_ACTIVITYPROFILEENTERVALUE = 3;

  private static final int LAYOUT_ACTIVITYSHOWBARCODE = 4;

  private static final int LAYOUT_ACTIVITYTRANSFERWEBVIEW = 5;

  private static final int LAYOUT_BUTTONCOMPATLOGIN = 6;

  private static final int LAYOUT_FABFILTERVIEW = 7;

  private static final int LAYOUT_FILTERSSCREENVIEW = 8;

  private static final int LAYOUT_FRAGMENTFILTERS = 9;

  private static final int LAYOUT_FRAGMENTNOTIFICATIONSFULLINFO = 10;

  private static final int LAYOUT_FRAGMENTSHOWMAPDIALOG = 11;

  private static final int LAYOUT_ITEMFAVORITED = 12;

  private static final int LAYOUT_LAYOUTFAVORITES = 13;

  private static final int LAYOUT_LAYOUTNOTIFICATIONLIST = 14;

  private static final int LAYOUT_LAYOUTNOTIFICATIONSINBOX = 15;

  private static final int LAYOUT_OFFICESFILTERVIEW = 16;

  private static final int LAYOUT_POPUPBIGSUGGEST = 17;

  private static final int LAYOUT_POPUPFORGOTPASSWORD = 18;

  private static final int LAYOUT_QUICKFILTERBUTTON = 19;

  private static final int LAYOUT_VIEWCHECKBOXFILTER = 20;

  private static final int LAYOUT_VIEWCHECKBOXWITHLABELDISABLE = 21;

  private static final int LAYOUT_VIEWCHECKBOXWITHLABELVALUE = 22;

  /**
   * The highest index, 23, equals the number of layouts and the initial capacity of
   * INTERNAL_LAYOUT_ID_LOOKUP and of InnerLayoutIdLookup.sKeys.
   */
  private static final int LAYOUT_VIEWWORKINGHOURSEXPANDABLE = 23;

  /**
   * Keys are R.layout resource ids, which are large arbitrary ints, so a sparse array is used
   * instead of an array indexed by id; the values are the local indexes above.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(23);

  static {
    // Each put pairs one resource id with one local index. A layout left out here makes
    // getDataBinder return null for it even though a switch case exists.
    INTERNAL_LAYOUT_ID_LOOKUP.put(ua.valretor.android.app.R.layout.activity_profile, LAYOUT_ACTIVITYPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ua.valretor.android.app.R.layout.activity_profile_enter_address, LAYOUT_ACTIVITYPROFILEENTERADDRESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ua.valretor.android.app.R.layout.activity_profile_enter_value, LAYOUT_ACTIVITYPROFILEENTERVALUE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ua.valretor.android.app.R.layout.activity_show_barcode, LAYOUT_ACTIVITYSHOWBARCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ua.valretor.android.app.R.layout.activity_transfer_web_view, LAYOUT_ACTIVITYTRANSFERWEBVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ua.valretor.android.app.R.layout.button_compat_login, LAYOUT_BUTTONCOMPATLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ua.valretor.android.app.R.layout.fab_filter_view, LAYOUT_FABFILTERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ua.valretor.android.app.R.layout.filters_screen_view, LAYOUT_FILTERSSCREENVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ua.valretor.android.app.R.layout.fragment_filters, LAYOUT_FRAGMENTFILTERS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ua.valretor.android.app.R.layout.fragment_notifications_full_info, LAYOUT_FRAGMENTNOTIFICATIONSFULLINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ua.valretor.android.app.R.layout.fragment_show_map_dialog, LAYOUT_FRAGMENTSHOWMAPDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ua.valretor.android.app.R.layout.item_favorite_d, LAYOUT_ITEMFAVORITED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ua.valretor.android.app.R.layout.layout_favorites, LAYOUT_LAYOUTFAVORITES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ua.valretor.android.app.R.layout.layout_notification_list, LAYOUT_LAYOUTNOTIFICATIONLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ua.valretor.android.app.R.layout.layout_notifications_inbox, LAYOUT_LAYOUTNOTIFICATIONSINBOX);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ua.valretor.android.app.R.layout.offices_filter_view, LAYOUT_OFFICESFILTERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ua.valretor.android.app.R.layout.popup_big_suggest, LAYOUT_POPUPBIGSUGGEST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ua.valretor.android.app.R.layout.popup_forgot_password, LAYOUT_POPUPFORGOTPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ua.valretor.android.app.R.layout.quick_filter_button, LAYOUT_QUICKFILTERBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ua.valretor.android.app.R.layout.view_check_box_filter, LAYOUT_VIEWCHECKBOXFILTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ua.valretor.android.app.R.layout.view_checkbox_with_label_disable, LAYOUT_VIEWCHECKBOXWITHLABELDISABLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ua.valretor.android.app.R.layout.view_checkbox_with_label_value, LAYOUT_VIEWCHECKBOXWITHLABELVALUE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ua.valretor.android.app.R.layout.view_working_hours_expandable, LAYOUT_VIEWWORKINGHOURSEXPANDABLE);
  }

  /**
   * Resolves a binding for a single inflated root view. An unknown layout id gives null. A known
   * id needs a non-null tag equal to that layout's expected string, otherwise an exception is
   * thrown.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For an id not in the table the sparse array returns 0. For example, any resource id outside
    // these 23 layouts gives 0, skips the block and falls through to the final null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known, so views of layouts this mapper does not
      // handle need no tag.
      final Object tag = view.getTag();
      if(tag == null) {
        // A known layout whose root view has no tag cannot be checked, so this throws instead of
        // guessing the binding class.
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no default case. All 23 values stored in the lookup table have a case here,
      // and every case either returns or throws.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYPROFILE: {
          // Example: layoutId R.layout.activity_profile maps to 1, and a tag of
          // "layout/activity_profile_0" yields ActivityProfileBindingImpl, while any other tag
          // reaches the throw below. Calling equals on the literal lets a tag that is not a String
          // simply compare unequal.
          if ("layout/activity_profile_0".equals(tag)) {
            return new ActivityProfileBindingImpl(component, view);
          }
          // The received tag is put in the message so a mismatch between a view and its layout can
          // be traced.
          throw new IllegalArgumentException("The tag for activity_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPROFILEENTERADDRESS: {
          if ("layout/activity_profile_enter_address_0".equals(tag)) {
            return new ActivityProfileEnterAddressBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_profile_enter_address is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPROFILEENTERVALUE: {
          if ("layout/activity_profile_enter_value_0".equals(tag)) {
            return new ActivityProfileEnterValueBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_profile_enter_value is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSHOWBARCODE: {
          if ("layout/activity_show_barcode_0".equals(tag)) {
            return new ActivityShowBarcodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_show_barcode is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTRANSFERWEBVIEW: {
          if ("layout/activity_transfer_web_view_0".equals(tag)) {
            return new ActivityTransferWebViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_transfer_web_view is invalid. Received: " + tag);
        }
        case  LAYOUT_BUTTONCOMPATLOGIN: {
          if ("layout/button_compat_login_0".equals(tag)) {
            return new ButtonCompatLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for button_compat_login is invalid. Received: " + tag);
        }
        case  LAYOUT_FABFILTERVIEW: {
          if ("layout/fab_filter_view_0".equals(tag)) {
            return new FabFilterViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fab_filter_view is invalid. Received: " + tag);
        }
        case  LAYOUT_FILTERSSCREENVIEW: {
          if ("layout/filters_screen_view_0".equals(tag)) {
            return new FiltersScreenViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for filters_screen_view is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFILTERS: {
          if ("layout/fragment_filters_0".equals(tag)) {
            return new FragmentFiltersBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_filters is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTNOTIFICATIONSFULLINFO: {
          if ("layout/fragment_notifications_full_info_0".equals(tag)) {
            return new FragmentNotificationsFullInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_notifications_full_info is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSHOWMAPDIALOG: {
          if ("layout/fragment_show_map_dialog_0".equals(tag)) {
            return new FragmentShowMapDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_show_map_dialog is invalid. Received: " + tag);
        }
        // Same pattern for item_favorite_d. The tag string must equal the key used for this layout
        // in InnerLayoutIdLookup so that getLayoutId and this check agree.
        case  LAYOUT_ITEMFAVORITED: {
          if ("layout/item_favorite_d_0".equals(tag)) {
            return new ItemFavoriteDBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_favorite_d is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTFAVORITES: {
          if ("layout/layout_favorites_0".equals(tag)) {
            return new LayoutFavoritesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_favorites is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTNOTIFICATIONLIST: {
          if ("layout/layout_notification_list_0".equals(tag)) {
            return new LayoutNotificationListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_notification_list is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTNOTIFICATIONSINBOX: {
          if ("layout/layout_notifications_inbox_0".equals(tag)) {
            return new LayoutNotificationsInboxBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_notifications_inbox is invalid. Received: " + tag);
        }
        case  LAYOUT_OFFICESFILTERVIEW: {
          if ("layout/offices_filter_view_0".equals(tag)) {
            return new OfficesFilterViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for offices_filter_view is invalid. Received: " + tag);
        }
        case  LAYOUT_POPUPBIGSUGGEST: {
          if ("layout/popup_big_suggest_0".equals(tag)) {
            return new PopupBigSuggestBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for popup_big_suggest is invalid. Received: " + tag);
        }
        case  LAYOUT_POPUPFORGOTPASSWORD: {
          if ("layout/popup_forgot_password_0".equals(tag)) {
            return new PopupForgotPasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for popup_forgot_password is invalid. Received: " + tag);
        }
        case  LAYOUT_QUICKFILTERBUTTON: {
          if ("layout/quick_filter_button_0".equals(tag)) {
            return new QuickFilterButtonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for quick_filter_button is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWCHECKBOXFILTER: {
          if ("layout/view_check_box_filter_0".equals(tag)) {
            return new ViewCheckBoxFilterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_check_box_filter is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWCHECKBOXWITHLABELDISABLE: {
          if ("layout/view_checkbox_with_label_disable_0".equals(tag)) {
            return new ViewCheckboxWithLabelDisableBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_checkbox_with_label_disable is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWCHECKBOXWITHLABELVALUE: {
          if ("layout/view_checkbox_with_label_value_0".equals(tag)) {
            return new ViewCheckboxWithLabelValueBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_checkbox_with_label_value is invalid. Received: " + tag);
        }
        // This is the last case. Adding a layout needs a constant, a lookup put, a case here and a
        // tag entry in InnerLayoutIdLookup.
        case  LAYOUT_VIEWWORKINGHOURSEXPANDABLE: {
          if ("layout/view_working_hours_expandable_0".equals(tag)) {
            return new ViewWorkingHoursExpandableBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_working_hours_expandable is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the resource id is not in the lookup table.
    return null;
  }

  /**
   * Multi-root variant. Null or empty input returns null, and a known layout whose first view
   * lacks a tag throws. Every other path returns null, so this method never builds a binding.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Checked first because views[0] is read below.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; the rest of the array is not examined.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Maps a tag string back to a layout resource id and returns 0 for a null or unrecognised tag.
   * For example, "layout/fragment_filters_0" gives R.layout.fragment_filters.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // HashMap.get returns null for a missing key, so the null test is needed before unboxing to
    // int.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the property name for a BR id; for example, 1 gives "messagesFragment". Ids without an
   * entry return null, because SparseArray.get returns null for absent keys.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Builds a fresh one-element list on each call, holding a new instance of the base adapters
   * library's mapper.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * The table sits in a nested class, so it is built only when that class is first used. Its two
   * entries repeat the constants in BR and must change with them.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "messagesFragment");
    }
  }

  /**
   * Reverses the tag checks in getDataBinder: keys are the expected tag strings and values are the
   * resource ids, with one entry for each of the 23 layouts.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(23);

    static {
      // Each key here must match, character for character, the literal compared in the matching
      // switch case.
      sKeys.put("layout/activity_profile_0", ua.valretor.android.app.R.layout.activity_profile);
      sKeys.put("layout/activity_profile_enter_address_0", ua.valretor.android.app.R.layout.activity_profile_enter_address);
      sKeys.put("layout/activity_profile_enter_value_0", ua.valretor.android.app.R.layout.activity_profile_enter_value);
      sKeys.put("layout/activity_show_barcode_0", ua.valretor.android.app.R.layout.activity_show_barcode);
      sKeys.put("layout/activity_transfer_web_view_0", ua.valretor.android.app.R.layout.activity_transfer_web_view);
      sKeys.put("layout/button_compat_login_0", ua.valretor.android.app.R.layout.button_compat_login);
      sKeys.put("layout/fab_filter_view_0", ua.valretor.android.app.R.layout.fab_filter_view);
      sKeys.put("layout/filters_screen_view_0", ua.valretor.android.app.R.layout.filters_screen_view);
      sKeys.put("layout/fragment_filters_0", ua.valretor.android.app.R.layout.fragment_filters);
      sKeys.put("layout/fragment_notifications_full_info_0", ua.valretor.android.app.R.layout.fragment_notifications_full_info);
      sKeys.put("layout/fragment_show_map_dialog_0", ua.valretor.android.app.R.layout.fragment_show_map_dialog);
      sKeys.put("layout/item_favorite_d_0", ua.valretor.android.app.R.layout.item_favorite_d);
      sKeys.put("layout/layout_favorites_0", ua.valretor.android.app.R.layout.layout_favorites);
      sKeys.put("layout/layout_notification_list_0", ua.valretor.android.app.R.layout.layout_notification_list);
      sKeys.put("layout/layout_notifications_inbox_0", ua.valretor.android.app.R.layout.layout_notifications_inbox);
      sKeys.put("layout/offices_filter_view_0", ua.valretor.android.app.R.layout.offices_filter_view);
      sKeys.put("layout/popup_big_suggest_0", ua.valretor.android.app.R.layout.popup_big_suggest);
      sKeys.put("layout/popup_forgot_password_0", ua.valretor.android.app.R.layout.popup_forgot_password);
      sKeys.put("layout/quick_filter_button_0", ua.valretor.android.app.R.layout.quick_filter_button);
      sKeys.put("layout/view_check_box_filter_0", ua.valretor.android.app.R.layout.view_check_box_filter);
      sKeys.put("layout/view_checkbox_with_label_disable_0", ua.valretor.android.app.R.layout.view_checkbox_with_label_disable);
      sKeys.put("layout/view_checkbox_with_label_value_0", ua.valretor.android.app.R.layout.view_checkbox_with_label_value);
      // Last entry, making 23 in all, which matches the map's initial capacity.
      sKeys.put("layout/view_working_hours_expandable_0", ua.valretor.android.app.R.layout.view_working_hours_expandable);
    }
  }
}
