/*
 * Represents a post office and loads offices, opening hours and office details from a remote web
 * service. XML responses are parsed with SAX handlers, and JSON responses with one shared Gson
 * instance. The static finders (by map position, by city id, by postcode) each send one GET
 * request, track open elements on a name stack, and turn every closed Entry element into an
 * Office. The instance methods use an office's postCode, id and cityId to fetch hours or details,
 * and fall back to an id-based lookup filtered to the office's city when the postcode lookup gives
 * nothing usable. The static schedule helpers read OfficeOpenHours lists against the device clock,
 * and toBundle with the Bundle constructor carries an office between Android components.
 */
package ua.valretor.android.app.model;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Locations;
import android.util.Streams;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import throwables.Empty;
import throwables.HttpException;

import timber.log.Timber;

import ua.valretor.android.app.util.Simplicity;

public class Office {

    /**
     * Bundle keys shared by toBundle and the Bundle constructor; both sides must use the same key
     * for a field to survive a round trip.
     */
    private static String FIELD_ID = "id";
    private static String FIELD_NAME = "name";
    private static String FIELD_POSTCODE = "postCode";
    private static String FIELD_LOCATION = "location";
    private static String FIELD_CITY_NAME = "cityName";
    private static String FIELD_ADDRESS = "address";
    private static String FIELD_PHONE = "phone";
    private static String FIELD_TYPE = "type";
    private static String FIELD_OPEN_FROM_HOUR = "openFromHour";
    private static String FIELD_OPEN_FROM_MINUTE = "openFromMinute";
    private static String FIELD_OPEN_TO_HOUR = "openToHour";
    private static String FIELD_OPEN_TO_MINUTE = "openToMinute";
    private static String FIELD_PDCITY_ID = "pdcity_id";
    private static String FIELD_LOCK_UA = "LOCK_UA";

    /**
     * These identity fields are set by every constructor; the Bundle constructor fills them from
     * keys that may be absent, which leaves them null.
     */
    public final String id;
    public final String name;
    public final String postCode;
    public final Location location;
    public final String cityName;
    public final String address;
    public final String phone;
    public final String type;
    /**
     * Feature flags kept as the raw strings from the service. They stay null for offices from the
     * geolocation search, the 8-argument constructor or a Bundle.
     */
    public String isAutomated;
    public String isSmartBox;
    public String isDHL;
    public String isTerminal;
    public String isCash;
    public String isFlagman;
    /**
     * cityId is what getOpenHoursJson, getOpenHoursJsonToday and getOfficeInfoJson pass to
     * sortedVillageOffices to keep only rows of this office's city.
     */
    public String cityId;
    public String lockUa;

    /**
     * Used by getOfficesByCityId; lockUa is left null.
     */
    public Office(String id, String name, String postCode, Location location, String cityName, String address, String phone, String type, String isAutomated, String isSmartBox, String isDHL, String isTerminal, String isCash, String isFlagman, String cityId) {
        this.id = id;
        this.name = name;
        this.postCode = postCode;
        this.location = location;
        this.cityName = cityName;
        this.address = address;
        this.phone = phone;
        this.type = type;
        this.isAutomated = isAutomated;
        this.isSmartBox = isSmartBox;
        this.isDHL = isDHL;
        this.isTerminal = isTerminal;
        this.isCash = isCash;
        this.isFlagman = isFlagman;
        this.cityId = cityId;
    }

    /**
     * Used by getOfficesByIndex, the only parser here that reads LOCK_UA.
     */
    public Office(String id, String name, String postCode, Location location, String cityName, String address, String phone, String type, String isAutomated, String isSmartBox, String isDHL, String isTerminal, String isCash, String isFlagman, String cityId, String lockUa) {
        this.id = id;
        this.name = name;
        this.postCode = postCode;
        this.location = location;
        this.cityName = cityName;
        this.address = address;
        this.phone = phone;
        this.type = type;
        this.isAutomated = isAutomated;
        this.isSmartBox = isSmartBox;
        this.isDHL = isDHL;
        this.isTerminal = isTerminal;
        this.isCash = isCash;
        this.isFlagman = isFlagman;
        this.cityId = cityId;
        this.lockUa = lockUa;
    }
    /**
     * Restores what toBundle wrote: id, name, postCode, cityName, address, phone, location, type,
     * cityId and lockUa. The feature flags are not read, so they come back null.
     */
    public Office(Bundle data) {
        this.id = data.getString(FIELD_ID);
        this.name = data.getString(FIELD_NAME);
        this.postCode = data.getString(FIELD_POSTCODE);
        this.cityName = data.getString(FIELD_CITY_NAME);
        this.address = data.getString(FIELD_ADDRESS);
        this.phone = data.getString(FIELD_PHONE);
        this.location = data.getParcelable(FIELD_LOCATION);
        this.type = data.getString(FIELD_TYPE);
        this.cityId = data.getString(FIELD_PDCITY_ID);
        this.lockUa = data.getString(FIELD_LOCK_UA);
    }

    /**
     * Used by both geolocation searches; flags, cityId and lockUa stay null.
     */
    public Office(String id, String name, String postCode, Location location, String cityName, String address, String phone, String type) {
        this.id = id;
        this.name = name;
        this.postCode = postCode;
        this.location = location;
        this.cityName = cityName;
        this.address = address;
        this.phone = phone;
        this.type = type;
    }

