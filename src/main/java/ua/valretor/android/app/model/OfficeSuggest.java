/*
 * Turns raw place parts into a one-line description and a map position, built by the setters
 * rather than stored as given.
 */
package ua.valretor.android.app.model;

import com.google.android.gms.maps.model.LatLng;

public class OfficeSuggest {

    private String description;
    private LatLng location;

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String cityType, String city, String district, String region) {
        // Null parts print as "null", so a null district gives "... null р-н, ...".
        this.description = cityType + " " + city + ", " + district + " р-н, " + region + " обл.";
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(Double lat, Double lng) {
        // The Double arguments unbox into LatLng's double parameters, so a null lat or lng throws
        // NullPointerException.
        this.location = new LatLng(lat, lng);
    }

}
