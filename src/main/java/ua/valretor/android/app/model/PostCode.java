/*
 * Looks up Ukrainian post codes and addresses through an address-classifier web service. Each
 * request is an uncached GET with a JSON Accept header and an Authorization value computed by
 * Simplicity.coolLocDoc. A street and house number lead to post codes, with a nearest-number
 * fallback. A post code leads to Address objects that group house numbers by street. Typed text
 * leads to at most eight PostCodeWithCity suggestions, and for a city name each matching city
 * costs further lookups through Street.getStreets and findAnyPostCodeByAddress. Every response
 * carries its rows under Entries.Entry, and a missing Entry array is treated as no rows.
 */
package ua.valretor.android.app.model;

import android.content.Context;
import android.util.Streams;

import java.io.IOException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import throwables.Ambiguous;
import throwables.HttpException;
import throwables.NotFound;

import ua.valretor.android.app.util.Simplicity;

public class PostCode {
    /**
     * Sends the lowercased house number to the service and returns the distinct POSTCODE values of
     * the returned entries; an absent Entry array gives an empty array.
     */
    private static String[] findPostCodesByAddress(Context context, Street street, String houseNumber) throws JSONException, IOException, HttpException {
        houseNumber = houseNumber.toLowerCase();
        JSONArray entries = Streams.getJsonObject("https://www.valretor.ua/address-classifier-ws/get_addr_house_by_street_id?street_id=" + street.id + "&housenumber=" + URLEncoder.encode(houseNumber), context, Streams.MODE_NO_CACHE, "GET", null, new String[] {"Accept", "application/json", "Authorization", Simplicity.coolLocDoc("10;OK;KDR75S;YTVo9Zl6Y15;dEnGwrtb0x;12;Rs1HmAPGZNI7WhF0r49VYDQ04ABfgQHT5mH1Box0bQgo29zKrrQZ2Y0Dwh+UELBv")}).getJSONObject("Entries").optJSONArray("Entry");
        if (entries == null) {
            return new String[] {};
        }
        String[] postCodes = new String[entries.length()];
        for (int i = 0; i < postCodes.length; ++i) {
            JSONObject entryJson = entries.getJSONObject(i);
            postCodes[i] = entryJson.getString("POSTCODE");
        }
        // The HashSet drops duplicates, so two entries that both carry 01001 yield one element;
        // the result is in set order, not response order.
        return new HashSet<String>(Arrays.asList(postCodes)).toArray(new String[0]);
    }

