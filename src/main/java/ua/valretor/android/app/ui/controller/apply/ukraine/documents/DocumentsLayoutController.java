/*
 * Drives a fixed-size document shipment in the Ukraine apply flow. It inflates the express layout
 * but reads none of its fields. When the submit button is pressed, it loads the sender profile on
 * a worker thread and opens SenderInfoFragment with weight 1000, size 35 and zero height and
 * width. Route, courier and SMS options arrive through setData and are copied to and from Bundles
 * by saveState and restoreFromState, and getState returns the latest saved Bundle, or null before
 * the first save. setData has to run before a click, or the fragment receives null post codes and
 * cities.
 */
package ua.valretor.android.app.ui.controller.apply.ukraine.documents;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Retainable;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

import org.json.JSONException;

import throwables.HttpException;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.City;
import ua.valretor.android.app.model.ParcelParameters;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.model.UkraineTariffType;
import ua.valretor.android.app.ui.activity.apply.ApplyActivity;
import ua.valretor.android.app.ui.controller.apply.ukraine.LayoutController;
import ua.valretor.android.app.ui.fragment.apply.ukraine.express.SenderInfoFragment;
import ua.valretor.android.app.ui.view.SubmitButton;

public class DocumentsLayoutController implements LayoutController, Retainable {
  private final ApplyActivity activity;
  private final SubmitButton submitButton;
  private Bundle state;
  private String fromPostCode;
  private City fromCity;
  private String toPostCode;
  private City toCity;
  private ParcelParameters parcelParameters;

  private boolean isParcelEdit;
  private String editInfo;

  private UkraineTariffType tariffType;
  private boolean takeWithCourier;
  private boolean deliverWithCourier;
  private boolean sms;


  /**
   * The tariff is fixed here; setData ignores its tariff argument, so this value is the apiName
   * sent to SenderInfoFragment.
   */
  public DocumentsLayoutController(ApplyActivity activity, SubmitButton submitButton, UkraineTariffType tariffType) {
    this.activity = activity;
    this.submitButton = submitButton;
    this.tariffType = tariffType;

  }

  @Override
  public View createView(LayoutInflater inflater, ViewGroup root) {
    // Fixed parcel values for documents; saveState writes the same numbers as floats under the
    // same keys ExpressLayoutController uses.
    final Integer weight = 1000;
    final Integer size = 35;

    final View view = inflater.inflate(R.layout.layout_apply_ukraine_express, root, false);

    submitButton.setText(R.string.next);
    submitButton.setOnClickListener(button -> {

      // The button stays in the waiting state until the finally block posts it back to enabled,
      // whether or not the profile loads.
      submitButton.setState(SubmitButton.STATE_WAITING);

      new Thread(() -> {
        try {
          // getProfile can throw JSON, I/O or HTTP errors and runs on the worker thread; the
          // fragment itself is opened back on the UI thread.
          Profile senderProfile = Profile.getProfile(activity);
          activity.runOnUiThread(() -> {
            activity.openFragment(new SenderInfoFragment(isParcelEdit,
                            editInfo,
                            senderProfile,
                            weight,
                            size,
                            0,
                            0,
                            toPostCode,
                            toCity,
                            fromPostCode,
                            fromCity,
                            takeWithCourier,
                            deliverWithCourier,
                            sms,
                            tariffType.apiName),
                    (byte) 1);
          });
          // Reached only after getProfile succeeded; it logs once the open is posted, which may be
          // before the fragment is actually shown.
          Log.e("Documents", "DocumentsLayoutController 196 -> SenderInfoFragment");

        } catch (JSONException | IOException | HttpException ex) {
          // Any failure is handed to the activity on the UI thread, and no fragment is opened.
          activity.runOnUiThread(() -> activity.handleExErrors(ex));
        } finally {
          // Posted from the worker after the openFragment runnable, so the button re-enables after
          // the fragment opens or the error is handled.
          activity.runOnUiThread(() -> submitButton.setState(SubmitButton.STATE_ENABLED));
        }
      }).start();
    });
    return view;
  }

  @Override
  public Bundle saveState() {
    // Height and width are not written, and neither are the edit flag and edit info.
    final Bundle bundle = new Bundle();

    bundle.putFloat("weight", 1000);
    bundle.putFloat("size", 35);

    bundle.putString("fromPostCode", fromPostCode);
    bundle.putBundle("fromCity", City.toBundle(fromCity));
    bundle.putString("toPostCode", toPostCode);
    bundle.putBundle("toCity", City.toBundle(toCity));
    bundle.putBundle("parcelParameters", ParcelParameters.toBundle(parcelParameters));

    bundle.putBoolean("takeWithCourier", takeWithCourier);
    bundle.putBoolean("deliveryWithCourier", deliverWithCourier);
    bundle.putBoolean("sms", sms);

    // Kept so that getState can return the same Bundle later.
    state = bundle;
    return bundle;
  }

  @Override
  public void restoreFromState(Bundle bundle) {
    // The weight and size keys are skipped because they are constants here. isParcelEdit and
    // editInfo keep whatever values they already had.
    fromPostCode = bundle.getString("fromPostCode");
    fromCity = City.fromBundle(bundle.getBundle("fromCity"));
    toPostCode = bundle.getString("toPostCode");
    toCity         = City.fromBundle(bundle.getBundle("toCity"));
    parcelParameters = ParcelParameters.fromBundle(bundle.getBundle("parcelParameters"));

    takeWithCourier    = bundle.getBoolean("takeWithCourier");
    deliverWithCourier = bundle.getBoolean("deliveryWithCourier");
    sms                = bundle.getBoolean("sms");
  }

  @Override
  public Bundle getState() {
    return state;
  }

  @Override
  public void setData(boolean parcelEdit,
                      String parcelEditInfo,
                      String fromPostCode,
                      City fromCity,
                      String toPostCode,
                      City toCity,
                      ParcelParameters parcelParameters,
                      UkraineTariffType ukraineTariffType,
                      boolean takeWithCourier,
                      boolean deliverWithCourier,
                      boolean sms) {

    // Courier and SMS flags, post codes and cities are read when the button is clicked;
    // parcelParameters is stored only so that saveState can write it.
    this.isParcelEdit  = parcelEdit;
    this.editInfo = parcelEditInfo;

    this.fromPostCode   = fromPostCode;
    this.fromCity         = fromCity;
    this.toPostCode     = toPostCode;
    this.toCity         = toCity;
    this.parcelParameters = parcelParameters;

    this.takeWithCourier    = takeWithCourier;
    this.deliverWithCourier = deliverWithCourier;
    this.sms                = sms;
  }

}
