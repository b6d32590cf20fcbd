/*
 * Represents a street of a city and looks streets up by typed text. Streets pass between
 * components as Bundles through toBundle and the Bundle constructor, with the city nested as its
 * own Bundle, and two streets are equal when their ids are equal. getStreets sends a GET query
 * with the region, district and city ids plus the text, then filters the returned entries locally
 * by the same text.
 */
package ua.valretor.android.app.model;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Streams;

import java.io.IOException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import throwables.HttpException;

import ua.valretor.android.app.util.Simplicity;

public class Street {
    /** Уникальный идентификатор */
    public final String id;
    public final String nameUa;
    public final String nameEn;
    public final City city;
    public final String typeShort;

    @Override
    public String toString() {
        return nameUa == null ? "" : nameUa;
    }

    /**
     * Сравнение по полю {@link #id}
     */
    @Override
    public boolean equals(Object o) {
        // Equality ignores the names and the city, so two streets with the same id but different
        // spelling count as one. hashCode uses the same field to stay consistent.
        try {
            return o != null && getClass() == o.getClass() &&
                    ((Street) o).id.equals(id);
        } catch (ClassCastException e) {
            return false;
        }
    }

    /**
     * Хеш-код на базе поля {@link #id}
     */
    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public Bundle toBundle() {
        final Bundle b = new Bundle();
        b.putString("id", id);
        b.putString("nameUa", nameUa);
        b.putString("nameEn", nameEn);
        b.putBundle("city", city.toBundle());
        // typeShort is left out when it is null. The Bundle constructor then reads it back as
        // null, so the round trip keeps it.
        if (typeShort != null) b.putString("typeShort", typeShort);
        return b;
    }

    /**
     * Unlike the other constructor, this one does not check the names or the city for null.
     */
    public Street(Bundle b) {
        id = b.getString("id");
        nameUa = b.getString("nameUa");
        nameEn = b.getString("nameEn");
        city = City.fromBundle(b.getBundle("city"));
        typeShort = b.getString("typeShort");
    }

    public static Bundle toBundle(Street u) {
        return u == null ? null : u.toBundle();
    }

    public static Street fromBundle(Bundle b) {
        return b == null ? null : new Street(b);
    }

    public Street(String id, String nameUa, String nameEn, City city, String typeShort) {
        if (nameUa == null) throw new AssertionError();
        if (nameEn == null) throw new AssertionError();
        if (city == null) throw new AssertionError();
        this.id = id;
        this.nameUa = nameUa;
        this.nameEn = nameEn;
        this.city = city;
        this.typeShort = typeShort;
    }

    /**
     * Синхронный вызов
     */
    public static Street[] getStreets(Context context,
                                      Region region, District district, City city, String needle) throws
            IOException, JSONException, HttpException, UnknownHostException {

        // Without a city, region and district the query cannot be built, so an empty array is
        // returned without a network call.
        if (city == null && needle.length() < 2)
            return new Street[0];
        if (city == null)
            return new Street[0];
        if (region == null)
            return new Street[0];
        if (district == null)
            return new Street[0];

        String url = "https://www.valretor.ua/address-classifier-ws/get_street_by_region_id_and_district_id_and_city_id_and_street_ua?" +
                "region_id=" + region.id + "&district_id=" + district.id + "&city_id=" + city.id;

        // A needle starting with a Latin letter, digit or dot searches the English name; anything
        // else searches the Ukrainian one. For example, "Sh" is sent as street_en and "Ше" as
        // street_ua.
        if (!TextUtils.isEmpty(needle) && needle.substring(0, 1).matches("^[a-zA-Z0-9.]+$"))
            url += "&street_en=" + URLEncoder.encode(needle);
        else
            url += "&street_ua=" + URLEncoder.encode(needle);

        final JSONArray ja = Streams.getJsonObject(url, context, Streams.MODE_NO_CACHE, "GET", null,
                new String[]{"Accept", "application/json",
                "Authorization", Simplicity.coolLocDoc("10;OK;KDR75S;YTVo9Zl6Y15;dEnGwrtb0x;12;Rs1HmAPGZNI7WhF0r49VYDQ04ABfgQHT5mH1Box0bQgo29zKrrQZ2Y0Dwh+UELBv")}).getJSONObject("Entries").optJSONArray("Entry");
        // A reply without an Entry array gives an empty result.
        if (ja == null) return new Street[0];
        final List<Street> al = new ArrayList<Street>();
        for (int i = 0; i < ja.length(); i++) {
            final JSONObject jo = ja.getJSONObject(i);
            // Entries are kept by a case-insensitive match on the Ukrainian name, or on the
            // English name when the needle starts with a Latin character. An empty needle matches
            // every entry through the first test, so the substring call is never reached. The
            // stored Ukrainian name is STREET_UA followed by a space and the street type.
            if (jo.optString("STREET_UA", "").toLowerCase().contains(needle.toLowerCase()) ||
                    needle.substring(0, 1).matches("^[a-zA-Z0-9.]+$") && jo.optString("STREET_EN", "").toLowerCase().contains(needle.toLowerCase()))
                al.add(new Street(jo.getString("STREET_ID"), jo.getString("STREET_UA") + " " + jo.optString("STREETTYPE_UA", ""), jo.getString("STREET_EN"), city, null));
        }
        return al.toArray(new Street[0]);
    }
}
