/*
 * Shows the first apply screen with two tabs, one for shipments inside Ukraine and one for
 * shipments abroad. The constructor packs every starting value into the fragment's argument
 * Bundle, and onCreateView reads them back, picks the tab by whether a country is given and passes
 * the values to the matching layout. The title bar gets a tabs view tied to the same SwitchView,
 * and saveState and restoreFromState keep the selected tab and each layout's own state. The views
 * are built in onCreateView, so the other methods need it to have run first.
 */
package ua.valretor.android.app.ui.fragment.apply;

import android.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SwitchView;
import android.view.View;
import android.view.ViewGroup;
import android.view.tabsview.TabsView;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.City;
import ua.valretor.android.app.model.Country;
import ua.valretor.android.app.model.DeliveryMethod;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.model.ParcelParameters;
import ua.valretor.android.app.model.UkraineTariffType;
import ua.valretor.android.app.ui.layout.apply.abroad.AbroadLayout;
import ua.valretor.android.app.ui.layout.apply.ukraine.UkraineLayout;

public class MainApplyFragment extends ApplyActivityFragment
{
  /**
   * Argument keys; the constructor and onCreateView must use the same key for each value.
   */
  private static final String ARG_EDIT_INFO = "editInfo";
  private static final String ARG_IS_PARCEL_EDIT = "isParcelEdit";
  private static final String ARG_COUNTRY = "country";
  private static final String ARG_FROM_POST_CODE = "from_postcode";
  private static final String ARG_FROM_CITY = "from_city";
  private static final String ARG_TO_POST_CODE = "to_postcode";
  private static final String ARG_TO_CITY = "to_city";
  private static final String ARG_PARCEL_PARAMETERS = "parcel_parameters";
  private static final String ARG_UKRAINE_TARIFF_TYPE = "tariff_type";
  private static final String ARG_TAKE_WITH_COURIER = "take_with_courier";
  private static final String ARG_DELIVER_WITH_COURIER = "deliver_with_courier";
  private static final String ARG_SMS = "sms";
  private static final String ARG_DELIVERY_METHOD = "ARG_DELIVERY_METHOD";
  private static final String ARG_PACKAGE_TYPE = "ARG_PACKAGE_TYPE";

