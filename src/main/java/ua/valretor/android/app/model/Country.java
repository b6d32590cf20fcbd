/*
 * Loads countries from comma-separated asset files, one "apiCode,name" row per line, and carries a
 * single country between Android components as a Bundle. getCountries picks the asset by package
 * type and returns every row in file order, while getCountryNameByApiCode scans the general list
 * and stops at the first row whose code matches. Both read line by line and close the reader
 * through closeQuietly in a finally block, and both rethrow read errors as unchecked
 * RuntimeException. Equality and hashing use only the display name.
 */
package ua.valretor.android.app.model;

import android.content.Context;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Country {

    public static final String COUNTRIES_LIST = "countries.csv";
    public static final String COUNTRIES_LIST_PRIME = "countries_prime.csv";
    public static final String COUNTRIES_LIST_EMS = "countries_ems.csv";

    /**
     * Taken from the first column of a row; this is the value sent to the API, while name is what
     * toString shows.
     */
    public final String apiCode;
    public final String name;

    public Country(String apiCode, String name) {

        this.apiCode = apiCode;
        this.name = name;
    }

    public static List<Country> getCountries(Context context, PackageType packageType) {

        BufferedReader reader = null;
        String country;
        String[] countryApiAndName;
        List<Country> countries = new ArrayList<>();

        try {
            String countriesList = getCountriesLIst(packageType);
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(countriesList)));
            while ((country = reader.readLine()) != null) {
                // Splits on every comma, so a row needs at least two fields for index 1 to exist,
                // and any text after a second comma is dropped; "UA,Ukraine" gives code "UA" and
                // name "Ukraine".
                countryApiAndName = country.split(",");
                countries.add(new Country(countryApiAndName[0], countryApiAndName[1]));
            }
        } catch (FileNotFoundException e) {
            throw new RuntimeException();
        } catch (IOException e) {
            throw new RuntimeException();
        } finally {
            closeQuietly(reader);
        }

        return countries;
    }

    private static String getCountriesLIst(PackageType packageType) {

        // PRIME and EMS each have their own list; any other type, including null, uses the general
        // list.
        if (packageType == PackageType.PRIME)
            return COUNTRIES_LIST_PRIME;
        else if (packageType == PackageType.EMS)
            return COUNTRIES_LIST_EMS;
        else
            return COUNTRIES_LIST;
    }

    /**
     * Close errors are swallowed so they cannot replace the result or the exception already
     * leaving the try block.
     */
    private static void closeQuietly(BufferedReader reader) {

        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static Country getCountryNameByApiCode(Context context, String apiCode) {

        BufferedReader reader = null;
        String country;
        String[] countryApiAndName;

        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(COUNTRIES_LIST)));

            while ((country = reader.readLine()) != null) {
                countryApiAndName = country.split(",");
                // apiCode must not be null, since equals is called on it; the first matching row
                // wins even if later rows share the code.
                if (apiCode.equals(countryApiAndName[0])) {
                    return new Country(countryApiAndName[0], countryApiAndName[1]);
                }
            }
        } catch (FileNotFoundException e) {
            throw new RuntimeException();
        } catch (IOException e) {
            throw new RuntimeException();
        } finally {
            closeQuietly(reader);
        }

        // Reached only when no row matches, so callers must handle a null result.
        return null;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;

        try {
            // Only names are compared, so two countries with different codes but the same name are
            // equal; a non-Country argument is caught as ClassCastException and gives false.
            if (!((Country) o).name.equals(name))
                return false;
        } catch (ClassCastException e) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same field equals compares, so equal countries get equal hashes.
        return name == null ? 0 : name.hashCode();
    }

    public Bundle toBundle() {

        final Bundle result = new Bundle();

        // These keys must match the ones the Bundle constructor reads.
        result.putString("name", name);
        result.putString("apiCode", apiCode);

        return result;
    }

    public Country(Bundle bundle) {

        name = bundle.getString("name");
        apiCode = bundle.getString("apiCode");
    }

    public static Bundle toBundle(Country object) {
        // Null-tolerant pair: a null country becomes a null Bundle, and a null Bundle becomes a
        // null country.
        return object == null ? null : object.toBundle();
    }

    public static Country fromBundle(Bundle bundle) {
        return bundle == null ? null : new Country(bundle);
    }
}
