/*
 * Loads the fixed records of data.txt once into in-memory maps and lists that Classifier and Ecom
 * read; nothing here queries a live address, tariff, rate or tracking database. load reads the
 * file line by line and skips blank and # lines. add files each pipe-split record by its first
 * field and resolves parent ids against records read earlier, so a parent record must come before
 * its children in the file.
 */
package stubs.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

/** The fake server's fixed data set, read from data.txt on the class path. */
final class Data {
  record Region(String id, String ua, String en) {}
  record District(String id, Region region, String ua, String en) {}
  record City(String id, District district, String ua, String en, String kind, double lat, double lng, boolean courier) {}
  record Street(String id, City city, String ua, String en, String typeUa, String typeEn, String shortUa) {}
  record House(Street street, String number, String postcode) {}
  record Hours(int day, String from, String to, String type) {}
  record Office(String id, String postcode, City city, City pdCity, String type, String name, Street street,
      String house, double lat, double lng, String flags, String phone, String lock, List<Hours> hours) {
    String flag(int i) { return String.valueOf(flags.charAt(i)); }
    String address() { return street.shortUa() + " " + street.ua() + ", " + house; }
  }
  record Event(String barcode, int mailType, int code, String date, String index, String place, String country, String name) {}
  record Rate(String cc, int r030, String txt, double rate) {}
  record Country(String iso, String name, int zone, double ground, double avia, double ems) {}
  record Box(String code, String tariff, int count, int maxGrams, int maxSide, String owner) {}

  final Map<String, Region> regions = new LinkedHashMap<>();
  final Map<String, District> districts = new LinkedHashMap<>();
  final Map<String, City> cities = new LinkedHashMap<>();
  final Map<String, Street> streets = new LinkedHashMap<>();
  final List<House> houses = new ArrayList<>();
  final Map<String, Office> offices = new LinkedHashMap<>();
  /**
   * Tracking events are only those listed in data.txt, so a barcode that is not in the file has no
   * events, unlike live tracking.
   */
  final Map<String, List<Event>> events = new LinkedHashMap<>();
  /**
   * Exchange rates are fixed values from data.txt and stay the same for the whole run, unlike
   * current rates.
   */
  final Map<String, Rate> rates = new LinkedHashMap<>();
  final Map<String, Country> countries = new LinkedHashMap<>();
  final Map<String, Box> boxes = new LinkedHashMap<>();
  /** Price tables: "dom|TYPE" and "let|TYPE" map up-to-grams to price; "int|PACKAGE|zone" gives base, perKg, max. */
  final Map<String, TreeMap<Integer, Double>> weightPrices = new LinkedHashMap<>();
  final Map<String, double[]> intl = new LinkedHashMap<>();
  final Map<String, Double> opts = new LinkedHashMap<>();
  /** address, client and group records, handed to the ecom store as its initial content. */
  final List<String[]> seeds = new ArrayList<>();

  static Data load() throws IOException {
    Data d = new Data();
    try (InputStream in = Data.class.getResourceAsStream("data.txt")) {
      if (in == null) throw new IOException("data.txt not found on the class path");
      BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
      int n = 0;
      for (String line; (line = r.readLine()) != null; ) {
        n++;
        if (line.isBlank() || line.startsWith("#")) continue;
        try { d.add(line.split("\\|", -1)); } catch (RuntimeException e) {
          throw new IOException("data.txt line " + n + ": " + e, e);
        }
      }
    }
    return d;
  }

  private static <T> T need(Map<String, T> m, String id) {
    T t = m.get(id);
    if (t == null) throw new IllegalArgumentException("unknown id " + id);
    return t;
  }

