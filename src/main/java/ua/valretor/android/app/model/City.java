/*
 * Represents a settlement with an id, Ukrainian and English names, and its parent District, and
 * carries it through Android Bundles by nesting the district's own Bundle. getCitiesStartingWith
 * and getCityByName query an address-classifier web service with GET requests, and both rebuild
 * the District and Region from the same reply row. getCitiesStartingWith returns every match for a
 * prefix of at least two characters. getCityByName returns only the first match and throws
 * NotFound when there is none. getDdl posts the selected region and district ids to another
 * service and returns the key whose value equals this city's Ukrainian name.
 */
package ua.valretor.android.app.model;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Streams;

import java.io.IOException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import throwables.HttpException;
import throwables.NotFound;

import ua.valretor.android.app.util.Simplicity;

/**
 * Населенный пункт
 */
public class City {

    public final String id;
    public final String nameUa;
    public final String nameEn;
    public final District district;

    @Override
    public String toString(){ return nameUa; }

    /**
     * Two cities are equal when both id and district are equal. A null argument gives false; any
     * other non-City argument gives false through the caught ClassCastException.
     */
    @Override
    public boolean equals(Object that) {
        if (that == null) return false;
        try {
            City another_city = (City) that;
            if (!another_city.id.equals(this.id)) return false;
            // The comparison goes through District.equals, so cities that share an id but sit in
            // different districts are not equal.
            if (!another_city.district.equals(this.district)) return false;
            return true;
        } catch (ClassCastException ex) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Only id feeds the hash. Equal cities always share an id, so equal objects hash alike
        // even though district is left out.
        return this.id.hashCode() + this.id.hashCode();
    }

    Bundle toBundle() {
        Bundle bundle = new Bundle();

        bundle.putString("id", id);
        bundle.putString("nameUa", nameUa);
        bundle.putString("nameEn", nameEn);
        // district must be non-null; its Bundle is nested under the "district" key, and the Bundle
        // constructor reads it back.
        bundle.putBundle("district", this.district.toBundle());

        return bundle;
    }

    City(Bundle bundle) {

        this.id = bundle.getString("id");
        this.nameUa = bundle.getString("nameUa");
        this.nameEn = bundle.getString("nameEn");

        // The nested district Bundle goes straight to the District constructor with no null check.
        this.district = new District(bundle.getBundle("district"));
    }

    /**
     * Возвращает null в случае, когда curl_object = null;
     */
    static public Bundle toBundle(City curl_object) {
        if (curl_object == null) {
            return null;
        }
        else {
            return curl_object.toBundle();
        }
    }

    /**
     * Возвращает null в случае, когда bundle = null;
     */
    static public City fromBundle(Bundle bundle) {
        if  (bundle == null) {
            return null;
        }
        else {
            return new City(bundle);
        }
    }

    /**
     * Scans the ddlCity entries in the JSON object's iteration order and returns the key of the
     * first value equal to nameUa; no match ends in NotFound. The region and district ids sent are
     * the arguments, not taken from this city's own district.
     */
    public String getDdl(Context ctx, String region_id, String district_id) throws JSONException, IOException, HttpException, NotFound {

        JSONObject jsonData = new JSONObject();
        JSONObject theRegion = new JSONObject();

        theRegion.put("selected", region_id);
        jsonData.put("ddlRegion", theRegion);

        JSONObject theDistrict = new JSONObject();
        theDistrict.put("selected", district_id);
        jsonData.put("ddlDistrict", theDistrict);

        //Getting the list of all the city values for the selected region and district
        JSONObject ddlCity = Streams.getJsonObject("https://services.valretor.com/courier/kd_api.ashx", ctx, Streams.MODE_NO_CACHE, "POST", jsonData.toString().getBytes(), new String[]{"Content-Type", "application/json", "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")})
                .getJSONObject("ddlCity");

        // getJSONObject throws JSONException when the reply has no ddlCity object.
        Iterator<?> keys = ddlCity.keys();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            String val = ddlCity.getString(key);

