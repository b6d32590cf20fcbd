/*
 * Answers the address classifier and office look-ups from the fixed Data set held in memory, so
 * results cover only the regions, districts, cities, streets, houses and offices listed in
 * data.txt, not every address a live classifier knows. handle picks the method by name, filters
 * and ranks records, turns each into a row of string values, and wraps the rows as JSON or as XML
 * depending on the request. Working hours, office flags and lock reasons are the fixed values read
 * from the file, and NOTES_UA is always empty here.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import stubs.server.Data.City;
import stubs.server.Data.District;
import stubs.server.Data.House;
import stubs.server.Data.Office;
import stubs.server.Data.Street;
import stubs.server.FakeServer.Req;

import static stubs.server.FakeServer.fail;

/**
 * The address classifier and office look-ups (/address-classifier and /address-classifier-ws).
 * With "Accept: application/json" the answer is {"Entries":{"Entry":[...]}}, otherwise XML with
 * Entry elements. All values are strings. Name filters match the start of the name or of a word in it.
 */
final class Classifier {
  private static final String[] DAYS = {"Понеділок", "Вівторок", "Середа", "Четвер", "П'ятниця", "Субота", "Неділя"},
      SHORT = {"Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Нд"};
  private final Data d;

  Classifier(Data d) { this.d = d; }

  Object handle(Req r, String method) {
    r.allow("GET");
    List<M> rows = switch (method) {
      case "get_regions_by_region_ua" -> rows(d.regions.values(), r, "region_name", g -> g.ua(), g -> g.en(), x -> true,
          g -> put(new M(), "REGION_ID", g.id(), "REGION_UA", g.ua(), "REGION_EN", g.en()));
      case "get_districts_by_region_id_and_district_ua" -> rows(d.districts.values(), r, "district", District::ua, District::en,
          x -> same(x.region().id(), r, "region_id"), x -> district(x, new M()));
      case "get_city_by_region_id_and_district_id_and_city_ua" -> rows(d.cities.values(), r, "city", City::ua, City::en,
          c -> same(c.district().region().id(), r, "region_id") && same(c.district().id(), r, "district_id"), c -> city(c, new M()));
      case "get_street_by_region_id_and_district_id_and_city_id_and_street_ua" -> rows(d.streets.values(), r, "street", Street::ua, Street::en,
          s -> same(s.city().id(), r, "city_id") && same(s.city().district().id(), r, "district_id")
              && same(s.city().district().region().id(), r, "region_id"),
          s -> city(s.city(), put(new M(), "STREET_ID", s.id(), "STREET_UA", s.ua(), "STREET_EN", s.en(), "STREETTYPE_UA", s.typeUa(),
              "STREETTYPE_EN", s.typeEn())));
      case "get_addr_house_by_street_id" -> houses(r);
      case "get_postoffices_by_postindex" -> r.q("pi") != null ? postindexCities(need(r, "pi")) : addresses(need(r, "pc"), null);
      case "get_address_by_postcode" -> addresses(need(r, "postcode"), r.q("lang") == null ? "UA" : r.q("lang").toUpperCase());
      case "get_postoffices_by_geolocation" -> nearOffices(r);
      case "get_postoffices_postdistricts_web" -> offices(o -> o.postcode().equals(need(r, "pc")));
      case "get_postoffices_web" -> r.q("city_id") != null ? offices(o -> inCity(o, r.q("city_id"))) : offices(o -> o.postcode().equals(need(r, "postindex")));
      case "get_postoffices_openhours_by_postindex" -> hours(o -> o.postcode().equals(need(r, "pc")), false);
      case "get_postoffices_openhours_by_id" -> hours(o -> o.id().equals(need(r, "id")), true);
      case "get_working_schedule_by_city_id" -> hours(o -> inCity(o, need(r, "city_id")), false);
      default -> throw fail(404, "Unknown address classifier method " + method);
    };
    return r.wantsJson ? M.of("Entries", M.of("Entry", rows)) : FakeServer.xml("Entries", "Entry", rows);
  }

  private static String need(Req r, String p) {
    if (r.q(p) == null) throw fail(400, "Parameter " + p + " is required");
    return r.q(p);
  }

  /** An id parameter filters only when given and non-empty. */
  private static boolean same(String id, Req r, String p) { return r.q(p) == null || r.q(p).equals(id); }

  private static boolean inCity(Office o, String cityId) { return o.city().id().equals(cityId) || o.pdCity().id().equals(cityId); }