  private SwitchView switchView;
  private AbroadLayout abroadLayout;
  private UkraineLayout ukraineLayout;
  
  
  @Override
  public View onCreateView (LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
  {
    Bundle args = getArguments();
    
    // Objects are stored as nested Bundles or byte ids and rebuilt here with fromBundle and
    // fromId, matching the toBundle and toId calls in the constructor.
    final boolean isParcelEdit = args.getBoolean(ARG_IS_PARCEL_EDIT, false); 
    String editInfo = args.getString(ARG_EDIT_INFO);
    final Country country = Country.fromBundle(args.getBundle(ARG_COUNTRY));
    String fromPostCode = args.getString(ARG_FROM_POST_CODE);
    City fromCity = City.fromBundle(args.getBundle(ARG_FROM_CITY));
    String toPostCode = args.getString(ARG_TO_POST_CODE);
    City toCity = City.fromBundle(args.getBundle(ARG_TO_CITY));
    ParcelParameters parcelParameters = ParcelParameters.fromBundle(args.getBundle(ARG_PARCEL_PARAMETERS));
    UkraineTariffType ukraineTariffType = UkraineTariffType.fromId(args.getByte(ARG_UKRAINE_TARIFF_TYPE));
    boolean takeWithCourier = args.getBoolean(ARG_TAKE_WITH_COURIER);
    boolean deliverWithCourier = args.getBoolean(ARG_DELIVER_WITH_COURIER);
    boolean sms = args.getBoolean(ARG_SMS);
    DeliveryMethod deliveryMethod = DeliveryMethod.fromId(args.getByte(ARG_DELIVERY_METHOD));
    PackageType packageType = PackageType.fromId(args.getByte(ARG_PACKAGE_TYPE));
    
    final Activity activity = getParentActivity();
    
    View rootView = inflater.inflate(R.layout.fragment_apply_main, parent, false);
    
    ukraineLayout = (UkraineLayout)rootView.findViewById(R.id.ukraine_layout);
    abroadLayout = (AbroadLayout)rootView.findViewById(R.id.abroad_layout);
    
    // When an existing parcel is edited, only the layout for its destination stays visible: no
    // country keeps the Ukraine layout, and a country keeps the abroad layout.
    if(isParcelEdit)
    {
      if(country == null)
        abroadLayout.setVisibility(View.GONE);
      else
        ukraineLayout.setVisibility(View.GONE);
    }
  
    switchView = (SwitchView)rootView.findViewById(R.id.switchview);
    // A null country means a domestic shipment: tab 0 holds the Ukraine layout and gets the
    // sender, recipient and tariff values; otherwise tab 1 holds the abroad layout and gets the
    // country, delivery method and package type.
    if(country == null)
    {
      switchView.switchToChild(0);
      ukraineLayout.setData(isParcelEdit,
                            editInfo, 
                            fromPostCode,
                            fromCity,
                            toPostCode,
                            toCity,
                            parcelParameters,
                            ukraineTariffType,
                            takeWithCourier,
                            deliverWithCourier,
                            sms);
    }
    else
    {
      switchView.switchToChild(1);
      abroadLayout.setData(isParcelEdit,
                           editInfo,
                           country,
                           parcelParameters,
                           deliveryMethod,
                           deliverWithCourier,
                           packageType);
    }
    
    // Each tab switch logs an analytics event named for that tab and hides the keyboard.
    switchView.addOnSwitchListener(switchIndex -> 
    {
      if(switchIndex == 0)
        ThisApp.logEvent(activity, "Ов_укр_Ек_1");
      else
      if(switchIndex == 1)
        ThisApp.logEvent(activity, "Ов_за_кордон_Пакет_1");
      activity.hideKeyboard();
    });
    
    return rootView;
  }


  @Override
  public void onResume()
  {
    super.onResume();
    
    // Runs after the base class has refilled the title bar, and on every resume, so the abroad
    // layout's prime and EMS items are set again each time the screen returns.
    abroadLayout.setEnablePrimeItem();
    abroadLayout.setEnableEmsItem();
  }
  

  @Override
  protected View createTitleBarBottomView(LayoutInflater inflater, ViewGroup parent)
  {
    View rootView = inflater.inflate(R.layout.titlebar_bottom_view_tabs, parent, false);
    TabsView tabsView = (TabsView)rootView.findViewById(R.id.tabsview);
    // Ties the tabs to the SwitchView set in onCreateView, which must already exist when onResume
    // calls this.
    tabsView.attachToSwitchView(switchView);
    return rootView;
  }
  
  @Override
  protected View createTitleBarRightView(LayoutInflater inflater, ViewGroup parent)
  {
    // No right-side view, so the base class leaves that container empty.
    return null;
  }
  

  @Override
  public Bundle saveState()
  {
    Bundle state = new Bundle();

    // store the active screen tab
    state.putInt("selectedScreen", switchView.getSelectedChildIndex());
    // Each layout saves into its own nested Bundle; restoreFromState must read the same three
    // keys.
    state.putBundle("abroadLayoutState", abroadLayout.saveState());
    state.putBundle("ukraineLayout", ukraineLayout.saveState());

    return state;
  }

  @Override
  public void restoreFromState(Bundle state)
  {
    // Expects a Bundle from saveState; the tab is switched before the layouts restore their
    // fields.
    switchView.switchToChild(state.getInt("selectedScreen"));
    abroadLayout.restoreFromState(state.getBundle("abroadLayoutState"));
    ukraineLayout.restoreFromState(state.getBundle("ukraineLayout"));
  }

  /**
   * Builds the argument Bundle that onCreateView reads; deliveryMethod and packageType reach only
   * the abroad layout, tariffType, takeWithCourier and sms reach only the Ukraine layout, and
   * deliverWithCourier goes to both.
   */
  public MainApplyFragment(boolean isParcelEdit, String editInfo, Country country, String fromPostCode, City fromCity, String toPostCode, City toCity, ParcelParameters parcelParameters, UkraineTariffType tariffType, boolean takeWithCourier, boolean deliverWithCourier, boolean sms, DeliveryMethod deliveryMethod, PackageType packageType)
  {
    Bundle args = new Bundle();
    args.putBoolean(ARG_IS_PARCEL_EDIT, isParcelEdit);
    args.putString(ARG_EDIT_INFO, editInfo);
    args.putBundle(ARG_COUNTRY, Country.toBundle(country));
    args.putString(ARG_FROM_POST_CODE, fromPostCode);
    args.putBundle(ARG_FROM_CITY, City.toBundle(fromCity));
    args.putString(ARG_TO_POST_CODE, toPostCode);
    args.putBundle(ARG_TO_CITY, City.toBundle(toCity));
    args.putBundle(ARG_PARCEL_PARAMETERS, ParcelParameters.toBundle(parcelParameters));
    args.putByte(ARG_UKRAINE_TARIFF_TYPE, UkraineTariffType.toId(tariffType));
    args.putBoolean(ARG_TAKE_WITH_COURIER, takeWithCourier);
    args.putBoolean(ARG_DELIVER_WITH_COURIER, deliverWithCourier);
    args.putBoolean(ARG_SMS, sms);
    args.putByte(ARG_DELIVERY_METHOD, DeliveryMethod.toId(deliveryMethod));
    args.putByte(ARG_PACKAGE_TYPE, PackageType.toId(packageType));
    setArguments(args);
  }

  /**
   * Sets no arguments, so onCreateView needs them supplied some other way before the view is
   * created.
   */
  public MainApplyFragment()
  {
  }
}
