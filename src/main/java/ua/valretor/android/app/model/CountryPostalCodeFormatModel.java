/*
 * Pairs a country code with a list of index strings; the list reference is stored as given, so
 * later changes to the caller's list show through getIndexes.
 */
package ua.valretor.android.app.model;

import java.util.List;

public class CountryPostalCodeFormatModel {

    private String countryCode;
    private List<String> indexes;

    public CountryPostalCodeFormatModel(String countryCode, List<String> indexes) {

        this.countryCode = countryCode;
        this.indexes = indexes;

    }

    public String getCountryCode() {
        return countryCode;
    }

    public List<String> getIndexes() {
        return indexes;
    }

    @Override
    public String toString() {
        return "CountryPostalCodeFormatModel{" +
                "countryCode='" + countryCode + '\'' +
                ", indexes=" + indexes +
                '}';
    }
}
