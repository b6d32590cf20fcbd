/*
 * Holds an immutable postal address and moves it in and out of an Android Bundle. In the Bundle,
 * an absent id, street, entrance or floor key reads back as null. getAddressByPostClassifier
 * builds an address by resolving region, then district, then city, then street, and each lookup
 * receives the results of the ones before it. When no street matches, it falls back to an
 * empty-named street in the found city. isCourierAvailable checks the street's Ukrainian city name
 * against a fixed list.
 */
package ua.valretor.android.app.model;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.net.UnknownHostException;

import org.json.JSONException;

import throwables.HttpException;
import throwables.NotFound;

public class Address {

	/**
	 * isCourierAvailable compares these with the city's nameUa by exact, case-sensitive equality,
	 * so the spelling must match the classifier's Ukrainian names.
	 */
	private static final String[] CITIES_WHERE_COURIER_IS_ACTIVE = new String[]{ "Київ", "Харків", "Дніпро", "Одеса", "Львів" };
	public final Long id;
	public final String postCode;
	public final Street street;
	public final String house;
	public final String apt; //Квартира
	public final String entrance; //Подъезд
	public final String floor; //Этаж

	/**
	 * Возвращает null в случае, когда curl_object = null;
	 */
	static public Bundle toBundle(Address curl_object) {
		if (curl_object == null) return null; else return curl_object.toBundle();
	}
	/**
	 * Возвращает null в случае, когда bundle = null;
	 */
	static public Address fromBundle(Bundle bundle) {
		if (bundle == null) return null; else return new Address(bundle);
	}
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		// id is a boxed Long that is written only when set; the Bundle constructor uses
		// containsKey so that a missing id comes back as null rather than 0.
		if (id != null) bundle.putLong("id", id);
		bundle.putString("postCode", postCode);
		// The street is nested as its own Bundle and is read back through Street.fromBundle.
		if (street != null) bundle.putBundle("street", street.toBundle());
		bundle.putString("house", house);
		bundle.putString("apt", apt);
		if (entrance != null) bundle.putString("entrance", entrance);
		if (floor != null) bundle.putString("floor", floor);
		return bundle;
	}
	public Address(Bundle bundle) {
		id = bundle.containsKey("id") ? bundle.getLong("id") : null;
		postCode = bundle.getString("postCode");
		street = bundle.containsKey("street") ? Street.fromBundle(bundle.getBundle("street")) : null;
		house = bundle.getString("house");
		apt = bundle.getString("apt");
		entrance = bundle.containsKey("entrance") ? bundle.getString("entrance") : null;
		floor = bundle.containsKey("floor") ? bundle.getString("floor") : null;
	}

	public boolean isCourierAvailable()
    {
        for (String cities_allowed : CITIES_WHERE_COURIER_IS_ACTIVE)
        {
            // Needs a non-null street whose city is non-null. A city nameUa of "Львів" returns
            // true on its list entry; any city outside the five gives false.
            if (cities_allowed.equals(this.street.city.nameUa))
                return true;
        }
        return false;
    }
	public Address(Long id, String postCode, Street street, String house, String apt, String entrance, String floor) {
		this.id = id;
		this.postCode = postCode;
		this.street = street;
		this.house = house;
		this.apt = apt;
		this.entrance = entrance;
		this.floor = floor;
	}
    /**
     * Находит через адресный классификатор область, район, город и улицу и создает по ним Address.
     * Если улица не найдена, используется пустая улица в найденном городе.
     */
    public static Address getAddressByPostClassifier(Context ctx, Long id, String postCode, String region_ua, String dictrict_ua, String city_ua, String street_ua, String house, String apt, String entrance, String floor, String streetType) throws JSONException, IOException, UnknownHostException, HttpException, NotFound {

		// Each name is checked before its own lookup, so an empty region, district, city or street
		// name ends in an IOException before any later request is made.
		if (region_ua.isEmpty()) { throw new IOException(); }
		Region region = Region.getRegionByName(ctx, region_ua);

		if (dictrict_ua.isEmpty()) { throw new IOException(); }
		District district = District.getDistrictByName(ctx, region, dictrict_ua);

		if (city_ua.isEmpty()) { throw new IOException(); }
		City city = City.getCityByName(ctx, region, district, city_ua);

		if (street_ua.isEmpty()) { throw new IOException(); }
		// The street-type word is removed by cutType and the rest is trimmed before searching.
		Street[] streets = Street.getStreets(ctx, region, district, city, cutType(street_ua).trim());
        // Only the first returned street is used; with none, an empty-named street is created in
        // the city that was found, so the address still carries its city.
        Street street = (streets.length == 0)? new Street("", "", "", city, null): streets[0];
		return new Address(id, postCode, street, house, apt, entrance, floor);
	}

	/**
	 * Removes street-type words in a fixed order of checks, each working on the result of the
	 * previous one. "вул Шевченка" loses four characters and becomes "Шевченка". In "Шевченка
	 * вулиця", the endsWith("вулиця") check matches first and cuts six characters, so the leftover
	 * trailing space is left for the caller's trim. "вулиця Шевченка" is cut and trimmed to
	 * "Шевченка".
	 */
	public static String cutType(String rawString) {
		String cutString = rawString;
		if (cutString.startsWith("вул ")) {
			cutString = cutString.substring(4);
		}
		if (cutString.startsWith("шосе ")) {
			cutString = cutString.substring(5);
		}
		if (cutString.endsWith("вулиця")) {
			cutString = cutString.substring(0, cutString.length() - 6);
		}
		if (cutString.endsWith(" вулиця")) {
			cutString = cutString.substring(0, cutString.length() - 7);
		}
		if (cutString.startsWith("вулиця")) {
			cutString = cutString.substring(6).trim();
		}
		if (cutString.startsWith(" вулиця")) {
			cutString = cutString.substring(7).trim();
		}
		return cutString;
	}
	
	/**
	 * Возвращает весь адрес
	 */
	@Override
	public String toString() {
		// Null fields print as the text "null"; the street renders through its own toString.
		return id + " " + postCode + " " + street + " " + house + " " + apt + " " + entrance + " " + floor;
	}
}
