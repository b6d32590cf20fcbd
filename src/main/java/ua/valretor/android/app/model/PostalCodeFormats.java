/*
 * Holds three static tables of postal code data, each an ordered list keyed by country code
 * strings: a plain list of codes, a list pairing codes with exactly one fixed value each, and a
 * list pairing codes with one or more format strings. Nothing here searches or matches these
 * values; callers pick a table and look a code up in it. Because some codes appear in more than
 * one table, the order in which a caller consults the tables decides what it gets. All three lists
 * are built once, in declaration order, when the class is first initialized.
 */
package ua.valretor.android.app.model;

import java.util.Arrays;
import java.util.List;

/**
 * The class is used only through its static fields. It declares no constructor or methods, so Java
 * supplies a default public constructor, but an instance adds nothing because every member is
 * static.
 */
public class PostalCodeFormats {

	/**
	 * These country codes are built with List.of, so the list is unmodifiable and add, remove or
	 * set throw UnsupportedOperationException. Calling contains(null) throws NullPointerException
	 * rather than returning false. Matching uses case-sensitive String equality, so "HK" is found
	 * but "hk" is not. HM, HK and MO also have fixed values in singleIndexPerCountryList, and TZ,
	 * PA, GH and UG, among others, also have entries in getPostalCodeFormats. A caller that checks
	 * this list first gets the listed result for them, while one that checks the other tables
	 * first gets their values.
	 */
	public static List<String> noIndexCountriesList = List.of("AO", "MR", "AG", "MO", "AW", "ML", "BS", "TZ", "BZ", "AE", "BJ", "HM", "BO", "CK", "BW",
			"PA", "BF", "SS", "BI", "CG", "VU", "CI", "UM", "RW", "GH", "ST", "GY", "SC", "HK", "KN", "GD", "LC", "GM", "SY", "CD", "SX", "TL", "SB",
			"DJ", "SO", "DM", "SR", "GQ", "SL", "ER", "TK", "YE", "TO", "ZM", "TV", "ZW", "UG", "FJ", "CM", "CF", "QA", "TD", "KM", "JM", "KP", "CW",
			"LR", "LY");

	/**
	 * Each code is paired with a one-element List.of, so every entry carries exactly one value,
	 * and both the outer and inner lists are unmodifiable. Some values are all digits, such as
	 * "6798" for CX, and others mix letters, spaces or hyphens, such as "AI-2640" for AI. The WS
	 * value begins with "AS", which is also a code with its own entry in getPostalCodeFormats.
	 * That value is stored as written and is not checked against that entry here. Finding a code
	 * means a linear scan, because a List offers no keyed access.
	 */
	public static List<CountryPostalCodeFormatModel> singleIndexPerCountryList = List.of(new CountryPostalCodeFormatModel("IO", List.of("BBND 1ZZ")),
			new CountryPostalCodeFormatModel("CX", List.of("6798")), new CountryPostalCodeFormatModel("CC", List.of("6799")),
			new CountryPostalCodeFormatModel("FK", List.of("F1QQ 1ZZ")), new CountryPostalCodeFormatModel("GS", List.of("SIQQ 1ZZ")),
			new CountryPostalCodeFormatModel("TF", List.of("97408")), new CountryPostalCodeFormatModel("GI", List.of("GX11 1AA")),
			new CountryPostalCodeFormatModel("HM", List.of("7151")), new CountryPostalCodeFormatModel("VA", List.of("00120")),
			new CountryPostalCodeFormatModel("HK", List.of("999077")), new CountryPostalCodeFormatModel("MO", List.of("999078")),
			new CountryPostalCodeFormatModel("NR", List.of("NRU68")), new CountryPostalCodeFormatModel("NU", List.of("9974")),
			new CountryPostalCodeFormatModel("NF", List.of("2899")), new CountryPostalCodeFormatModel("SH", List.of("STHL 1ZZ")),
			new CountryPostalCodeFormatModel("AI", List.of("AI-2640")), new CountryPostalCodeFormatModel("TC", List.of("TKCA 1ZZ")),
			new CountryPostalCodeFormatModel("WS", List.of("AS 96799")));