  private void add(String[] f) {
    switch (f[0]) {
      case "region" -> regions.put(f[1], new Region(f[1], f[2], f[3]));
      case "district" -> districts.put(f[1], new District(f[1], need(regions, f[2]), f[3], f[4]));
      case "city" -> cities.put(f[1], new City(f[1], need(districts, f[2]), f[3], f[4], f[5],
          Double.parseDouble(f[6]), Double.parseDouble(f[7]), f[8].equals("1")));
      case "street" -> streets.put(f[1], new Street(f[1], need(cities, f[2]), f[3], f[4], f[5], f[6], f[7]));
      case "house" -> {
        for (String part : f[3].split(",")) {
          String[] ab = part.split("-");
          if (ab.length == 2) for (int k = Integer.parseInt(ab[0]); k <= Integer.parseInt(ab[1]); k++)
            houses.add(new House(need(streets, f[1]), String.valueOf(k), f[2]));
          else houses.add(new House(need(streets, f[1]), part, f[2]));
        }
      }
      case "office" -> {
        List<Hours> hours = new ArrayList<>();
        for (String spec : f[14].split(";")) {
          String[] p = spec.trim().split(" ");
          for (int day : days(p[0])) {
            String[] w = p[1].split("-");
            hours.add(new Hours(day, w[0], w[1], "W"));
            if (p.length > 2) { String[] b = p[2].split("-"); hours.add(new Hours(day, b[0], b[1], "D")); }
          }
        }
        City city = need(cities, f[3]);
        offices.put(f[1], new Office(f[1], f[2], city, f[4].isEmpty() ? city : need(cities, f[4]), f[5], f[6],
            need(streets, f[7]), f[8], Double.parseDouble(f[9]), Double.parseDouble(f[10]), f[11], f[12], f[13], hours));
      }
      case "event" -> events.computeIfAbsent(f[1], k -> new ArrayList<>()).add(new Event(f[1], Integer.parseInt(f[2]),
          Integer.parseInt(f[3]), f[4], f[5], f[6], f[7], f[8]));
      case "rate" -> rates.put(f[1], new Rate(f[1], Integer.parseInt(f[2]), f[3], Double.parseDouble(f[4])));
      case "dom", "let" -> weightPrices.computeIfAbsent(f[0] + "|" + f[1], k -> new TreeMap<>())
          .put(Integer.parseInt(f[2]), Double.parseDouble(f[3]));
      case "int" -> intl.put(f[1] + "|" + f[2], new double[]{Double.parseDouble(f[3]), Double.parseDouble(f[4]), Double.parseDouble(f[5])});
      case "opt" -> opts.put(f[1], Double.parseDouble(f[2]));
      case "country" -> countries.put(f[1], new Country(f[1], f[2], Integer.parseInt(f[3]),
          Double.parseDouble(f[4]), Double.parseDouble(f[5]), Double.parseDouble(f[6])));
      case "smartbox" -> boxes.put(f[1], new Box(f[1], f[2], Integer.parseInt(f[3]), Integer.parseInt(f[4]), Integer.parseInt(f[5]), f[6]));
      case "address", "client", "group" -> seeds.add(f);
      default -> throw new IllegalArgumentException("unknown record kind " + f[0]);
    }
  }

  private static List<Integer> days(String spec) {
    List<Integer> out = new ArrayList<>();
    for (String p : spec.split(",")) {
      String[] ab = p.split("-");
      for (int k = Integer.parseInt(ab[0]); k <= Integer.parseInt(ab[ab.length - 1]); k++) out.add(k);
    }
    return out;
  }

  double opt(String name) {
    Double v = opts.get(name);
    if (v == null) throw new IllegalStateException("option " + name + " missing in data.txt");
    return v;
  }

  // ---- search helpers ----

  static String low(String s) { return s == null ? "" : s.toLowerCase(Locale.ROOT).replace('’', '\'').replace('ʼ', '\''); }

  /** True when q is empty or the name, or one of its words, starts with q (case-insensitive). */
  static boolean matches(String name, String q) {
    return q == null || q.isEmpty() || (" " + low(name).replace('-', ' ')).contains(" " + low(q));
  }

  /** Sorts exact matches first, then by name. */
  static <T> List<T> ranked(List<T> list, String q, Function<T, String> name) {
    list.sort(Comparator.comparing((T t) -> !low(name.apply(t)).equals(low(q))).thenComparing(t -> name.apply(t)));
    return list;
  }

  List<House> housesWithPostcode(String pc) {
    List<House> out = new ArrayList<>();
    for (House h : houses) if (h.postcode().equals(pc)) out.add(h);
    return out;
  }

  /** Cities served by a post code: those with houses or an office under it. */
  List<City> citiesOfPostcode(String pc) {
    List<City> out = new ArrayList<>();
    for (House h : housesWithPostcode(pc)) if (!out.contains(h.street().city())) out.add(h.street().city());
    for (Office o : offices.values()) if (o.postcode().equals(pc) && !out.contains(o.city())) out.add(o.city());
    return out;
  }

  Office officeOfPostcode(String pc) {
    for (Office o : offices.values()) if (o.postcode().equals(pc)) return o;
    return null;
  }

  /** Distance in km between two points (haversine). */
  static double km(double lat1, double lng1, double lat2, double lng2) {
    double r = Math.toRadians(lat2 - lat1), g = Math.toRadians(lng2 - lng1);
    double a = Math.pow(Math.sin(r / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(g / 2), 2);
    return 6371 * 2 * Math.asin(Math.sqrt(a));
  }

  City nearestCity(double lat, double lng) {
    City best = null;
    for (City c : cities.values())
      if (best == null || km(lat, lng, c.lat(), c.lng()) < km(lat, lng, best.lat(), best.lng())) best = c;
    return best;
  }

  Country country(String iso) {
    Country c = countries.get(iso);
    return c != null ? c : countries.get("*");
  }
}
