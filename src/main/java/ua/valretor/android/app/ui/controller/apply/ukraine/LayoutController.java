/*
 * Contract shared by the Ukraine apply-screen controllers: setData hands a controller the route,
 * parcel and delivery options, and getState returns the Bundle that controller last built while
 * saving its state, as both implementations do in saveState.
 */
package ua.valretor.android.app.ui.controller.apply.ukraine;

import android.os.Bundle;
import android.view.Retainable;
import android.view.ViewCreator;

import ua.valretor.android.app.model.City;
import ua.valretor.android.app.model.ParcelParameters;
import ua.valretor.android.app.model.UkraineTariffType;

public interface LayoutController extends ViewCreator, Retainable {
  void setData(boolean parcelEdit,
               String parcelEditInfo,
               String fromPostCode,
               City fromCity,
               String toPostCode,
               City toCity,
               ParcelParameters parcelParameters,
               UkraineTariffType ukraineTariffType,
               boolean takeWithCourier,
               boolean deliverWithCourier,
               boolean sms);

  Bundle getState();
}