    /**
     * The request leaves housenumber empty, so the service returns every house on the street and
     * matching against HOUSENUMBER_UA is done here, ignoring case.
     */
    private static String[] findPostCodesByAddressNew(Context context, Street street, String houseNumber) throws JSONException, IOException, HttpException {
        houseNumber = houseNumber.toLowerCase();
        JSONObject object = Streams.getJsonObject("https://www.valretor.ua/address-classifier-ws/get_addr_house_by_street_id?street_id=" + street.id + "&housenumber=", context, Streams.MODE_NO_CACHE, "GET", null, new String[] {"Accept", "application/json", "Authorization", Simplicity.coolLocDoc("10;OK;KDR75S;YTVo9Zl6Y15;dEnGwrtb0x;12;Rs1HmAPGZNI7WhF0r49VYDQ04ABfgQHT5mH1Box0bQgo29zKrrQZ2Y0Dwh+UELBv")});
        ArrayList<String> arrayList = new ArrayList<>();
        JSONArray entries = object.getJSONObject("Entries").optJSONArray("Entry");
        if (entries == null) {
            return new String[] {};
        }
        String[] postCodes = new String[entries.length()];

        // Collects the post codes of exact house-number matches, while every entry's lowercased
        // number also goes into arrayList for the fallback below.
        Set<String> set = new HashSet<>();
        for (int i = 0; i < postCodes.length; ++i) {
            JSONObject entryJson = entries.getJSONObject(i);
            String entryHouseNumber = entryJson.getString("HOUSENUMBER_UA").toLowerCase();
            if (houseNumber.equals(entryHouseNumber)) {
                set.add(entryJson.getString("POSTCODE"));
            }
            arrayList.add(entryHouseNumber);
        }

        // Fallback used only when nothing matched exactly. Digits alone are compared: asking for
        // 15 on a street listing 12, 14а and 20 picks 14, and every entry whose digits are 14,
        // such as 14 and 14а, contributes its post code. Any exception here, such as a number with
        // no digits or a street with no entries, is printed and the set is returned as it stands,
        // which is empty.
        try {
            if (set.toArray(new String[0]).length == 0) {
                String closestNumber = String.valueOf(findClosestNumber(arrayList, houseNumber));
                for (int i = 0; i < postCodes.length; ++i) {
                    JSONObject entryJson = entries.getJSONObject(i);
                    String entryNumber = entryJson.getString("HOUSENUMBER_UA").toLowerCase();
                    entryNumber = entryNumber.replaceAll("[^0-9]", "");
                    if (closestNumber.equals(entryNumber)) {
                        set.add(entryJson.getString("POSTCODE"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return set.toArray(new String[0]);
    }

    /**
     * Strips every non-digit before parsing, so 14а/2 becomes 142. Ties keep the earlier entry
     * because only a strictly smaller difference replaces closest. Throws NumberFormatException
     * when a string has no digits or too many for an int, and IndexOutOfBoundsException when
     * numbers is empty.
     */
    private static int findClosestNumber(ArrayList<String> numbers, String target) {
        int closest = Integer.parseInt(numbers.get(0).replaceAll("[^0-9]", ""));
        int targetNum = Integer.parseInt(target.replaceAll("[^0-9]", ""));
        int minDifference = Math.abs(closest - targetNum);
        for (int i = 1; i < numbers.size(); i++) {
            int current = Integer.parseInt(numbers.get(i).replaceAll("[^0-9]", ""));
            int difference = Math.abs(current - targetNum);
            if (difference < minDifference) {
                closest = current;
                minDifference = difference;
            }
        }
        return closest;
    }

    /**
     * Succeeds only when the lookup yields exactly one distinct post code; zero raises NotFound
     * and two or more raise Ambiguous.
     */
    public static String findUniquePostCodeByAddress(Context context, Street street, String houseNumber) throws NotFound, Ambiguous, JSONException, IOException, HttpException {
        String[] postCodes = findPostCodesByAddressNew(context, street, houseNumber);
        if (postCodes.length == 0) {
            throw new NotFound();
        } else if (postCodes.length > 1) {
            throw new Ambiguous();
        } else {
            return postCodes[0];
        }
    }

    /**
     * Returns the first distinct post code in set order, which need not be the first one the
     * service sent. getPostCodesWithCity calls it with an empty house number to get a post code
     * for a city's first street.
     */
    private static String findAnyPostCodeByAddress(Context context, Street street, String houseNumber) throws NotFound, JSONException, IOException, HttpException {
        String[] postCodes = findPostCodesByAddress(context, street, houseNumber);
        if (postCodes.length == 0) {
            throw new NotFound();
        } else {
            return postCodes[0];
        }
    }

    /**
     * Queries post offices by post code and folds the rows into one Address per street. The
     * house-number text joins that street's HOUSENUMBER values with ", " in response order, so
     * rows 1, 3 and 5 on one street give "1, 3, 5".
     */
    public static Address[] findAddressesByPostCode(Context context, String postCode) throws IOException, JSONException, HttpException {
        JSONArray entries = Streams.getJsonObject("https://www.valretor.ua/address-classifier-ws/get_postoffices_by_postindex?pc=" + postCode, context, Streams.MODE_NO_CACHE, "GET", null, new String[] {"Accept", "application/json", "Authorization", Simplicity.coolLocDoc("10;OK;KDR75S;YTVo9Zl6Y15;dEnGwrtb0x;12;Rs1HmAPGZNI7WhF0r49VYDQ04ABfgQHT5mH1Box0bQgo29zKrrQZ2Y0Dwh+UELBv")}).getJSONObject("Entries").optJSONArray("Entry");
        if (entries == null) {
            return new Address[] {};
        }
        // Rows count as one street only when Street's equals and hashCode treat their Street
        // objects as equal.
        Map<Street, StringBuilder> streetToHouseNumbers = new HashMap<>();
        for (int i = 0; i < entries.length(); ++i) {
            JSONObject entryJson = entries.getJSONObject(i);
            Region region = new Region(entryJson.getString("POREGION_ID"), entryJson.getString("REGION_UA"), entryJson.getString("REGION_EN"));
            District district = new District(entryJson.getString("PODISTRICT_ID"), entryJson.getString("DISTRICT_UA"), entryJson.getString("DISTRICT_EN"), region);
            City city = new City(entryJson.getString("PDCITY_ID"), entryJson.getString("CITY_UA"), entryJson.getString("CITY_EN"), district);
            // Each street name joins the name and its street type with a space, in both Ukrainian
            // and English.
            Street street = new Street(entryJson.getString("POSTREET_ID"), entryJson.getString("STREET_UA") + " " + entryJson.getString("STREETTYPE_UA"), entryJson.getString("STREET_EN") + " " + entryJson.getString("STREETTYPE_EN"), city, entryJson.getString("TYPE_SHORT"));
            StringBuilder sb = streetToHouseNumbers.get(street);
            if (sb == null) {
                sb = new StringBuilder();
                streetToHouseNumbers.put(street, sb);
            } else {
                sb.append(", ");
            }
            sb.append(entryJson.getString("HOUSENUMBER"));
        }
        // Streets come out in HashMap order, not in response order.
        java.util.Map.Entry<Street, StringBuilder>[] entrySet = new ArrayList<>(streetToHouseNumbers.entrySet()).toArray(new java.util.Map.Entry[] {});
        Address[] addresses = new Address[entrySet.length];
        for (int i = 0; i < addresses.length; ++i) {
            // Each Address gets the queried post code, the street and the joined house numbers;
            // the remaining arguments are null or empty here.
            addresses[i] = new Address(null, postCode, entrySet[i].getKey(), entrySet[i].getValue().toString(), "", null, null);
        }
        return addresses;
    }

    /**
     * Works like findAddressesByPostCode but uses another endpoint, called twice (once in
     * Ukrainian, once in English), and pairs the rows by index. A missing array in either response
     * gives an empty result.
     */
    public static Address[] oldFindAddressesByPostCode(Context context, String postCode) throws IOException, JSONException, HttpException {
        JSONArray entriesUa = Streams.getJsonObject("https://www.valretor.ua/address-classifier-ws/get_address_by_postcode?postcode=" + postCode + "&lang=UA", context, Streams.MODE_NO_CACHE, "GET", null, new String[] {"Accept", "application/json", "Authorization", Simplicity.coolLocDoc("10;OK;KDR75S;YTVo9Zl6Y15;dEnGwrtb0x;12;Rs1HmAPGZNI7WhF0r49VYDQ04ABfgQHT5mH1Box0bQgo29zKrrQZ2Y0Dwh+UELBv")}).getJSONObject("Entries").optJSONArray("Entry");
        JSONArray entriesEn = Streams.getJsonObject("https://www.valretor.ua/address-classifier-ws/get_address_by_postcode?postcode=" + postCode + "&lang=EN", context, Streams.MODE_NO_CACHE, "GET", null, new String[] {"Accept", "application/json", "Authorization", Simplicity.coolLocDoc("10;OK;KDR75S;YTVo9Zl6Y15;dEnGwrtb0x;12;Rs1HmAPGZNI7WhF0r49VYDQ04ABfgQHT5mH1Box0bQgo29zKrrQZ2Y0Dwh+UELBv")}).getJSONObject("Entries").optJSONArray("Entry");
        if (entriesUa == null || entriesEn == null) {
            return new Address[] {};
        }
        Map<Street, StringBuilder> streetToHouseNumbers = new HashMap<>();
        for (int i = 0; i < entriesUa.length(); ++i) {
            JSONObject entryJsonUa = entriesUa.getJSONObject(i);
            // When the English response has fewer rows, the Ukrainian row stands in, so the
            // English names fall back to the Ukrainian text.
            JSONObject entryJsonEn = entriesEn.length() > i ? entriesEn.getJSONObject(i) : entryJsonUa;
            Region region = new Region(entryJsonUa.getString("REGION_ID"), entryJsonUa.getString("REGION_NAME"), entryJsonEn.getString("REGION_NAME"));
            District district = new District(entryJsonUa.getString("DISTRICT_ID"), entryJsonUa.getString("DISTRICT_NAME"), entryJsonEn.getString("DISTRICT_NAME"), region);
            City city = new City(entryJsonUa.getString("CITY_ID"), entryJsonUa.getString("CITY_NAME"), entryJsonEn.getString("CITY_NAME"), district);
            // TYPE_SHORT may be absent in this response and then defaults to an empty string.
            Street street = new Street(entryJsonUa.getString("STREET_ID"), entryJsonUa.getString("STREET_NAME") + " " + entryJsonUa.getString("STREETTYPE_NAME"), entryJsonEn.getString("STREET_NAME") + " " + entryJsonEn.getString("STREETTYPE_NAME"), city, entryJsonEn.has("TYPE_SHORT") ? entryJsonEn.getString("TYPE_SHORT") : "");
            StringBuilder sb = streetToHouseNumbers.get(street);
            if (sb == null) {
                sb = new StringBuilder();
                streetToHouseNumbers.put(street, sb);
            } else {
                sb.append(", ");
            }
            sb.append(entryJsonUa.getString("HOUSENUMBER"));
        }
        java.util.Map.Entry<Street, StringBuilder>[] entrySet = new ArrayList<>(streetToHouseNumbers.entrySet()).toArray(new java.util.Map.Entry[] {});
        Address[] addresses = new Address[entrySet.length];
        for (int i = 0; i < addresses.length; ++i) {
            addresses[i] = new Address(null, postCode, entrySet[i].getKey(), entrySet[i].getValue().toString(), "", null, null);
        }
        return addresses;
    }

    /**
     * Returns an empty list for empty input or for any character other than a letter, digit, '-'
     * or '/'. A leading digit selects the post-code branch; otherwise the text is taken as a city
     * name. Each branch uses at most eight response rows.
     */
    public static List<PostCodeWithCity> getPostCodesWithCity(Context context, String postCodePatternOrCityName) throws JSONException, IOException, UnknownHostException, HttpException, NotFound, Ambiguous {
        if (postCodePatternOrCityName.isEmpty()) {
            return new ArrayList<>();
        }
        {
            for (int i = 0; i < postCodePatternOrCityName.length(); ++i) {
                char c = postCodePatternOrCityName.charAt(i);
                if (!(java.lang.Character.isLetter(c) || java.lang.Character.isDigit(c) || c == '-' || c == '/')) {
                    return new ArrayList<>();
                }
            }
        }
        boolean isPostCode = java.lang.Character.isDigit(postCodePatternOrCityName.charAt(0));
        List<PostCodeWithCity> postCodeWithCities = new ArrayList<>();
        if (isPostCode) {
            // Only five-character text is looked up, so a partial code such as 0100 gives an empty
            // list without a request. In this branch a response without rows throws IOException,
            // while the city branch throws NotFound.
            if (postCodePatternOrCityName.length() != 5) {
                return new ArrayList<>();
            }
            JSONArray entries = Streams.getJsonObject("https://www.valretor.ua/address-classifier-ws/get_postoffices_by_postindex?pi=" + URLEncoder.encode(postCodePatternOrCityName), context, Streams.MODE_NO_CACHE, "GET", null, new String[] {"Accept", "application/json", "Authorization", Simplicity.coolLocDoc("10;OK;KDR75S;YTVo9Zl6Y15;dEnGwrtb0x;12;Rs1HmAPGZNI7WhF0r49VYDQ04ABfgQHT5mH1Box0bQgo29zKrrQZ2Y0Dwh+UELBv")}).getJSONObject("Entries").optJSONArray("Entry");
            if (entries == null) {
                throw new IOException();
            }
            for (int i = 0; i < entries.length() && i < 8; ++i) {
                JSONObject entryJson = entries.getJSONObject(i);
                Region region = new Region(entryJson.getString("PDREGION_ID"), entryJson.getString("REGION_UA"), entryJson.getString("REGION_EN"));
                District district = new District(entryJson.getString("PDDISTRICT_ID"), entryJson.getString("DISTRICT_UA"), entryJson.getString("DISTRICT_EN"), region);
                City city = new City(entryJson.getString("POCITY_ID"), entryJson.getString("PDCITY_UA"), entryJson.getString("PDCITY_EN"), district);
                // The typed code itself is stored as the post code with toShowPostCode true, so
                // toString shows it before the city.
                postCodeWithCities.add(new PostCodeWithCity(postCodePatternOrCityName, city, isPostCode));
            }
        } else {
            // City names shorter than two characters are not searched.
            if (postCodePatternOrCityName.length() < 2) {
                return new ArrayList<>();
            }
            JSONArray entries = Streams.getJsonObject("https://www.valretor.ua/address-classifier-ws/get_city_by_region_id_and_district_id_and_city_ua?district_id=&region_id=&city_ua=" + URLEncoder.encode(postCodePatternOrCityName), context, Streams.MODE_NO_CACHE, "GET", null, new String[] {"Accept", "application/json", "Authorization", Simplicity.coolLocDoc("10;OK;KDR75S;YTVo9Zl6Y15;dEnGwrtb0x;12;Rs1HmAPGZNI7WhF0r49VYDQ04ABfgQHT5mH1Box0bQgo29zKrrQZ2Y0Dwh+UELBv")}).getJSONObject("Entries").optJSONArray("Entry");
            if (entries == null) {
                throw new NotFound();
            }
            for (int i = 0; i < entries.length() && i < 8; ++i) {
                JSONObject entryJson = entries.getJSONObject(i);
                City city = new City(entryJson.getString("CITY_ID"), entryJson.getString("CITY_UA"), entryJson.getString("CITY_EN"), new District(entryJson.getString("DISTRICT_ID"), entryJson.getString("DISTRICT_UA"), entryJson.getString("DISTRICT_EN"), new Region(entryJson.getString("REGION_ID"), entryJson.getString("REGION_UA"), entryJson.getString("REGION_EN"))));
                // Each city row adds a street lookup and then a post-code request for its first
                // street. Cities with no streets, or with no post code for that street, are
                // skipped, so fewer than eight results may come back.
                Street[] streets = Street.getStreets(context, city.district.region, city.district, city, "");
                if (streets.length == 0) {
                    continue;
                }
                String postCode;
                try {
                    postCode = findAnyPostCodeByAddress(context, streets[0], "");
                } catch (NotFound notFound) {
                    continue;
                }
                // isPostCode is false in this branch, so toString leaves out the post code even
                // though it is stored.
                postCodeWithCities.add(new PostCodeWithCity(postCode, city, isPostCode));
            }
        }
        return postCodeWithCities;
    }
}
