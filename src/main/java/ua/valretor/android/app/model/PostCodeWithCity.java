/*
 * Holds a post code together with its City as one suggestion, plus a flag that decides whether
 * toString shows the code. Instances round-trip through an Android Bundle via toBundle and the
 * Bundle constructor, and the static wrappers pass null through unchanged. getFiltered hands the
 * search to PostCode.getPostCodesWithCity. Equality and hashing use only the city.
 */
package ua.valretor.android.app.model;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONException;

import throwables.Ambiguous;
import throwables.HttpException;
import throwables.NotFound;

import util.Objects;

public class PostCodeWithCity {
    public final String postCode;
    public final City city;
    /**
     * True for results of a post-code search and false for a city-name search, as set by
     * PostCode.getPostCodesWithCity.
     */
    public final boolean toShowPostCode;

    @Override
    public String toString() {
        // Uses Ukrainian names in the form "code, city, region" when the flag is set and a post
        // code is present, and "city, region" otherwise.
        return toShowPostCode && postCode != null ? postCode + ", " + city.nameUa + ", " + city.district.region.nameUa : city.nameUa + ", " + city.district.region.nameUa;
    }

    @Override
    public boolean equals(Object object) {
        // Two instances are equal when their cities are equal, whatever their post codes; an
        // argument of another type fails the cast and yields false.
        try {
            if (object == null) {
                return false;
            }
            PostCodeWithCity other = (PostCodeWithCity) object;
            return Objects.equal(city, other.city);
        } catch (ClassCastException ignored) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // The hash is the city's, as only the city counts in equals.
        return city.hashCode();
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("postCode", postCode);
        bundle.putBundle("city", city.toBundle());
        bundle.putBoolean("toShowPostCode", toShowPostCode);
        return bundle;
    }

    /**
     * Reads the keys written by toBundle; by Bundle defaults, a missing postCode gives null and a
     * missing flag gives false.
     */
    public PostCodeWithCity(Bundle bundle) {
        postCode = bundle.getString("postCode");
        city = new City(bundle.getBundle("city"));
        toShowPostCode = bundle.getBoolean("toShowPostCode");
    }

    /**
     * Null maps to null in both directions, so an optional suggestion can be saved and restored
     * without a separate check.
     */
    public static Bundle toBundle(PostCodeWithCity postCodeWithCity) {
        return postCodeWithCity == null ? null : postCodeWithCity.toBundle();
    }

    public static PostCodeWithCity fromBundle(Bundle bundle) {
        return bundle == null ? null : new PostCodeWithCity(bundle);
    }

    public PostCodeWithCity(String postCode, City city, boolean toShowPostCode) {
        this.postCode = postCode;
        this.city = city;
        this.toShowPostCode = toShowPostCode;
    }

    public static List<PostCodeWithCity> getFiltered(Context context, String text) throws IOException, JSONException, UnknownHostException, HttpException, NotFound, Ambiguous {
        return PostCode.getPostCodesWithCity(context, text);
    }
}