            if (this.nameUa.equals(val)) {
                return key;
            }
        }
        throw new NotFound();
    }

    public City(String id, String nameUa, String nameEn, District district) {
        this.id = id; this.nameUa = nameUa; this.nameEn = nameEn; this.district = district;
    }

    //получение массива объектов City для городов, имена которых начинаются с введенной строки в поиске
    public static City[] getCitiesStartingWith(Context ctx, Region parentRegion, District parentDistrict, String startString) throws IOException, JSONException, HttpException, UnknownHostException {
        // Null or one-character input returns an empty array without a network call; "К" gives
        // none, while "Ки" triggers a request.
        if (startString == null) return new City[0];
        if (startString.length() < 2) return new City[0];

        // Only the prefix is URL-encoded; region and district ids are appended as they are, and
        // only when a parent is given.
        String url = "https://www.valretor.ua/address-classifier-ws/get_city_by_region_id_and_district_id_and_city_ua?city_ua=" + URLEncoder.encode(startString);
        if (parentRegion != null) {
            url += "&region_id=" + parentRegion.id;
        }
        if (parentDistrict != null) {
            url += "&district_id=" + parentDistrict.id;
        }

        JSONArray entries = Streams.getJsonObject(url, ctx, Streams.MODE_NO_CACHE, "GET", null, new String[] {"Accept", "application/json", "Authorization", Simplicity.coolLocDoc("10;OK;KDR75S;YTVo9Zl6Y15;dEnGwrtb0x;12;Rs1HmAPGZNI7WhF0r49VYDQ04ABfgQHT5mH1Box0bQgo29zKrrQZ2Y0Dwh+UELBv")})
                .getJSONObject("Entries").optJSONArray("Entry");
        if (entries != null) {
            City[] cities = new City[entries.length()];
            for (int i = 0; i < entries.length(); i++) {
                JSONObject cityDATA = entries.getJSONObject(i);
                // Each row carries city, district and region fields side by side, and they are
                // rebuilt here into the nested City, District, Region chain.
                cities[i] = new City(cityDATA.getString("CITY_ID"), cityDATA.getString("CITY_UA"),
                        cityDATA.getString("CITY_EN"),
                        new District(cityDATA.getString("DISTRICT_ID"), cityDATA.getString("DISTRICT_UA"), cityDATA.getString("DISTRICT_EN"), new Region(cityDATA.getString("REGION_ID"), cityDATA.getString("REGION_UA"), cityDATA.getString("REGION_EN"))));
            }
            return cities;
        }
        else {
            return new City[0];
        }
    }

    public static City getCityByName(Context ctx, Region parentRegion, District parentDistrict, String name) throws IOException, JSONException, HttpException, NotFound {

        String url = "https://www.valretor.ua/address-classifier-ws/get_city_by_region_id_and_district_id_and_city_ua?";
        if (parentRegion != null) {
            url += "&region_id=" + parentRegion.id;
        }
        if (parentDistrict != null) {
            url += "&district_id=" + parentDistrict.id;
        }

        // Латинское название ищется по city_en, иначе по city_ua
        if (!TextUtils.isEmpty(name) && (name.substring(0, 1)).matches("^[a-zA-Z0-9.]+$")) {
            url += "&city_en=" + URLEncoder.encode(name);
        }
        else {
            url += "&city_ua=" + URLEncoder.encode(name);
        }

        JSONObject jsonObject = Streams.getJsonObject(url, ctx, Streams.MODE_NO_CACHE, "GET", null, new String[]{"Accept", "application/json", "Authorization", Simplicity.coolLocDoc("10;OK;KDR75S;YTVo9Zl6Y15;dEnGwrtb0x;12;Rs1HmAPGZNI7WhF0r49VYDQ04ABfgQHT5mH1Box0bQgo29zKrrQZ2Y0Dwh+UELBv")});
        JSONArray entries = jsonObject.getJSONObject("Entries").optJSONArray("Entry");

        if (entries != null) {
            // Only the first entry is used, even when several cities match.
            JSONObject cityDATA = entries.getJSONObject(0);
            return new City(cityDATA.getString("CITY_ID"), cityDATA.getString("CITY_UA"), cityDATA.getString("CITY_EN"),
                    new District(cityDATA.getString("DISTRICT_ID"), cityDATA.getString("DISTRICT_UA"), cityDATA.getString("DISTRICT_EN"), new Region(cityDATA.getString("REGION_ID"), cityDATA.getString("REGION_UA"), cityDATA.getString("REGION_EN"))));
        }
        else {
            throw new NotFound();
        }
    }

}