    /**
     * Finds offices near a map point. The whole XML response is fetched first and then parsed in
     * one pass, and the handler appends an Office to the shared list each time an Entry closes.
     */
    public static Office[] getOffices(Context context, LatLng target) throws IOException, HttpException {
        // Up to six fractional digits with English symbols, so the separator is a dot whatever the
        // device locale. For example 50.4501234 becomes 50.450123, and 30.5 stays 30.5 because
        // trailing zeros are dropped.
        final DecimalFormat formatter = new DecimalFormat("#.######", new DecimalFormatSymbols(Locale.ENGLISH));
        final List<Office> offices = new ArrayList<>();

        // Search radius is the fixed maxdistance of 4. The Authorization header value comes from
        // Simplicity.coolLocDoc with the same argument used by every request in this class, and
        // Streams.MODE_NO_CACHE is passed as the mode.
        final String xml = Streams.getString("https://www.postal-service.example/address-classifier-ws/get_postoffices_by_geolocation" +
                "?lat=" + formatter.format(target.latitude) +
                "&long=" + formatter.format(target.longitude) +
                "&maxdistance=4", context, Streams.MODE_NO_CACHE, "GET", null, new String[]{"Authorization", Simplicity.coolLocDoc("10;OK;KDR75S;YTVo9Zl6Y15;dEnGwrtb0x;12;Rs1HmAPGZNI7WhF0r49VYDQ04ABfgQHT5mH1Box0bQgo29zKrrQZ2Y0Dwh+UELBv")});

        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler() {

                // Names of the open elements, innermost on top. characters() uses the top to
                // decide which field a text run belongs to, and endElement() checks each closing
                // tag against it.
                final Stack<String> elementsStack = new Stack<>();

                // Values for the Entry being read. They are reset when an Entry opens and again
                // after it becomes an Office, so one entry's data does not carry into the next.
                String id;
                String name;
                String postCode;
                String latitude;
                String longitude;
                String cityName;
                String address;

                void clearData() {
                    id = null;
                    name = null;
                    postCode = null;
                    latitude = null;
                    longitude = null;
                    cityName = null;
                    address = null;
                }

                String getCurrentElementName() {
                    return elementsStack.peek();
                }

                // Every start tag is pushed, including containers around entries, so the stack
                // depth mirrors the nesting; an opening Entry starts a fresh record.
                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                    elementsStack.push(localName);

                    if (localName.equals("Entry")) {
                        clearData();
                    }
                }

                // Whitespace between tags also arrives here. The top of the stack is then a
                // container such as Entry, which matches no branch, so it is ignored.
                public void characters(char[] ch, int start, int length) throws SAXException {
                    final String value = new String(ch, start, length);
                    final String elementName = getCurrentElementName();

                    if (elementName.equals("ID")) {
                        id = value;
                    } else if (elementName.equals("POSTFILIALNAME")) {
                        name = value;
                    } else if (elementName.equals("POSTINDEX")) {
                        postCode = value;
                    } else if (elementName.equals("LATITUDE")) {
                        latitude = value;
                    } else if (elementName.equals("LONGITUDE")) {
                        longitude = value;
                    } else if (elementName.equals("CITYNAME")) {
                        cityName = value;
                    } else if (elementName.equals("ADDRESS")) {
                        address = value;
                    }
                }

                // A closing tag that differs from the top of the stack raises SAXException, which
                // the caller turns into a RuntimeException. Mismatched nesting therefore aborts
                // the whole lookup rather than skipping one entry.
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    if (!localName.equals(getCurrentElementName())) {
                        throw new SAXException();
                    } else {
                        elementsStack.pop();

                        if (localName.equals("Entry")) {
                            // Coordinates are parsed here, so an Entry without LATITUDE or
                            // LONGITUDE, or with non-numeric text, throws out of the parse and no
                            // offices are returned. phone gets the fixed number string and type an
                            // empty string.
                            offices.add(new Office(
                                    id,
                                    name,
                                    postCode,
                                    Locations.createLocation(Double.parseDouble(latitude), Double.parseDouble(longitude)),
                                    cityName,
                                    address,
                                    "0 800 000-000", ""
                            ));

                            clearData();
                        }
                    }
                }
            });
        } catch (ParserConfigurationException e) {
            // Parser setup and SAX errors are rethrown unchecked, so callers only declare
            // IOException and HttpException.
            throw new RuntimeException(e);
        } catch (SAXException e) {
            throw new RuntimeException(e);
        }

        // Offices come back in document order; a response with no Entry elements gives an empty
        // array.
        return offices.toArray(new Office[offices.size()]);
    }
    /**
     * Same request and parsing as the LatLng overload, but the point comes as two boxed doubles
     * and radius replaces the fixed 4. For example radius 10 is sent as maxdistance=10.
     */
    public static Office[] getOffices(Context context, Double latitude, Double longitude, int radius) throws IOException, HttpException {
        final DecimalFormat formatter = new DecimalFormat("#.######", new DecimalFormatSymbols(Locale.ENGLISH));
        final List<Office> offices = new ArrayList<>();

        final String xml = Streams.getString("https://www.postal-service.example/address-classifier-ws/get_postoffices_by_geolocation" +
                "?lat=" + formatter.format(latitude) +
                "&long=" + formatter.format(longitude) +
                "&maxdistance=" + radius, context, Streams.MODE_NO_CACHE, "GET", null, new String[]{"Authorization", Simplicity.coolLocDoc("10;OK;KDR75S;YTVo9Zl6Y15;dEnGwrtb0x;12;Rs1HmAPGZNI7WhF0r49VYDQ04ABfgQHT5mH1Box0bQgo29zKrrQZ2Y0Dwh+UELBv")});

        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler() {

                final Stack<String> elementsStack = new Stack<>();

                String id;
                String name;
                String postCode;
                String latitude;
                String longitude;
                String cityName;
                String address;

                void clearData() {
                    id = null;
                    name = null;
                    postCode = null;
                    latitude = null;
                    longitude = null;
                    cityName = null;
                    address = null;
                }

                String getCurrentElementName() {
                    return elementsStack.peek();
                }

                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                    elementsStack.push(localName);

                    if (localName.equals("Entry")) {
                        clearData();
                    }
                }

                public void characters(char[] ch, int start, int length) throws SAXException {
                    final String value = new String(ch, start, length);
                    final String elementName = getCurrentElementName();

                    if (elementName.equals("ID")) {
                        id = value;
                    } else if (elementName.equals("POSTFILIALNAME")) {
                        name = value;
                    } else if (elementName.equals("POSTINDEX")) {
                        postCode = value;
                    } else if (elementName.equals("LATITUDE")) {
                        latitude = value;
                    } else if (elementName.equals("LONGITUDE")) {
                        longitude = value;
                    } else if (elementName.equals("CITYNAME")) {
                        cityName = value;
                    } else if (elementName.equals("ADDRESS")) {
                        address = value;
                    }
                }

                // Identical to the LatLng overload: a mismatched closing tag aborts the parse, and
                // each closed Entry yields an Office with parsed coordinates, the fixed phone
                // string and an empty type.
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    if (!localName.equals(getCurrentElementName())) {
                        throw new SAXException();
                    } else {
                        elementsStack.pop();

                        if (localName.equals("Entry")) {
                            offices.add(new Office(
                                    id,
                                    name,
                                    postCode,
                                    Locations.createLocation(Double.parseDouble(latitude), Double.parseDouble(longitude)),
                                    cityName,
                                    address,
                                    "0 800 000-000", ""
                            ));

                            clearData();
                        }
                    }
                }
            });
        } catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        } catch (SAXException e) {
            throw new RuntimeException(e);
        }

        return offices.toArray(new Office[offices.size()]);
    }
    /**
     * Fetches all offices of one city by city id and parses the richer record format, which adds
     * type acronym, feature flags and PDCITY_ID. phone and type are filled as in the geolocation
     * search. lockUa stays null because this handler has no LOCK_UA branch.
     */
    public static Office[] getOfficesByCityId(Context context,String city_id) throws IOException, HttpException {
        final List<Office> offices = new ArrayList<>();

        final String xml = Streams.getString("https://www.postal-service.example/address-classifier-ws/get_postoffices_web" +
                "?city_id=" + city_id, context, Streams.MODE_NO_CACHE, "GET", null, new String[]{"Authorization", Simplicity.coolLocDoc("10;OK;KDR75S;YTVo9Zl6Y15;dEnGwrtb0x;12;Rs1HmAPGZNI7WhF0r49VYDQ04ABfgQHT5mH1Box0bQgo29zKrrQZ2Y0Dwh+UELBv")});

        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler() {

                final Stack<String> elementsStack = new Stack<>();

                String id;
                String name;
                String postCode;
                String latitude;
                String longitude;
                String cityName;
                String address;
                // typeAcronym and pdCityUa exist only to feed the city-name rule applied when
                // CITY_UA is read.
                String typeAcronym;
                String pdCityUa;
                String isAutomated;
                String isSmartBox;
                String isDHL;
                String isTerminal;
                String isCash;
                String cityId;
                String isFlagman;
                String lockUa;

                boolean workSend;
                boolean workWeekends;
                boolean workOpens;
                boolean workAfter_19;

                void clearData() {
                    id = null;
                    name = null;
                    postCode = null;
                    latitude = null;
                    longitude = null;
                    cityName = null;
                    address = null;
                    typeAcronym = null;
                    pdCityUa = null;
                    isAutomated = null;
                    isSmartBox = null;
                    isDHL = null;
                    isTerminal = null;
                    isCash = null;
                    cityId = null;
                    isFlagman = null;
                    lockUa = null;
                }

                String getCurrentElementName() {
                    return elementsStack.peek();
                }

                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                    elementsStack.push(localName);

                    if (localName.equals("Entry")) {
                        clearData();
                    }
                }

                public void characters(char[] ch, int start, int length) throws SAXException {
                    final String value = new String(ch, start, length);
                    final String elementName = getCurrentElementName();

                    if (elementName.equals("ID")) {
                        id = value;
                    } else if (elementName.equals("TYPE_ACRONYM")) {
                        typeAcronym = value;
                    } else if (elementName.equals("PDCITY_UA")) {
                        pdCityUa = value;
                    } else if (elementName.equals("PO_LONG")) {
                        // The long office name from PO_LONG becomes the Office name.
                        name = value;

                    } else if (elementName.equals("POSTINDEX")) {
                        postCode = value;
                    } else if (elementName.equals("LATTITUDE")) {
                        // LATTITUDE text is appended rather than replaced, so if the parser
                        // delivers the value in two chunks, such as 50.45 and 0123, the full
                        // 50.450123 is kept. The field is null again at the next Entry start, so
                        // appending does not cross entries.
                        if (latitude==null){latitude = value;}else{latitude += value;}
                    } else if (elementName.equals("LONGITUDE")) {
                        longitude = value;
                    } else if (elementName.equals("CITY_UA")) {
                        // When TYPE_ACRONYM equals the acronym literal checked here, the city name
                        // comes from PDCITY_UA instead of CITY_UA's own text. This needs
                        // TYPE_ACRONYM, and for that case PDCITY_UA, to appear before CITY_UA
                        // within the Entry. While typeAcronym is null, the equals call throws and
                        // the parse stops.
                        cityName = typeAcronym.equals("ПВ")?pdCityUa:value;
                    } else if (elementName.equals("IS_AUTOMATED")) {
                        isAutomated = value;
                    } else if (elementName.equals("IS_SMARTBOX")) {
                        isSmartBox = value;
                    } else if (elementName.equals("IS_DHL")) {
                        isDHL = value;
                    } else if (elementName.equals("POSTTERMINAL")) {
                        isTerminal = value;
                    } else if (elementName.equals("IS_CASH")) {
                        isCash = value;
                    } else if (elementName.equals("IS_FLAGMAN")) {
                        isFlagman = value;
                    } else if (elementName.equals("ADDRESS")) {
                        address = value;
                    } else if (elementName.equals("PDCITY_ID")) {
                        cityId = value;
                    }
                }

                public void endElement(String uri, String localName, String qName) throws SAXException {
                    if (!localName.equals(getCurrentElementName())) {
                        throw new SAXException();
                    } else {
                        elementsStack.pop();

                        if (localName.equals("Entry")) {
                            // A location is built only when both coordinates are present and
                            // neither is exactly the text 0. For example LATTITUDE 0 gives a null
                            // location, while 0.0 would still be parsed.
                            offices.add(new Office(
                                    id,
                                    name,
                                    postCode,
                                    latitude!=null&&longitude!=null&&!latitude.equals("0")&&!longitude.equals("0")?Locations.createLocation(Double.parseDouble(this.latitude), Double.parseDouble(this.longitude)):null,
                                    cityName,
                                    address,
                                    "0 800 000-000", "",isAutomated, isSmartBox, isDHL, isTerminal, isCash,isFlagman,cityId
                            ));

                            clearData();
                        }
                    }
                }
            });
        } catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        } catch (SAXException e) {
            throw new RuntimeException(e);
        }

        return offices.toArray(new Office[0]);
    }

    /**
     * Looks up cities matching city_ua through a JSON request and returns them sorted. A parse
     * error, a null wrapper or entry list, or a null city name met while sorting ends as an empty
     * list after a warning. Errors from the request itself are outside the try and still
     * propagate.
     */
    public static List<OfficeSuggestNetwork>  getSuggestions(Context context,String city_ua) throws IOException, HttpException {
        final List<OfficeSuggestNetwork> offices = new ArrayList<>();
        List<OfficeSuggestNetwork> newOffices;

        String json = Streams.getString("https://www.postal-service.example/address-classifier-ws/get_city_by_region_id_and_district_id_and_city_ua?city_ua="+city_ua, context, Streams.MODE_NO_CACHE, "GET", null,
                new String[]{"Accept", "application/json",
                "Authorization", Simplicity.coolLocDoc("10;OK;KDR75S;YTVo9Zl6Y15;dEnGwrtb0x;12;Rs1HmAPGZNI7WhF0r49VYDQ04ABfgQHT5mH1Box0bQgo29zKrrQZ2Y0Dwh+UELBv")});

        try {
                // The anonymous TypeToken keeps the generic argument at runtime, so Gson builds
                // OfficeSuggestNetwork elements instead of untyped maps.
                Type type = new TypeToken<OfficeJsonWrapper<OfficeSuggestNetwork>>() {}.getType();
                OfficeJsonWrapper<OfficeSuggestNetwork> wrapper = getGson().fromJson(json, type);
                newOffices = wrapper.getEntries().getEntry();
                // Sorts in place on the list Gson produced, ignoring case; for example abc comes
                // before Abd because c precedes d.
                Collections.sort(newOffices, (city, t1) -> city.getcITYUA().compareToIgnoreCase(t1.getcITYUA()));

        }  catch (JsonSyntaxException | NullPointerException e) {
            Timber.w("getSuggestions: %s", e.getMessage());
            newOffices =  new ArrayList<>();
        }

        return newOffices;
    }
    /**
     * Downloads the working schedule of every office in a city and groups the rows by getpOSTCODE.
     * Each list keeps that office's rows in response order: for rows with postcodes A, B, A the
     * map holds A with rows 1 and 3, and B with row 2.
     */
    public static Map<String, List<OfficeOpenHours>> getWorkingHoursByCityId(Context context,String cityId) throws IOException, HttpException {
        Map<String, List<OfficeOpenHours>> schedule = new HashMap<>();
        String json = Streams.getString("https://www.postal-service.example/address-classifier-ws/get_working_schedule_by_city_id?city_id="+cityId, context, Streams.MODE_NO_CACHE, "GET", null,
                new String[]{"Accept", "application/json",
                "Authorization", Simplicity.coolLocDoc("10;OK;KDR75S;YTVo9Zl6Y15;dEnGwrtb0x;12;Rs1HmAPGZNI7WhF0r49VYDQ04ABfgQHT5mH1Box0bQgo29zKrrQZ2Y0Dwh+UELBv")});

        try {
            Type type = new TypeToken<OfficeJsonWrapper<OfficeOpenHours>>() {}.getType();
            OfficeJsonWrapper<OfficeOpenHours> wrapper = getGson().fromJson(json, type);
            List<OfficeOpenHours> hours = wrapper.getEntries().getEntry();
            for(OfficeOpenHours hour: hours){
                // A fresh list is only needed for the first row of a postcode; later puts store
                // the list that is already there. Rows with a null postcode share the null key,
                // which HashMap allows.
                List<OfficeOpenHours> l = schedule.get(hour.getpOSTCODE());
                if(l==null){
                    l=new ArrayList<>();
                }
                l.add(hour);
                schedule.put(hour.getpOSTCODE(),l);

            }
        }  catch (JsonSyntaxException | NullPointerException e) {
            // Any parse failure throws away rows already grouped and returns an empty map, so
            // callers see either the whole schedule or nothing.
            Timber.w("getSuggestions: %s", e.getMessage());
            schedule =  new HashMap<>();
        }

        return schedule;
    }
    /**
     * Finds offices and post districts by postcode index. The record format and city-name rule
     * match getOfficesByCityId, but LOCK_UA is also read and passed to the 16-argument
     * constructor.
     */
    public static Office[] getOfficesByIndex(Context context,String index) throws IOException, HttpException {
        final List<Office> offices = new ArrayList<>();

        final String xml = Streams.getString("https://www.postal-service.example/address-classifier-ws/get_postoffices_postdistricts_web" +
                "?pc=" + index, context, Streams.MODE_NO_CACHE, "GET", null, new String[]{"Authorization", Simplicity.coolLocDoc("10;OK;KDR75S;YTVo9Zl6Y15;dEnGwrtb0x;12;Rs1HmAPGZNI7WhF0r49VYDQ04ABfgQHT5mH1Box0bQgo29zKrrQZ2Y0Dwh+UELBv")});

        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler() {

                final Stack<String> elementsStack = new Stack<>();

                String id;
                String name;
                String postCode;
                String latitude;
                String longitude;
                String cityName;
                String address;
                String typeAcronym;
                String pdCityUa;
                String isAutomated;
                String isSmartBox;
                String isDHL;
                String isTerminal;
                String isCash;
                String cityId;
                String isFlagman;
                String lockUa;

                void clearData() {
                    id = null;
                    name = null;
                    postCode = null;
                    latitude = null;
                    longitude = null;
                    cityName = null;
                    address = null;
                    typeAcronym = null;
                    pdCityUa = null;
                    isAutomated = null;
                    isSmartBox = null;
                    isDHL = null;
                    isTerminal = null;
                    isCash = null;
                    cityId = null;
                    isFlagman = null;
                    lockUa = null;
                }

                String getCurrentElementName() {
                    return elementsStack.peek();
                }

                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                    elementsStack.push(localName);

                    if (localName.equals("Entry")) {
                        clearData();
                    }
                }

                public void characters(char[] ch, int start, int length) throws SAXException {
                    final String value = new String(ch, start, length);
                    final String elementName = getCurrentElementName();

                    if (elementName.equals("ID")) {
                        id = value;
                    } else if (elementName.equals("TYPE_ACRONYM")) {
                        typeAcronym = value;
                    } else if (elementName.equals("PDCITY_UA")) {
                        pdCityUa = value;
                    } else if (elementName.equals("PO_LONG")) {
                        name = value;
                    } else if (elementName.equals("POSTINDEX")) {
                        postCode = value;
                    } else if (elementName.equals("LATTITUDE")) {
                        latitude = value;
                    } else if (elementName.equals("LONGITUDE")) {
                        longitude = value;
                    } else if (elementName.equals("CITY_UA")) {
                        // Same rule as in getOfficesByCityId: TYPE_ACRONYM must come earlier in
                        // the Entry, or the equals call on null stops the parse.
                        cityName = typeAcronym.equals("ПВ")?pdCityUa:value;
                    } else if (elementName.equals("ADDRESS")) {
                        address = value;
                    } else if (elementName.equals("IS_AUTOMATED")) {
                        isAutomated = value;
                    } else if (elementName.equals("IS_SMARTBOX")) {
                        isSmartBox = value;
                    } else if (elementName.equals("IS_DHL")) {
                        isDHL = value;
                    } else if (elementName.equals("POSTTERMINAL")) {
                        isTerminal = value;
                    } else if (elementName.equals("IS_CASH")) {
                        isCash = value;
                    } else if (elementName.equals("IS_FLAGMAN")) {
                        isFlagman = value;
                    } else if (elementName.equals("PDCITY_ID")) {
                        cityId = value;
                    } else if (elementName.equals("LOCK_UA")) {
                        lockUa = value;
                    }
                }

                public void endElement(String uri, String localName, String qName) throws SAXException {
                    if (!localName.equals(getCurrentElementName())) {
                        throw new SAXException();
                    } else {
                        elementsStack.pop();

                        if (localName.equals("Entry")) {
                            // Unlike the city-id search, there is no check for the text 0 here, so
                            // coordinates of 0 produce a Location at 0,0. Unparseable coordinates
                            // abort the whole parse.
                            offices.add(new Office(
                                    id,
                                    name,
                                    postCode,
                                    latitude!=null&&longitude!=null?Locations.createLocation(Double.parseDouble(this.latitude), Double.parseDouble(this.longitude)):null,
                                    cityName,
                                    address,
                                    "0 800 000-000",
                                    "", isAutomated, isSmartBox, isDHL, isTerminal, isCash,isFlagman, cityId,lockUa
                            ));

                            clearData();
                        }


                    }
                }
            });
        } catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        } catch (SAXException e) {
            throw new RuntimeException(e);
        }

        return offices.toArray(new Office[offices.size()]);
    }

    /**
     * Writes the same keys the Bundle constructor reads. id, names, location, phone, type, cityId
     * and lockUa survive a round trip; the feature flags are not written.
     */
    public Bundle toBundle() {
        final Bundle data = new Bundle();

        data.putString(FIELD_ID, this.id);
        data.putString(FIELD_NAME, this.name);
        data.putString(FIELD_POSTCODE, this.postCode);
        data.putParcelable(FIELD_LOCATION, this.location);
        data.putString(FIELD_ADDRESS, this.address);
        data.putString(FIELD_PHONE, this.phone);
        data.putString(FIELD_CITY_NAME, this.cityName);
        data.putString(FIELD_TYPE, this.type);
        data.putString(FIELD_PDCITY_ID,this.cityId);
        data.putString(FIELD_LOCK_UA,this.lockUa);

        return data;
    }

    /**
     * Fetches opening hours for this office's postCode as XML and builds one OpenHours per Entry
     * from its TFROM and TTO values.
     */
    public OpenHours getOpenHours(Context context) throws IOException, HttpException, Empty {
        final String xml = Streams.getString("https://www.postal-service.example/address-classifier-ws/get_postoffices_openhours_by_postindex" +
                "?pc=" + this.postCode, context, Streams.MODE_NO_CACHE, "GET", null, new String[]{"Authorization", Simplicity.coolLocDoc("10;OK;KDR75S;YTVo9Zl6Y15;dEnGwrtb0x;12;Rs1HmAPGZNI7WhF0r49VYDQ04ABfgQHT5mH1Box0bQgo29zKrrQZ2Y0Dwh+UELBv")});
        final List<OpenHours> openHours = new ArrayList<>();

        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler() {

                final Stack<String> elementsStack = new Stack<>();

                Integer openFromHour;
                Integer openFromMinute;
                Integer openToHour;
                Integer openToMinute;

                void clearData() {
                    openFromHour = null;
                    openFromMinute = null;
                    openToHour = null;
                    openToMinute = null;
                }

                String getCurrentElementName() {
                    return elementsStack.peek();
                }

                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                    elementsStack.push(localName);

                    if (localName.equals("Entry")) {
                        clearData();
                    }
                }

                public void characters(char[] ch, int start, int length) throws SAXException {
                    final String value = new String(ch, start, length);
                    final String elementName = getCurrentElementName();

                    if (elementName.equals("TFROM")) {
                        final String[] split = value.split(":");
                        openFromHour = Integer.parseInt(split[0]);
                        // Times are H:mm text: 9:30 gives hour 9 and minute 30, while a value
                        // without a colon, such as 9, gives minute 0.
                        openFromMinute = split.length > 1 ? Integer.parseInt(split[1]) : 0;
                    }

                    if (elementName.equals("TTO")) {
                        final String[] split = value.split(":");
                        openToHour = Integer.parseInt(split[0]);
                        openToMinute = split.length > 1 ? Integer.parseInt(split[1]) : 0;
                    }
                }

                public void endElement(String uri, String localName, String qName) throws SAXException {
                    if (!localName.equals(getCurrentElementName())) {
                        throw new SAXException();
                    } else {
                        elementsStack.pop();

                        if (localName.equals("Entry")) {
                            // The four Integer values are unboxed into the int constructor here,
                            // so each Entry has to carry both TFROM and TTO.
                            openHours.add(new OpenHours(openFromHour, openFromMinute, openToHour, openToMinute));
                            clearData();
                        }
                    }
                }
            });
        } catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        } catch (SAXException e) {
            throw new RuntimeException(e);
        } catch (NumberFormatException e) {
            // A non-numeric hour or minute reaching this point is reported as the shared
            // Empty.EMPTY throwable, the same signal used for an empty result.
            throw Empty.EMPTY;
        }

        if (openHours.isEmpty()) {
            throw Empty.EMPTY;
        }

        // Only the first Entry is returned; any later entries are parsed but not used.
        return openHours.get(0);
    }
    // Returns -1 during a break, 0 when closed and 1 when open.
    public static int isOpenNow(List<OfficeOpenHours> openHours){
        // Today's rows are checked in four passes, and the first hit wins. First come break rows
        // (interval type D) whose office type equals the literal compared in the first two loops,
        // then working rows (W) of that type, then D and W rows of any type. A null or empty list
        // counts as closed.
        if(openHours==null||openHours.size()==0)return 0;
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);
        // Calendar numbers Sunday 1 to Saturday 7, so modulo 7 gives Sunday 1, Monday 2 and so on
        // to Friday 6, with Saturday 0. Adding 1 to getdAYOFWEEKNUM modulo 7 lines a row up with
        // this: 1 becomes 2 (Monday), 6 becomes 0 (Saturday), 7 becomes 1 (Sunday).
        int day = (cal.get(Calendar.DAY_OF_WEEK)%7);
        SimpleDateFormat dateFormat = new SimpleDateFormat("HHmm");
        // Current time as an HHmm integer, e.g. 13:05 becomes 1305. It compares directly with row
        // times whose colon is stripped, such as 13:00 becoming 1300.
        int now = Integer.parseInt(dateFormat.format(System.currentTimeMillis()));
        try {

            int from = 0;
            int to = 0;
            for (int i = 0; i < openHours.size(); i++) {
                // Appending an empty string turns a null office type into the text null, so rows
                // without a type are skipped instead of throwing.
                if ((Integer.parseInt(openHours.get(i).getdAYOFWEEKNUM())+1)%7 == day && "D".equals(openHours.get(i).getiNTERVALTYPE()) && (openHours.get(i).getpOSTOFFICETYPE()+"").equals("МВПЗ")) {
                    from = Integer.parseInt(openHours.get(i).gettFROM().replaceAll(":",""));
                    to = Integer.parseInt(openHours.get(i).gettTO().replaceAll(":",""));
                    // Break bounds are exclusive: for a 13:00–13:45 break, 1300 and 1345 are not
                    // inside the break, while 1301 is.
                    if(now > from && now < to){
                        return -1;
                    }
                }
            }
            for (int i = 0; i < openHours.size(); i++) {
                if ((Integer.parseInt(openHours.get(i).getdAYOFWEEKNUM())+1)%7 == day && "W".equals(openHours.get(i).getiNTERVALTYPE()) && (openHours.get(i).getpOSTOFFICETYPE()+"").equals("МВПЗ")) {
                    from = Integer.parseInt(openHours.get(i).gettFROM().replaceAll(":",""));
                    to = Integer.parseInt(openHours.get(i).gettTO().replaceAll(":",""));
                    // Only the first matching typed working row decides. Its bounds are inclusive
                    // here, so for 09:00–18:00 both 0900 and 1800 count as open.
                    if(now < from || now > to){
                        return 0;
                    }
                    return 1;
                }
            }
        }catch (Exception e){
            // A parse failure in the typed passes is printed, and evaluation falls through to the
            // untyped passes below.
            e.printStackTrace();
        }
        // Untyped fallback: break rows of any office type for today, with the same exclusive
        // bounds.
        for(OfficeOpenHours oh: openHours){

            if((Integer.parseInt(oh.getdAYOFWEEKNUM())+1)%7 == day && "D".equals(oh.getiNTERVALTYPE())){
                int from = Integer.parseInt(oh.gettFROM().replaceAll(":",""));
                int to = Integer.parseInt(oh.gettTO().replaceAll(":",""));
                if(now > from && now < to){
                    return -1;
                }
            }
        }
        // The first untyped working row for today decides, with hours and minutes compared
        // separately. The opening minute counts as open and the closing minute as closed:
        // 09:00–18:00 gives 0 at 08:59, 1 at 09:00 and 17:59, and 0 at 18:00. Both times need a
        // colon, since s[1] is read.
        for(OfficeOpenHours oh: openHours){

            if((Integer.parseInt(oh.getdAYOFWEEKNUM())+1)%7 == day && "W".equals(oh.getiNTERVALTYPE())){
                String[] s = oh.gettFROM().split(":");
                int from_h = Integer.parseInt(s[0]);
                int from_m = Integer.parseInt(s[1]);
                s= oh.gettTO().split(":");

                int to_h = Integer.parseInt(s[0]);
                int to_m = Integer.parseInt(s[1]);
                if(hour < from_h){
                    return 0;
                }else if(hour == from_h && minutes < from_m){
                    return 0;
                }
                if(hour > to_h){
                    return 0;
                }else if(hour == to_h && minutes >= to_m) {
                    return 0;
                }

                return 1;
            }
        }

     // No row for today means closed, e.g. a Sunday with only weekday rows.
     return 0;
    }
    /**
     * Uses the first working row for today and reports whether 19:00 falls inside it under the
     * same half-open rule. 09:00–19:30 gives true. 09:00–19:00 gives false because the closing
     * minute counts as closed. 19:15–21:00 gives false because the office opens after 19:00.
     */
    public static boolean isOpenAfter19(List<OfficeOpenHours> openHours){
        if(openHours==null||openHours.size()==0)return false;
        Calendar cal = Calendar.getInstance();
        int day = (cal.get(Calendar.DAY_OF_WEEK)%7);
        for(OfficeOpenHours oh: openHours){

            if((Integer.parseInt(oh.getdAYOFWEEKNUM())+1)%7 == day && "W".equals(oh.getiNTERVALTYPE())){
                String[] s = oh.gettFROM().split(":");
                int from_h = Integer.parseInt(s[0]);
                int from_m = Integer.parseInt(s[1]);
                s= oh.gettTO().split(":");
                int _19 = 19;
                int to_h = Integer.parseInt(s[0]);
                int to_m = Integer.parseInt(s[1]);
                if(_19 < from_h){
                    return false;
                }else if(_19 == from_h && from_m > 0){
                    return false;
                }
                if(_19 > to_h){
                    return false;
                }else if(_19 == to_h && to_m <= 0) {
                    return false;
                }

                return true;
            }
        }

        return false;
    }
    public static boolean isOpenWeekends(List<OfficeOpenHours> openHours){
        if(openHours==null||openHours.size()==0)return false;
        for(OfficeOpenHours oh: openHours){
            // True if any row of any interval type falls on Saturday or Sunday. It uses the same
            // day shift as isOpenNow, so values 6 and 7 map to 0 and 1. Today's date and the
            // office type play no part.
            int day = (Integer.parseInt(oh.getdAYOFWEEKNUM())+1) % 7;
            if(day == 1 || day == 0){
                return true;
            }
        }

        return false;
    }
    public static boolean isOpen7days(List<OfficeOpenHours> openHours){
        if(openHours==null||openHours.size()==0)return false;
        int cnt = 0;
        for(OfficeOpenHours oh: openHours){
            // Counts working rows and answers true once seven are seen. Days are not checked for
            // being distinct, so seven W rows for the same weekday also count.
            if("W".equals(oh.getiNTERVALTYPE())){
                cnt++;
            }

            if(cnt == 7){
                return true;
            }
        }

        return false;
    }


    /**
     * Created on first use by getGson and then shared by all JSON parsing in this class.
     */
    private static Gson gson;

    private static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }


    /**
     * Fetches this office's opening-hour rows as JSON by postCode. A parse failure or empty result
     * switches to sortedVillageOffices, which looks the office up by id and keeps rows of this
     * office's cityId. If sortedVillageOffices fails it returns an empty string, Gson reads that
     * as null, and the resulting exception ends in Empty.EMPTY. A fallback that parses but matches
     * no rows returns an empty list.
     */
    public List<OfficeOpenHours> getOpenHoursJson(Context context) throws IOException, HttpException, Empty {
        final String json = Streams.getString("https://www.postal-service.example/address-classifier-ws/get_postoffices_openhours_by_postindex" +
                "?pc=" + this.postCode, context, Streams.MODE_NO_CACHE, "GET", null, new String[]{"Accept", "application/json", "Authorization", Simplicity.coolLocDoc("10;OK;KDR75S;YTVo9Zl6Y15;dEnGwrtb0x;12;Rs1HmAPGZNI7WhF0r49VYDQ04ABfgQHT5mH1Box0bQgo29zKrrQZ2Y0Dwh+UELBv")});
        List<OfficeOpenHours> openHours;
        try {
                Type type = new TypeToken<OfficeJsonWrapper<OfficeOpenHours>>() {}.getType();
                OfficeJsonWrapper<OfficeOpenHours> wrapper = getGson().fromJson(json, type);
                openHours = wrapper.getEntries().getEntry();

        }  catch (JsonSyntaxException | NullPointerException e) {
            Timber.w("getOpenHoursJson: %s", e.getMessage());
            openHours = new ArrayList<>();
        }
        // getEntry() may give null as well as an empty list; both trigger the fallback.
        if (openHours == null || openHours.isEmpty()) {
            try {
                Type type = new TypeToken<OfficeJsonWrapper<OfficeOpenHours>>() {}.getType();
                OfficeJsonWrapper<OfficeOpenHours> wrapper = getGson().fromJson(sortedVillageOffices(context,cityId,id), type);
                openHours = wrapper.getEntries().getEntry();

            }  catch (Exception e) {
                Timber.w("getOpenHoursJson: %s", e.getMessage());
                throw Empty.EMPTY;
            }
        }
        return openHours;
    }
    /**
     * Chooses one OpenHours for today from the same rows as getOpenHoursJson, and the first match
     * wins. The order is: a current break among the typed rows, the first typed working row, a
     * current break of any type, the first working row of any type, and otherwise all zeros. A
     * break result stores its end time in the from fields and -1 in both to fields, which
     * OpenHours.isOpen reads as a break.
     */
    public OpenHours getOpenHoursJsonToday(Context context) throws IOException, HttpException, Empty {
        final String json = Streams.getString("https://www.postal-service.example/address-classifier-ws/get_postoffices_openhours_by_postindex" +
                "?pc=" + this.postCode, context, Streams.MODE_NO_CACHE, "GET", null, new String[]{"Accept", "application/json", "Authorization", Simplicity.coolLocDoc("10;OK;KDR75S;YTVo9Zl6Y15;dEnGwrtb0x;12;Rs1HmAPGZNI7WhF0r49VYDQ04ABfgQHT5mH1Box0bQgo29zKrrQZ2Y0Dwh+UELBv")});
        List<OfficeOpenHours> openHours;
        try {
            Type type = new TypeToken<OfficeJsonWrapper<OfficeOpenHours>>() {}.getType();
            OfficeJsonWrapper<OfficeOpenHours> wrapper = getGson().fromJson(json, type);
            openHours = wrapper.getEntries().getEntry();

        }  catch (JsonSyntaxException | NullPointerException e) {
            Timber.w("getOpenHoursJson: %s", e.getMessage());
            openHours = new ArrayList<>();
        }
        if (openHours == null || openHours.isEmpty()) {
            try {
                Type type = new TypeToken<OfficeJsonWrapper<OfficeOpenHours>>() {}.getType();
                OfficeJsonWrapper<OfficeOpenHours> wrapper = getGson().fromJson(sortedVillageOffices(context,cityId,id), type);
                openHours = wrapper.getEntries().getEntry();

            }  catch (Exception e) {
                Timber.w("getOpenHoursJson: %s", e.getMessage());
                throw Empty.EMPTY;
            }
        }
        Calendar cal = Calendar.getInstance();
        int day = (cal.get(Calendar.DAY_OF_WEEK)%7);
        SimpleDateFormat dateFormat = new SimpleDateFormat("HHmm");
        int now = Integer.parseInt(dateFormat.format(System.currentTimeMillis()));
        for (int i = 0; i < openHours.size(); i++) {
            if ((Integer.parseInt(openHours.get(i).getdAYOFWEEKNUM())+1)%7 == day && "D".equals(openHours.get(i).getiNTERVALTYPE()) && openHours.get(i).getpOSTOFFICETYPE().equals("МВПЗ")) {
                int from = Integer.parseInt(openHours.get(i).gettFROM().replaceAll(":",""));
                int to = Integer.parseInt(openHours.get(i).gettTO().replaceAll(":",""));
                String[] s= openHours.get(i).gettTO().split(":");
                int to_h = Integer.parseInt(s[0]);
                int to_m = Integer.parseInt(s[1]);
                // Strict bounds, as in isOpenNow; a 13:00–13:45 break at 13:20 returns
                // OpenHours(13, 45, -1, -1).
                if(now > from && now < to){
                    return new OpenHours(to_h, to_m, -1, -1);
                }
            }
        }
        for (int i = 0; i < openHours.size(); i++) {
            if ((Integer.parseInt(openHours.get(i).getdAYOFWEEKNUM())+1)%7 == day && "W".equals(openHours.get(i).getiNTERVALTYPE()) && openHours.get(i).getpOSTOFFICETYPE().equals("МВПЗ")) {
                String[] s= openHours.get(i).gettFROM().split(":");
                int from_h = Integer.parseInt(s[0]);
                int from_m = Integer.parseInt(s[1]);
                s= openHours.get(i).gettTO().split(":");
                int to_h = Integer.parseInt(s[0]);
                int to_m = Integer.parseInt(s[1]);
                // Returned whatever the current time is; OpenHours.isOpen decides later whether
                // the range is open now.
                return new OpenHours(from_h, from_m, to_h, to_m);
            }
        }
        for(OfficeOpenHours oh: openHours){

            if((Integer.parseInt(oh.getdAYOFWEEKNUM())+1)%7 == day && "D".equals(oh.getiNTERVALTYPE())){
                int from = Integer.parseInt(oh.gettFROM().replaceAll(":",""));
                int to = Integer.parseInt(oh.gettTO().replaceAll(":",""));
                String[] s= oh.gettTO().split(":");
                int to_h = Integer.parseInt(s[0]);
                int to_m = Integer.parseInt(s[1]);
                // This untyped break pass uses inclusive bounds, so 1300 and 1345 both count as
                // inside a 13:00–13:45 break.
                if(now >= from && now <= to){
                    return new OpenHours(to_h, to_m, -1, -1);
                }
            }
        }
        for(OfficeOpenHours oh: openHours){

            if((Integer.parseInt(oh.getdAYOFWEEKNUM())+1)%7 == day && "W".equals(oh.getiNTERVALTYPE())){
                String[] s= oh.gettFROM().split(":");
                int from_h = Integer.parseInt(s[0]);
                int from_m = Integer.parseInt(s[1]);
                s= oh.gettTO().split(":");
                int to_h = Integer.parseInt(s[0]);
                int to_m = Integer.parseInt(s[1]);

                return new OpenHours(from_h, from_m, to_h, to_m);
            }
        }


        // With all zeros, isOpen returns 0 at any time. Any hour above 0 exceeds openToHour, and
        // during hour 0 every minute is at least openToMinute 0.
        return new OpenHours(0, 0, 0, 0);
    }
    /**
     * Fetches this office's details by postCode. When the acronym is missing or differs from the
     * literal compared here, the record is replaced by the one parsed from sortedVillageOffices.
     * The assignment happens only after the whole parse chain succeeds, so a failing fallback
     * leaves the first record in place. Empty.EMPTY is raised only when no record remains after
     * both steps.
     */
    public OfficeInfo getOfficeInfoJson(Context context) throws IOException, HttpException, Empty {
        final String json = Streams.getString("https://www.postal-service.example/address-classifier-ws/get_postoffices_web" +
                "?postindex=" + this.postCode, context, Streams.MODE_NO_CACHE, "GET", null, new String[]{"Accept", "application/json", "Authorization", Simplicity.coolLocDoc("10;OK;KDR75S;YTVo9Zl6Y15;dEnGwrtb0x;12;Rs1HmAPGZNI7WhF0r49VYDQ04ABfgQHT5mH1Box0bQgo29zKrrQZ2Y0Dwh+UELBv")});
        OfficeInfo officeInfo = null;
        try {
            officeInfo = getGson().fromJson(json, OfficeInfoWrapper.class).getEntries().getOfficeInfo();
            if(officeInfo.gettYPEACRONYM()==null||!officeInfo.gettYPEACRONYM().equals("МВПЗ")){
                String jsonObject = sortedVillageOffices(context,cityId,id);
                officeInfo = getGson().fromJson(jsonObject, OfficeInfoWrapper.class).getEntries().getOfficeInfo();

            }

        }  catch (JsonSyntaxException | NullPointerException e) {
            Timber.w("getOpenHoursJson: %s", e.getMessage());
        }
        if (officeInfo == null) {
            throw Empty.EMPTY;
        }
        return officeInfo;
    }

    /**
     * Fetches opening hours by office id and keeps only the entries whose CITY_ID equals cityId.
     * They are rebuilt as an Entries object holding an Entry array, so Gson reads the result with
     * the same wrapper types as the postcode responses. Any exception, such as a missing key or an
     * entry without CITY_ID, leaves the result as an empty string.
     */
    private String sortedVillageOffices(Context context,String cityId,String poId){
        String result = "";
        try {
            JSONObject entries = Streams.getJsonObject("https://www.postal-service.example/address-classifier-ws/get_postoffices_openhours_by_id?id="+poId, context, Streams.MODE_NO_CACHE, "GET", null, new String[]{"Accept", "application/json", "Authorization", Simplicity.coolLocDoc("10;OK;KDR75S;YTVo9Zl6Y15;dEnGwrtb0x;12;Rs1HmAPGZNI7WhF0r49VYDQ04ABfgQHT5mH1Box0bQgo29zKrrQZ2Y0Dwh+UELBv")});
            JSONArray array1 = new JSONArray();
            JSONArray array = entries.getJSONObject("Entries").getJSONArray("Entry");
            if(array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // Exact string equality; a null cityId matches no entry.
                    if (array.getJSONObject(i).getString("CITY_ID").equals(cityId)) {
                        array1.put(array.get(i));
                    }
                }
            }
            JSONObject obj = new JSONObject();
            // The array may be empty when no entry matches; callers then parse an empty Entry list
            // rather than an error.
            obj.put("Entries",new JSONObject().put("Entry",array1));
            result = obj.toString();
        }catch (Exception e){

        }
        return result;
    }
    private String getMobilePostofficesInfo(Context context,String index) throws IOException, HttpException{
        return Streams.getString("https://www.postal-service.example/address-classifier-ws/get_postoffices_by_postindex?pc="+index, context, Streams.MODE_NO_CACHE, "GET", null, new String[]{"Accept", "application/json", "Authorization", Simplicity.coolLocDoc("10;OK;KDR75S;YTVo9Zl6Y15;dEnGwrtb0x;12;Rs1HmAPGZNI7WhF0r49VYDQ04ABfgQHT5mH1Box0bQgo29zKrrQZ2Y0Dwh+UELBv")});
    }

    /**
     * An opening interval in hours and minutes, or a break marker when both to fields are -1, in
     * which case the from fields hold the break's end. The constructor is private, so only Office
     * code creates instances.
     */
    public static class OpenHours {

        public final int openFromHour;
        public final int openFromMinute;
        public final int openToHour;
        public final int openToMinute;

        private OpenHours(int openFromHour, int openFromMinute, int openToHour, int openToMinute) {

            this.openFromHour = openFromHour;
            this.openFromMinute = openFromMinute;
            this.openToHour = openToHour;
            this.openToMinute = openToMinute;
        }

        /**
         * Open from the opening minute up to but not including the closing minute: for
         * 09:30–18:00, 09:29 gives 0, 09:30 and 17:59 give 1, and 18:00 gives 0. A break marker
         * returns -1 before any time is compared.
         */
        public int isOpen() {
            Calendar cal = Calendar.getInstance();
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minutes = cal.get(Calendar.MINUTE);
            if(openToHour == -1&&openToMinute == -1){
                return -1;
            }
            if(hour < openFromHour){
                return 0;
            }else if(hour == openFromHour && minutes < openFromMinute){
                return 0;
            }
            if(hour > openToHour){
                return 0;
            }else if(hour == openToHour && minutes >= openToMinute)
            return 0;
            return 1;
        }
    }
}
