/*
 * Represents one district of a region as returned by an address classifier web service, and finds
 * districts by name through it. getDistricts returns every match for a typed name,
 * getDistrictByName returns the first match or else the first district of the region, and getDdl
 * maps this district to the courier endpoint's dropdown key by its Ukrainian name. A name whose
 * first character is a Latin letter, digit or dot is searched as English, any other as Ukrainian.
 * Instances travel between components as Bundles that nest their region.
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

public class District {

    public final String id;
    public final String nameUa;
    public final String nameEn;

    public final Region region;

    public District(String id, String nameUa, String nameEn, Region region) {

        this.id = id;
        // The classifier's "Київ (місто)" is stored as "Київ"; because getDdl matches nameUa
        // exactly against the courier dropdown values, this stored form is what that lookup
        // searches for.
        if (nameUa.equals("Київ (місто)")) this.nameUa = "Київ";
        else this.nameUa = nameUa;
        this.nameEn = nameEn;

        this.region = region;
    }

    public static District[] getDistricts(Context context, Region region, String districtName) throws IOException, JSONException, HttpException, UnknownHostException {

        // An empty name returns an empty array without any network call; districtName must not be
        // null.
        if (districtName.length() < 1) return new District[]{};

        String url;
        // With a null region the query carries no region_id, so it is not limited to one region.
        if (region != null) {
            url = "https://www.valretor.ua/address-classifier-ws/" +
                    "get_districts_by_region_id_and_district_ua?region_id=" + region.id + "&";
        } else
            url = "https://www.valretor.ua/address-classifier-ws/" +
                    "get_districts_by_region_id_and_district_ua?";

        // Only the first character decides the parameter: "Lviv" is sent as district_en, "Львів"
        // as district_ua.
        if (!TextUtils.isEmpty(districtName) && districtName.substring(0, 1).matches("^[a-zA-Z0-9.]+$")) {
            url += "district_en=" + URLEncoder.encode(districtName);
        } else {
            url += "district_ua=" + URLEncoder.encode(districtName);
        }

        // Entries must be present or getJSONObject throws JSONException; Entry is read with
        // optJSONArray, so an absent or non-array Entry gives null and an empty result.
        JSONArray districtsJson = Streams.getJsonObject(url, context, Streams.MODE_NO_CACHE, "GET", null,
                new String[]{
                        "Accept", "application/json",
                        "Authorization", Simplicity.coolLocDoc("10;OK;KDR75S;YTVo9Zl6Y15;dEnGwrtb0x;12;Rs1HmAPGZNI7WhF0r49VYDQ04ABfgQHT5mH1Box0bQgo29zKrrQZ2Y0Dwh+UELBv")})
                .getJSONObject("Entries").optJSONArray("Entry");

        if (districtsJson != null) {
            // Keeps the service's order, and every district gets the region passed in, which may
            // be null.
            District[] districts = new District[districtsJson.length()];
            for (int i = 0; i < districtsJson.length(); i++) {
                JSONObject districtJson = districtsJson.getJSONObject(i);

                final String nameUa = districtJson.getString("DISTRICT_UA");

                districts[i] = new District(districtJson.getString("DISTRICT_ID"), nameUa,
                        districtJson.getString("DISTRICT_EN"), region);
            }
            return districts;
        }
        return new District[]{};
    }


    public static District getDistrictByName(Context context, Region region, String districtName) throws IOException, JSONException, HttpException, UnknownHostException, NotFound {

        // Unlike getDistricts, an empty name is an error here; region must be non-null because its
        // id is always put in the query.
        if (districtName.isEmpty()) throw new NotFound();

        String url;

        if (districtName.substring(0, 1).matches("^[a-zA-Z0-9.]+$"))
            url = "https://www.valretor.ua/address-classifier-ws/" +
                    "get_districts_by_region_id_and_district_ua?region_id=" + region.id + "&district_en=" +
                    URLEncoder.encode(districtName);
        else
            url = "https://www.valretor.ua/address-classifier-ws/" +
                    "get_districts_by_region_id_and_district_ua?region_id=" + region.id + "&district_ua=" +
                    URLEncoder.encode(districtName);

        JSONArray districtsJson = Streams.getJsonObject(url, context, Streams.MODE_NO_CACHE, "GET", null,
                new String[]{
                        "Accept", "application/json",
                        "Authorization", Simplicity.coolLocDoc("10;OK;KDR75S;YTVo9Zl6Y15;dEnGwrtb0x;12;Rs1HmAPGZNI7WhF0r49VYDQ04ABfgQHT5mH1Box0bQgo29zKrrQZ2Y0Dwh+UELBv")})
                .getJSONObject("Entries").optJSONArray("Entry");

        // When the service returns several matches, only the first is used.
        if (districtsJson != null && districtsJson.length() > 0) {
            JSONObject districtJson = districtsJson.getJSONObject(0);

            final String nameUa = districtJson.getString("DISTRICT_UA");

            return new District(districtJson.getString("DISTRICT_ID"), nameUa,
                    districtJson.getString("DISTRICT_EN"), region);
        } else {
            // With no match, the region's full district list is fetched without a name filter and
            // its first entry is returned, so the result can differ from the requested name.
            districtsJson = Streams.getJsonObject("https://www.valretor.ua/address-classifier-ws/" +
                    "get_districts_by_region_id_and_district_ua?region_id=" + region.id, context,
                    Streams.MODE_NO_CACHE, "GET", null,
                    new String[]{
                            "Accept", "application/json",
                            "Authorization", Simplicity.coolLocDoc("10;OK;KDR75S;YTVo9Zl6Y15;dEnGwrtb0x;12;Rs1HmAPGZNI7WhF0r49VYDQ04ABfgQHT5mH1Box0bQgo29zKrrQZ2Y0Dwh+UELBv"),})
                    .getJSONObject("Entries").optJSONArray("Entry");

            if (districtsJson != null) {
                JSONObject districtJson = districtsJson.getJSONObject(0);

                final String nameUa = districtJson.getString("DISTRICT_UA");

                return new District(districtJson.getString("DISTRICT_ID"), nameUa,
                        districtJson.getString("DISTRICT_EN"), region);
            }
        }

        // Reached only when even the unfiltered region query has no Entry array.
        throw new NotFound("districtName: " + districtName);
    }

    /**
     * Posts the region key and returns the key in the reply's ddlDistrict map whose value equals
     * nameUa exactly; NotFound names both the region key and the name when none matches.
     */
    public String getDdl(Context context, String regionDdl) throws JSONException, IOException, HttpException, NotFound {

        JSONObject apiRequest = new JSONObject();

        JSONObject ddlRegion = new JSONObject();
        ddlRegion.put("selected", regionDdl);
        apiRequest.put("ddlRegion", ddlRegion);

        String requestUrl = "https://services.valretor.com/courier/kd_api.ashx";

        JSONObject ddlDistrictJson = Streams.getJsonObject(requestUrl, context, Streams.MODE_NO_CACHE, "POST", apiRequest.toString().getBytes(),
                new String[]{"Content-Type", "application/json",
                        "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")})
                .getJSONObject("ddlDistrict");

        Iterator<String> ddlDistrictIterator = ddlDistrictJson.keys();
        while (ddlDistrictIterator.hasNext()) {
            String key = ddlDistrictIterator.next();
            String value = ddlDistrictJson.getString(key);

            if (nameUa.equals(value)) {
                return key;
            }
        }

        throw new NotFound("ddlRegion: " + regionDdl + ", name: " + nameUa);
    }

    @Override
    public String toString() {
        // A null name prints as an empty string.
        return nameUa == null ? "" : nameUa;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;

        try {
            // Equality uses id only, so name and region are ignored; a non-District argument gives
            // false through the caught ClassCastException.
            if (!((District) o).id.equals(id))
                return false;
        } catch (ClassCastException e) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hash uses id only, matching equals; id must be non-null.
        return id.hashCode();
    }

    Bundle toBundle() {

        final Bundle result = new Bundle();

        result.putString("id", id);
        result.putString("nameUa", nameUa);
        result.putString("nameEn", nameEn);
        // The region is nested as its own Bundle and left out when null; the Bundle constructor
        // reads it back through Region.fromBundle.
        if (region != null) result.putBundle("region", region.toBundle());

        return result;
    }

    District(Bundle bundle) {

        id = bundle.getString("id");
        nameUa = bundle.getString("nameUa");
        nameEn = bundle.getString("nameEn");
        region = Region.fromBundle(bundle.getBundle("region"));
    }

    /**
     * Null-tolerant pair: a null district becomes a null Bundle, and a null Bundle becomes a null
     * district.
     */
    public static Bundle toBundle(District object) {
        return object == null ? null : object.toBundle();
    }

    public static District fromBundle(Bundle bundle) {
        return bundle == null ? null : new District(bundle);
    }

}