  /** Filters by the name parameters (name_ua/name_en, or region_name/region_name_en) and orders exact matches first. */
  private static <T> List<M> rows(Iterable<T> all, Req r, String param, Function<T, String> ua, Function<T, String> en, Predicate<T> keep, Function<T, M> row) {
    String pUa = param.equals("region_name") ? param : param + "_ua", pEn = param + "_en";
    List<T> out = new ArrayList<>();
    for (T t : all) if (keep.test(t) && Data.matches(ua.apply(t), r.q(pUa)) && Data.matches(en.apply(t), r.q(pEn))) out.add(t);
    boolean byEn = r.q(pEn) != null;
    return Data.ranked(out, byEn ? r.q(pEn) : r.q(pUa), byEn ? en : ua).stream().map(row).toList();
  }

  private static M put(M m, Object... kv) {
    for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], String.valueOf(kv[i + 1]));
    return m;
  }

  private static M district(District x, M m) {
    return put(m, "DISTRICT_ID", x.id(), "DISTRICT_UA", x.ua(), "DISTRICT_EN", x.en(),
        "REGION_ID", x.region().id(), "REGION_UA", x.region().ua(), "REGION_EN", x.region().en());
  }

  private static M city(City c, M m) {
    put(m, "CITY_ID", c.id(), "CITY_UA", c.ua(), "CITY_EN", c.en(), "CITYTYPE_UA", c.kind().equals("м.") ? "місто" : "село",
        "SHORTCITYTYPE_UA", c.kind(), "LATTITUDE", c.lat(), "LONGITUDE", c.lng());
    return district(c.district(), m);
  }

  private String typeShort(String pc) {
    Office o = d.officeOfPostcode(pc);
    return o == null ? "" : o.type();
  }

  // ---- addresses ----

  private List<M> houses(Req r) {
    String street = need(r, "street_id"), number = r.q("housenumber");
    if (!d.streets.containsKey(street)) throw fail(404, "Street " + street + " not found");
    return d.houses.stream().filter(h -> h.street().id().equals(street) && (number == null || Data.low(h.number()).equals(Data.low(number))))
        .map(h -> put(new M(), "STREET_ID", street, "HOUSENUMBER_UA", h.number(), "POSTCODE", h.postcode())).toList();
  }

  /** Cities served by a post code (get_postoffices_by_postindex?pi=). */
  private List<M> postindexCities(String pc) {
    return d.citiesOfPostcode(pc).stream().map(c -> put(new M(), "PDREGION_ID", c.district().region().id(), "REGION_UA", c.district().region().ua(),
        "REGION_EN", c.district().region().en(), "PDDISTRICT_ID", c.district().id(), "DISTRICT_UA", c.district().ua(), "DISTRICT_EN", c.district().en(),
        "POCITY_ID", c.id(), "PDCITY_UA", c.ua(), "PDCITY_EN", c.en(), "POSTINDEX", pc)).toList();
  }

  /** Every house under a post code: get_postoffices_by_postindex?pc= (lang null) or get_address_by_postcode (lang UA or EN). */
  private List<M> addresses(String pc, String lang) {
    if (lang != null && !lang.equals("UA") && !lang.equals("EN")) throw fail(400, "lang must be UA or EN");
    List<M> out = new ArrayList<>();
    for (House h : d.housesWithPostcode(pc)) {
      Street s = h.street();
      City c = s.city();
      District x = c.district();
      boolean ua = !"EN".equals(lang);
      out.add(lang == null
          ? put(new M(), "POREGION_ID", x.region().id(), "REGION_UA", x.region().ua(), "REGION_EN", x.region().en(), "PODISTRICT_ID", x.id(),
              "DISTRICT_UA", x.ua(), "DISTRICT_EN", x.en(), "PDCITY_ID", c.id(), "CITY_UA", c.ua(), "CITY_EN", c.en(), "POSTREET_ID", s.id(),
              "STREET_UA", s.ua(), "STREET_EN", s.en(), "STREETTYPE_UA", s.typeUa(), "STREETTYPE_EN", s.typeEn(), "TYPE_SHORT", typeShort(pc),
              "HOUSENUMBER", h.number(), "POSTCODE", pc)
          : put(new M(), "REGION_ID", x.region().id(), "REGION_NAME", ua ? x.region().ua() : x.region().en(), "DISTRICT_ID", x.id(),
              "DISTRICT_NAME", ua ? x.ua() : x.en(), "CITY_ID", c.id(), "CITY_NAME", ua ? c.ua() : c.en(), "STREET_ID", s.id(),
              "STREET_NAME", ua ? s.ua() : s.en(), "STREETTYPE_NAME", ua ? s.typeUa() : s.typeEn(), "HOUSENUMBER", h.number(),
              "POSTCODE", pc, "TYPE_SHORT", typeShort(pc)));
    }
    return out;
  }

  // ---- offices ----

  private static double number(Req r, String p, double def) {
    if (r.q(p) == null && !Double.isNaN(def)) return def;
    try { return Double.parseDouble(need(r, p).replace(',', '.')); } catch (NumberFormatException e) { throw fail(400, "Parameter " + p + " must be a number"); }
  }

  /** Offices within maxdistance km (default 5), nearest first. */
  private List<M> nearOffices(Req r) {
    double lat = number(r, "lat", Double.NaN), lng = number(r, "long", Double.NaN), max = number(r, "maxdistance", 5);
    return d.offices.values().stream().filter(o -> Data.km(lat, lng, o.lat(), o.lng()) <= max)
        .sorted(Comparator.comparingDouble(o -> Data.km(lat, lng, o.lat(), o.lng())))
        .map(o -> put(new M(), "ID", o.id(), "POSTFILIALNAME", o.name(), "POSTINDEX", o.postcode(), "LATITUDE", o.lat(), "LONGITUDE", o.lng(),
            "CITYNAME", o.pdCity().ua(), "ADDRESS", o.address(), "TYPE_ACRONYM", o.type(),
            "DISTANCE", String.format(java.util.Locale.ROOT, "%.3f", Data.km(lat, lng, o.lat(), o.lng())))).toList();
  }

  private List<M> offices(Predicate<Office> which) { return d.offices.values().stream().filter(which).map(this::office).toList(); }

  /** The full office record; TYPE_ACRONYM and PDCITY_UA come before CITY_UA, as the app's XML readers need. */
  private M office(Office o) {
    String name = switch (o.type()) {
      case "МВПЗ" -> "Міське відділення поштового зв'язку ";
      case "СВПЗ" -> "Сільське відділення поштового зв'язку ";
      default -> "Пункт видачі ";
    } + o.name();
    M m = put(new M(), "ID", o.id(), "TYPE_ACRONYM", o.type(), "PDCITY_ID", o.pdCity().id(), "PDCITY_UA", o.pdCity().ua(),
        "PDCITY_EN", o.pdCity().en(), "PO_LONG", name, "PO_SHORT", o.name(), "POSTINDEX", o.postcode());
    return put(city(o.city(), m), "LATTITUDE", o.lat(), "LONGITUDE", o.lng(), "STREET_UA", o.street().ua(), "STREET_EN", o.street().en(),
        "STREETTYPE_UA", o.street().typeUa(), "HOUSENUMBER", o.house(), "ADDRESS", o.address(), "PHONE", o.phone(),
        "IS_AUTOMATED", o.flag(0), "IS_SMARTBOX", o.flag(1), "IS_DHL", o.flag(2), "POSTTERMINAL", o.flag(3), "IS_CASH", o.flag(4),
        "IS_FLAGMAN", o.flag(5), "POSTOFFICE_TYPE", o.type(), "LOCK_UA", o.lock(), "FULLNAME", name, "NOTES_UA", "");
  }

  /** One row per working ("W") or break ("D") interval; with officeFields each row also carries the office record. */
  private List<M> hours(Predicate<Office> which, boolean officeFields) {
    List<M> out = new ArrayList<>();
    for (Office o : d.offices.values())
      if (which.test(o)) for (Data.Hours h : o.hours())
        out.add(put(officeFields ? office(o) : new M(), "id", o.id(), "POSTCODE", o.postcode(), "POSTOFFICE_TYPE", o.type(),
            "SHORTNAME", o.name(), "DAYOFWEEK_NUM", h.day(), "DAYOFWEEK_UA", DAYS[h.day() - 1], "DAYOFWEEK_SHORTNAME_UA",
            SHORT[h.day() - 1], "INTERVALTYPE", h.type(), "TFROM", h.from(), "TTO", h.to(), "LOCK_REASON", o.lock(),
            "CITY_ID", o.pdCity().id()));
    return out;
  }
}