	/**
	 * This is a field, not a method, despite its name, so it is read as
	 * PostalCodeFormats.getPostalCodeFormats with no parentheses. Each code is paired with its
	 * format strings in the order listed: for example, GB has six alternatives and US has "99999"
	 * and "99999-9999". The inner lists come from Arrays.asList, so they are fixed-size but still
	 * allow set, unlike the other tables, while the outer list is unmodifiable. CN appears twice
	 * with the same single pattern, so a scan that stops at the first match and one that collects
	 * every match agree on its format. One entry uses "-" as its code, and only a lookup with that
	 * exact string reaches it.
	 */
	public static List<CountryPostalCodeFormatModel> getPostalCodeFormats = List.of(new CountryPostalCodeFormatModel("AU", Arrays.asList("9999", "AAA9999")),
			new CountryPostalCodeFormatModel("AT", Arrays.asList("9999")), new CountryPostalCodeFormatModel("AZ", Arrays.asList("AZ9999")),
			new CountryPostalCodeFormatModel("AX", Arrays.asList("AX-99999")), new CountryPostalCodeFormatModel("DZ", Arrays.asList("99999")),
			new CountryPostalCodeFormatModel("AS", Arrays.asList("99999", "99999-9999")), new CountryPostalCodeFormatModel("EG", Arrays.asList("99999")),
			new CountryPostalCodeFormatModel("AR", Arrays.asList("A9999AAA")), new CountryPostalCodeFormatModel("BB", Arrays.asList("BB99999")),
			new CountryPostalCodeFormatModel("BM", Arrays.asList("AA99")), new CountryPostalCodeFormatModel("BA", Arrays.asList("99999")),
			new CountryPostalCodeFormatModel("VG", Arrays.asList("VG9999")), new CountryPostalCodeFormatModel("BN", Arrays.asList("AA9999")),
			new CountryPostalCodeFormatModel("LU", Arrays.asList("L-9999")), new CountryPostalCodeFormatModel("VE", Arrays.asList("9999", "9999-A")),
			new CountryPostalCodeFormatModel("VI", Arrays.asList("99999", "99999-9999")), new CountryPostalCodeFormatModel("GA", Arrays.asList("99")),
			new CountryPostalCodeFormatModel("GP", Arrays.asList("99999")), new CountryPostalCodeFormatModel("GG", Arrays.asList("AAA 9AA")),
			new CountryPostalCodeFormatModel("GL", Arrays.asList("9999")), new CountryPostalCodeFormatModel("GE", Arrays.asList("9999")),
			new CountryPostalCodeFormatModel("GU", Arrays.asList("99999", "99999-9999")), new CountryPostalCodeFormatModel("CD", Arrays.asList("9999999")),
			new CountryPostalCodeFormatModel("TL", Arrays.asList("TL99999")), new CountryPostalCodeFormatModel("LK", Arrays.asList("99999")),
			new CountryPostalCodeFormatModel("IL", Arrays.asList("9999999")), new CountryPostalCodeFormatModel("KW", Arrays.asList("99999")),
			new CountryPostalCodeFormatModel("PS", Arrays.asList("P999", "P9999999")), new CountryPostalCodeFormatModel("JE", Arrays.asList("AAA 9AA")),
			new CountryPostalCodeFormatModel("DO", Arrays.asList("99999")), new CountryPostalCodeFormatModel("EH", Arrays.asList("99999")),
			new CountryPostalCodeFormatModel("IE", Arrays.asList("A99")), new CountryPostalCodeFormatModel("AF", Arrays.asList("9999")),
			new CountryPostalCodeFormatModel("IR", Arrays.asList("999999", "999999-9999")), new CountryPostalCodeFormatModel("PK", Arrays.asList("99999")),
			new CountryPostalCodeFormatModel("IT", Arrays.asList("99999")), new CountryPostalCodeFormatModel("JO", Arrays.asList("99999")),
			new CountryPostalCodeFormatModel("KY", Arrays.asList("KY9-9999")), new CountryPostalCodeFormatModel("CA", Arrays.asList("A9A 9A9")),
			new CountryPostalCodeFormatModel("KG", Arrays.asList("999999")), new CountryPostalCodeFormatModel("CN", Arrays.asList("999999")),
			new CountryPostalCodeFormatModel("AD", Arrays.asList("AD999")), new CountryPostalCodeFormatModel("LI", Arrays.asList("9999")),
			new CountryPostalCodeFormatModel("MC", Arrays.asList("99999")), new CountryPostalCodeFormatModel("BH", Arrays.asList("999", "9999")),
			new CountryPostalCodeFormatModel("BE", Arrays.asList("9999")), new CountryPostalCodeFormatModel("BT", Arrays.asList("99999")),
			new CountryPostalCodeFormatModel("DK", Arrays.asList("9999")), new CountryPostalCodeFormatModel("ES", Arrays.asList("99999")),
			new CountryPostalCodeFormatModel("KH", Arrays.asList("999999")), new CountryPostalCodeFormatModel("LS", Arrays.asList("999")),
			new CountryPostalCodeFormatModel("MA", Arrays.asList("99999")), new CountryPostalCodeFormatModel("NP", Arrays.asList("99999")),
			new CountryPostalCodeFormatModel("NL", Arrays.asList("9999", "9999 AA")), new CountryPostalCodeFormatModel("NO", Arrays.asList("9999")),
			new CountryPostalCodeFormatModel("SA", Arrays.asList("AAAA9999", "99999", "99999-9999")), new CountryPostalCodeFormatModel("SZ", Arrays.asList("A999")),
			new CountryPostalCodeFormatModel("TH", Arrays.asList("99999")), new CountryPostalCodeFormatModel("SE", Arrays.asList("999999", "SE-999 99")),
			new CountryPostalCodeFormatModel("LA", Arrays.asList("99999")), new CountryPostalCodeFormatModel("LV", Arrays.asList("LV-9999")),
			new CountryPostalCodeFormatModel("LT", Arrays.asList("LT-99999")), new CountryPostalCodeFormatModel("LB", Arrays.asList("9999", "99 999 999")),
			new CountryPostalCodeFormatModel("YT", Arrays.asList("99999")), new CountryPostalCodeFormatModel("MY", Arrays.asList("99999")),
			new CountryPostalCodeFormatModel("MV", Arrays.asList("99999")), new CountryPostalCodeFormatModel("MQ", Arrays.asList("99999")),
			new CountryPostalCodeFormatModel("MX", Arrays.asList("99999")), new CountryPostalCodeFormatModel("MN", Arrays.asList("99999", "99999-9999")),
			new CountryPostalCodeFormatModel("MS", Arrays.asList("MSR9999")), new CountryPostalCodeFormatModel("BD", Arrays.asList("9999")),
			new CountryPostalCodeFormatModel("NZ", Arrays.asList("9999")), new CountryPostalCodeFormatModel("NC", Arrays.asList("99999")),
			new CountryPostalCodeFormatModel("TZ", Arrays.asList("99999")), new CountryPostalCodeFormatModel("IM", Arrays.asList("AAA 9AA")),
			new CountryPostalCodeFormatModel("PG", Arrays.asList("999")), new CountryPostalCodeFormatModel("ZA", Arrays.asList("9999")),
			new CountryPostalCodeFormatModel("PN", Arrays.asList("AAAA 9AA")), new CountryPostalCodeFormatModel("PT", Arrays.asList("9999-999")),
			new CountryPostalCodeFormatModel("PR", Arrays.asList("99999", "99999-9999")), new CountryPostalCodeFormatModel("SI", Arrays.asList("9999")),
			new CountryPostalCodeFormatModel("NA", Arrays.asList("99999")), new CountryPostalCodeFormatModel("AL", Arrays.asList("9999")),
			new CountryPostalCodeFormatModel("BY", Arrays.asList("999999")), new CountryPostalCodeFormatModel("BG", Arrays.asList("9999")),
			new CountryPostalCodeFormatModel("AM", Arrays.asList("9999")), new CountryPostalCodeFormatModel("HT", Arrays.asList("HT9999")),
			new CountryPostalCodeFormatModel("GH", Arrays.asList("AA-999-9999", "AA-999")), new CountryPostalCodeFormatModel("GT", Arrays.asList("99999")),
			new CountryPostalCodeFormatModel("GN", Arrays.asList("999")), new CountryPostalCodeFormatModel("GW", Arrays.asList("9999")),
			new CountryPostalCodeFormatModel("HN", Arrays.asList("99999")), new CountryPostalCodeFormatModel("DJ", Arrays.asList("99999")),
			new CountryPostalCodeFormatModel("EC", Arrays.asList("999999")), new CountryPostalCodeFormatModel("SV", Arrays.asList("9999")),
			new CountryPostalCodeFormatModel("EE", Arrays.asList("99999")), new CountryPostalCodeFormatModel("ZM", Arrays.asList("99999")),
			new CountryPostalCodeFormatModel("IN", Arrays.asList("999999")), new CountryPostalCodeFormatModel("ID", Arrays.asList("99999")),
			new CountryPostalCodeFormatModel("IQ", Arrays.asList("99999")), new CountryPostalCodeFormatModel("IS", Arrays.asList("999")),
			new CountryPostalCodeFormatModel("CV", Arrays.asList("9999")), new CountryPostalCodeFormatModel("KZ", Arrays.asList("999999", "A99A9A9")),
			new CountryPostalCodeFormatModel("KE", Arrays.asList("99999")), new CountryPostalCodeFormatModel("CY", Arrays.asList("CY-9999")),
			new CountryPostalCodeFormatModel("KI", Arrays.asList("AA9999")), new CountryPostalCodeFormatModel("CO", Arrays.asList("999999")),
			new CountryPostalCodeFormatModel("KR", Arrays.asList("99999")), new CountryPostalCodeFormatModel("CR", Arrays.asList("99999")),
			new CountryPostalCodeFormatModel("CU", Arrays.asList("99999")), new CountryPostalCodeFormatModel("LR", Arrays.asList("9999")),
			new CountryPostalCodeFormatModel("MU", Arrays.asList("99999")), new CountryPostalCodeFormatModel("MG", Arrays.asList("999")),
			new CountryPostalCodeFormatModel("MK", Arrays.asList("9999")), new CountryPostalCodeFormatModel("MW", Arrays.asList("999999")),
			new CountryPostalCodeFormatModel("MT", Arrays.asList("AAA", "AA 99", "AAA 9999")), new CountryPostalCodeFormatModel("MH", Arrays.asList("99999", "99999-9999")),
			new CountryPostalCodeFormatModel("MZ", Arrays.asList("9999")), new CountryPostalCodeFormatModel("MD", Arrays.asList("MD-9999")),
			new CountryPostalCodeFormatModel("NE", Arrays.asList("9999")), new CountryPostalCodeFormatModel("NI", Arrays.asList("99999")),
			new CountryPostalCodeFormatModel("PW", Arrays.asList("99999", "99999-9999")), new CountryPostalCodeFormatModel("PA", Arrays.asList("9999")),
			new CountryPostalCodeFormatModel("PY", Arrays.asList("999999")), new CountryPostalCodeFormatModel("PE", Arrays.asList("99999")),
			new CountryPostalCodeFormatModel("PL", Arrays.asList("99-999")), new CountryPostalCodeFormatModel("SM", Arrays.asList("99999")),
			new CountryPostalCodeFormatModel("SN", Arrays.asList("99999")), new CountryPostalCodeFormatModel("SG", Arrays.asList("999999")),
			new CountryPostalCodeFormatModel("MM", Arrays.asList("99999", "9999999")), new CountryPostalCodeFormatModel("SD", Arrays.asList("99999")),
			new CountryPostalCodeFormatModel("TJ", Arrays.asList("999999")), new CountryPostalCodeFormatModel("TT", Arrays.asList("999999")),
			new CountryPostalCodeFormatModel("UG", Arrays.asList("99999")), new CountryPostalCodeFormatModel("UZ", Arrays.asList("999999")),
			new CountryPostalCodeFormatModel("PH", Arrays.asList("9999")), new CountryPostalCodeFormatModel("FI", Arrays.asList("FI-99999")),
			new CountryPostalCodeFormatModel("HR", Arrays.asList("HR-99999")), new CountryPostalCodeFormatModel("CL", Arrays.asList("9999999")),
			new CountryPostalCodeFormatModel("RE", Arrays.asList("99999")), new CountryPostalCodeFormatModel("RU", Arrays.asList("999999")),
			new CountryPostalCodeFormatModel("RO", Arrays.asList("999999")), new CountryPostalCodeFormatModel("-", Arrays.asList("AAA 9AA")),
			new CountryPostalCodeFormatModel("BL", Arrays.asList("99999")), new CountryPostalCodeFormatModel("MF", Arrays.asList("99999")),
			new CountryPostalCodeFormatModel("PM", Arrays.asList("99999")), new CountryPostalCodeFormatModel("VC", Arrays.asList("VC9999")),
			new CountryPostalCodeFormatModel("KN", Arrays.asList("KN9999")), new CountryPostalCodeFormatModel("LC", Arrays.asList("LC999-999")),
			new CountryPostalCodeFormatModel("RS", Arrays.asList("999999", "99999")), new CountryPostalCodeFormatModel("SK", Arrays.asList("999 99")),
			new CountryPostalCodeFormatModel("VN", Arrays.asList("999999")), new CountryPostalCodeFormatModel("MP", Arrays.asList("99999", "99999-9999")),
			new CountryPostalCodeFormatModel("GB", Arrays.asList("A9 9AA", "A99 9AA", "A9A 9AA", "AA9A 9AA", "AA99 9AA", "AA9 9AA")),
			new CountryPostalCodeFormatModel("US", Arrays.asList("99999", "99999-9999")), new CountryPostalCodeFormatModel("OM", Arrays.asList("999")),
			new CountryPostalCodeFormatModel("UY", Arrays.asList("99999")), new CountryPostalCodeFormatModel("TW", Arrays.asList("99999")),
			new CountryPostalCodeFormatModel("TN", Arrays.asList("9999")), new CountryPostalCodeFormatModel("TR", Arrays.asList("99999")),
			new CountryPostalCodeFormatModel("TM", Arrays.asList("999999")), new CountryPostalCodeFormatModel("HU", Arrays.asList("9999")),
			new CountryPostalCodeFormatModel("UA", Arrays.asList("99999")), new CountryPostalCodeFormatModel("WF", Arrays.asList("99999")),
			new CountryPostalCodeFormatModel("FO", Arrays.asList("FO-999")), new CountryPostalCodeFormatModel("ET", Arrays.asList("9999")),
			new CountryPostalCodeFormatModel("DE", Arrays.asList("99999")), new CountryPostalCodeFormatModel("BR", Arrays.asList("99999-999")),
			new CountryPostalCodeFormatModel("NG", Arrays.asList("999999")), new CountryPostalCodeFormatModel("FM", Arrays.asList("99999", "99999-9999")),
			new CountryPostalCodeFormatModel("GF", Arrays.asList("99999")), new CountryPostalCodeFormatModel("PF", Arrays.asList("99999", "99999-9999")),
			new CountryPostalCodeFormatModel("FR", Arrays.asList("99999")), new CountryPostalCodeFormatModel("CZ", Arrays.asList("999 99")),
			new CountryPostalCodeFormatModel("ME", Arrays.asList("99999")), new CountryPostalCodeFormatModel("CH", Arrays.asList("9999")),
			new CountryPostalCodeFormatModel("SJ", Arrays.asList("9999")), new CountryPostalCodeFormatModel("CN", Arrays.asList("999999")),
			new CountryPostalCodeFormatModel("JP", Arrays.asList("999-9999")));
}
