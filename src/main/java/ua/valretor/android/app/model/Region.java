/*
 * Describes an administrative region by id with Ukrainian and English names, and fetches region
 * data from remote JSON services through Streams. getRegions loads the full list, and
 * getRegionByName resolves a name typed in either language to a Region with its id. getDdl maps an
 * existing Region to a code from a second service by matching its Ukrainian name. Regions also
 * travel through Bundles via null-tolerant static helpers, and two Regions count as equal when
 * their ids match.
 */
package ua.valretor.android.app.model;

import android.content.Context;
import android.os.Bundle;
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

public class Region {

    public final String id;
    public final String nameUa;
    public final String nameEn;

    public Region(String id, String nameUa, String nameEn) {
        this.id = id;
        this.nameUa = nameUa;
        this.nameEn = nameEn;
    }

    /**
     * Equality rests on id alone, so two Regions with the same id but different names are equal,
     * which keeps it consistent with hashCode; a non-Region argument is rejected by catching the
     * failed cast.
     */
    @Override public boolean equals(Object o) {
        try {
            if (o == null)
                return false;
            if (!((Region) o).id.equals(this.id))
                return false;
            return true;
        } catch (ClassCastException e) {
            return false;
        }
    }

    @Override public int hashCode() {
        return id.hashCode();
    }

    Bundle toBundle() {
        Bundle args = new Bundle();
        args.putString("nameUa", nameUa);
        args.putString("nameEn", nameEn);
        args.putString("id", id);
        return args;
    }

    Region(Bundle args) {
        this.id = args.getString("id");
        this.nameUa = args.getString("nameUa");
        this.nameEn = args.getString("nameEn");
    }

    /**
     * A null Bundle yields null rather than a Region, and the static toBundle below does the same
     * in reverse, so an absent region round-trips as null.
     */
    public static Region fromBundle(Bundle args) {
        return args == null ? null : new Region(args);
    }

    public static Bundle toBundle(Region region) {
        return region == null ? null : region.toBundle();
    }

    /**
     * Returns an empty string when there is no Ukrainian name, so string concatenation never shows
     * "null".
     */
    @Override public String toString() {
        return nameUa == null ? "" : nameUa;
    }

    /**
     * Posts an empty JSON object and reads the "ddlRegion" object, whose keys are codes and whose
     * values are region names. The first key whose name equals nameUa exactly, with case counting,
     * is returned; otherwise NotFound is thrown.
     */
    public String getDdl(Context context) throws JSONException, IOException, HttpException, NotFound {
        JSONObject jsonObject = Streams.getJsonObject("https://services.post.example/courier/kd_api.ashx", context, Streams.MODE_NO_CACHE, "POST", new JSONObject().toString().getBytes(),
            new String[] {
                "Content-Type", "application/json",
                "Authorization",
                Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")
                }).getJSONObject("ddlRegion");
        Iterator<String> it = jsonObject.keys();
        String code, name;
        while (it.hasNext()) {
            code = it.next();
            name = jsonObject.getString(code);
            if (nameUa.equals(name))
                return code;
        }
        throw new NotFound();
    }

    private static Region[] regions;

    /**
     * Reads Entries.Entry, and each element's REGION_ID, REGION_UA and REGION_EN become one
     * Region. The array is kept in the static regions field and returned. When Entry is absent, an
     * empty array is returned and the field keeps its earlier value.
     */
    public static Region[] getRegions(Context context) throws JSONException, IOException, HttpException, UnknownHostException {
        JSONObject jsonObject = Streams.getJsonObject("https://www.post.example/address-classifier/get_regions_by_region_ua?region_name=", context, Streams.MODE_NO_CACHE, "GET", null, new String[] {"Accept", "application/json"}),
            entries = jsonObject.getJSONObject("Entries");
        JSONArray entry = entries.optJSONArray("Entry");
        if (entry != null) {
            regions = new Region[entry.length()];
            for (int i = 0; i < entry.length(); i++) {
                jsonObject = entry.getJSONObject(i);
                regions[i] = new Region(
                    jsonObject.getString("REGION_ID"),
                    jsonObject.getString("REGION_UA"),
                    jsonObject.getString("REGION_EN")
                );
            }
            return regions;
        } else
            return new Region[0];
    }

    /**
     * @param regionName could be in Ukrainian or English.
     * @return correct Region instance with ID.
     */
    public static Region getRegionByName(Context context, String regionName) throws JSONException, IOException, HttpException, UnknownHostException, NotFound {
        // The English-name query parameter is used when isEnRegion accepts the first character,
        // otherwise the Ukrainian one; the name is URL-encoded either way.
        JSONObject jsonObject = Streams.getJsonObject(
            (isEnRegion(regionName) ? "https://www.post.example/address-classifier-ws/get_regions_by_region_ua?region_name_en=" + URLEncoder.encode(regionName) : "https://www.post.example/address-classifier-ws/get_regions_by_region_ua?region_name=" + URLEncoder.encode(regionName)),
            context, Streams.MODE_NO_CACHE, "GET", null,
            new String[] {
                "Accept", "application/json",
                "Authorization",
                Simplicity.coolLocDoc("10;OK;KDR75S;YTVo9Zl6Y15;dEnGwrtb0x;12;Rs1HmAPGZNI7WhF0r49VYDQ04ABfgQHT5mH1Box0bQgo29zKrrQZ2Y0Dwh+UELBv")}
        );
        JSONObject entries = jsonObject.getJSONObject("Entries");
        JSONArray entry = entries.optJSONArray("Entry");
        if (entry != null) {
            for (int i = 0; i < entry.length(); i++) {
                jsonObject = entry.getJSONObject(i);
                String regionNameUa = jsonObject.getString("REGION_UA");
                String regionNameEn = jsonObject.getString("REGION_EN");
                // Matching ignores case and accepts either language, so "kyiv" matches an entry
                // whose REGION_EN is "Kyiv"; the first match wins.
                if (regionNameUa.toLowerCase().equals(regionName.toLowerCase()) || regionNameEn.toLowerCase().equals(regionName.toLowerCase())) {
                    return new Region(jsonObject.getString("REGION_ID"), regionNameUa, jsonObject.getString("REGION_EN"));
                }
            }
        }
        throw new NotFound("regionName: " + regionName);
    }

    /**
     * Looks only at the first character: an ASCII letter, digit or dot counts as English. So
     * "Lviv" gives true, and a name starting with a Cyrillic letter gives false. An empty string
     * throws from substring.
     */
    private static boolean isEnRegion(String region) {
        final char first = region.substring(0, 1).charAt(0);
        return String.valueOf(first).matches("^[a-zA-Z0-9.]+$");
    }

}
