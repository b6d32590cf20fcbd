/*
 * Wraps places found through the Google Maps web services. getSuggestions turns an autocomplete
 * query near a location into Place objects holding a place id and display text, and getLocation
 * later resolves that id to coordinates through the place-details endpoint. getCityName
 * reverse-geocodes a location into the Ukrainian name of its locality. Each call makes one
 * uncached GET request through Streams and throws if the request fails or an expected JSON key is
 * missing.
 */
package ua.valretor.android.app.model;

import android.content.Context;
import android.location.Location;
import android.util.Locations;
import android.util.Streams;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import throwables.HttpException;
import throwables.NotFound;

public class Place {

    /**
     * Place id taken from an autocomplete prediction; it is used only to build the details request
     * in getLocation.
     */
    private final String id;
    public final String description;

    /**
     * Walks result.geometry.location of the details response and builds a Location from its lat
     * and lng; a missing level raises JSONException rather than returning null.
     */
    public Location getLocation(Context context, String googleMapsApiKey) throws IOException, JSONException, HttpException {
        JSONObject locationJson = Streams.getJsonObject("https://maps.googleapis.com/maps/api/place/details/json?placeid=" + id + "&key=" + googleMapsApiKey, context, Streams.MODE_NO_CACHE, "GET", null, new String[0]).getJSONObject("result").getJSONObject("geometry").getJSONObject("location");
        return Locations.createLocation(locationJson.getDouble("lat"), locationJson.getDouble("lng"));
    }

    public Place(String id, String description) {
        this.id = id;
        this.description = description;
    }

    /**
     * Biases the query to a circle of locationRadiusMeters around location and asks only for
     * geocode results in Ukrainian. The array keeps the response order, holds one Place per
     * prediction, and is empty when there are none.
     */
    public static Place[] getSuggestions(String regionUa, Location location, int locationRadiusMeters, Context context, String googleMapsApiKey) throws IOException, JSONException, HttpException {
        JSONObject root = Streams.getJsonObject("https://maps.googleapis.com/maps/api/place/autocomplete/json?input=" + URLEncoder.encode(regionUa) + "&types=geocode&language=uk&location=" + location.getLatitude() + "," + location.getLongitude() + "&radius=" + locationRadiusMeters + "&key=" + googleMapsApiKey, context, Streams.MODE_NO_CACHE, "GET", null, new String[0]);
        JSONArray jsonArray = root.getJSONArray("predictions");
        Place[] suggestions = new Place[jsonArray.length()];
        for (int i = 0; i < suggestions.length; ++i) {
            JSONObject suggestionJson = jsonArray.getJSONObject(i);
            suggestions[i] = new Place(suggestionJson.getString("place_id"), suggestionJson.getString("description"));
        }
        return suggestions;
    }

    /**
     * Scans every result and each of its address components, returning the long name of the first
     * component whose first listed type is locality; a component that lists locality only in a
     * later position is not matched. NotFound is thrown when no component matches.
     */
    public static String getCityName(String regionUa, Location location, int locationRadiusMeters, Context context, String googleMapsApiKey) throws IOException, JSONException, HttpException, NotFound {
        JSONObject root = Streams.getJsonObject("https://maps.googleapis.com/maps/api/geocode/json?latlng=" + location.getLatitude() + "," + location.getLongitude() + "&language=uk&key=" + googleMapsApiKey, context, Streams.MODE_NO_CACHE, "GET", null, new String[0]);
        JSONArray resultsJson = root.getJSONArray("results");
        for (int j = 0; j < resultsJson.length(); ++j) {
            JSONObject result = resultsJson.getJSONObject(j);
            JSONArray addressComponentsJson = result.getJSONArray("address_components");
            for (int i = 0; i < addressComponentsJson.length(); ++i) {
                JSONObject addressComponentJson = addressComponentsJson.getJSONObject(i);
                if (addressComponentJson.getJSONArray("types").getString(0).equals("locality")) {
                    return addressComponentJson.getString("long_name");
                }
            }
        }
        throw new NotFound();
    }
}
