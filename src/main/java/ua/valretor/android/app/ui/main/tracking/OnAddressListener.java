package ua.valretor.android.app.ui.main.tracking;

import org.json.JSONException;

/**
 * Callback that receives the address entered at registration, either as its parts or as the id
 * of an address already created on the server.
 */
public interface OnAddressListener {
    void onAdress(boolean isPrivate, String postcode, String region, String district, String city,
                  String street, String houseNumber, String apartmentNumber, String something,
                  String other);

    void onAdress(boolean isPrivate, long addressID) throws JSONException;
}
