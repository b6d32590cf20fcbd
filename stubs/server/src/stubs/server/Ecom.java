/*
 * Imitates the ecom API with all state kept in maps in memory: addresses, clients with their
 * address links, shipments, groups and smart-box owners start from the seed records of Data and
 * are gone when the process ends. handle matches the method and path against patterns through on,
 * which records the captured path segments in cap for c. When only the method differs from a known
 * path the answer is 405, otherwise 404. Prices come from the fixed tables and options in
 * data.txt, so they need not match current tariffs.
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

import stubs.server.FakeServer.Req;
import stubs.server.FakeServer.Resp;

import static stubs.server.FakeServer.fail;

/** The ecom API (/ecom/0.0.1/...): addresses, clients, shipments, groups, smart boxes and prices, kept in memory. */
final class Ecom {
  private static final Set<String> DOMESTIC = Set.of("STANDARD", "EXPRESS", "DOCUMENT"), DELIVERY = Set.of("W2W", "W2D", "D2W", "D2D"),
      CLIENT_FIELDS = Set.of("type", "name", "firstName", "middleName", "lastName", "latinName", "contactPersonName", "email",
          "phoneNumber", "edrpou", "tin", "bankCode", "bankAccount", "externalId", "checkOnDeliveryAllowed", "resident");
  /** Barcode prefixes of international package types (the keys are also the known package types). */
  private static final Map<String, String> PREFIX = Map.of("LETTER", "RR", "DECLARED_VALUE", "VV", "SMALL_BAG", "RB", "PRIME", "LX",
      "BANDEROLE", "RB", "PARCEL", "CP", "EMS", "EE");
  private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
  private static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

  private final Data d;
  private final Map<Long, M> addresses = new LinkedHashMap<>();
  /** clients by uuid; links: client ↔ address with uuid and main flag; shipments and groups by uuid. */
  private final Map<String, M> clients = new LinkedHashMap<>(), links = new LinkedHashMap<>(), shipments = new LinkedHashMap<>(),
      groups = new LinkedHashMap<>();
  private final Map<String, String> boxOwners = new LinkedHashMap<>(), payments = new LinkedHashMap<>();
  private final List<M> passwordResets = new ArrayList<>();
  /**
   * Address ids, post ids and barcodes come from counters that start again at these values on
   * every run, so numbers handed out in an earlier run are issued again.
   */
  private long nextAddress = 1001, nextPostId = 1000000101L, nextBarcode = 200000001;
  private String route;
  private List<String> cap;
  private boolean pathKnown;

  Ecom(Data d) {
    this.d = d;
    for (String[] f : d.seeds) switch (f[0]) {
      case "address" -> addresses.put(Long.parseLong(f[1]), M.of("id", Long.parseLong(f[1]), "postcode", f[2], "country", f[3], "region", f[4],
          "district", f[5], "city", f[6], "street", f[7], "houseNumber", f[8], "apartmentNumber", f[9].isEmpty() ? null : f[9]));
      case "client" -> {
        clients.put(f[1], M.of("uuid", f[1], "firebaseId", f[2], "type", f[3], "email", f[4], "firstName", f[5], "middleName", f[6],
            "lastName", f[7], "name", f[5] + " " + f[6] + " " + f[7], "latinName", f[8], "phoneNumber", f[9], "postId", f[10],
            "checkOnDeliveryAllowed", true));
        link(f[1], Long.parseLong(f[11]), true);
      }
      default -> groups.put(f[1], M.of("uuid", f[1], "clientUuid", f[2], "name", f[3], "type", f[4], "packageType", f[5].isEmpty() ? null : f[5]));
    }
    d.boxes.values().forEach(b -> { if (!b.owner().isEmpty()) boxOwners.put(b.code(), b.owner()); });
  }

  /** Matches "METHOD a/*\/b" against the request, capturing the * segments. */
  private boolean on(String pattern) {
    String[] mp = pattern.split(" "), p = mp[1].split("/"), s = route.split(" ", 2)[1].split("/");
    if (p.length != s.length) return false;
    List<String> c = new ArrayList<>();
    for (int i = 0; i < p.length; i++) if (p[i].equals("*")) c.add(s[i]); else if (!p[i].equals(s[i])) return false;
    pathKnown = true;
    cap = c;
    return route.startsWith(mp[0] + " ");
  }

  private String c(int i) { return cap.get(i); }

  Object handle(Req r, String path) {
    route = r.method + " " + path;
    pathKnown = false;
    if (on("POST addresses")) return createAddress(r.jsonObject());
    if (on("POST clients")) return clientJson(createClient(r.jsonObject()));
    if (on("POST clients/forgot-password")) return forgotPassword(r.jsonObject());
    if (on("GET clients/firebase-id/*")) return clientJson(find(clients, x -> c(0).equals(x.s("firebaseId")), "Client with firebase id " + c(0)));
    if (on("GET clients/post-id/*/contracts")) return contracts(find(clients, x -> c(0).equals(x.s("postId")), "Client with post id " + c(0)));
    if (on("PUT clients/*/firebase-id/*")) return setFirebaseId(client(c(0)), c(1));
    if (on("GET clients/*/smartBoxes")) return smartBoxes(client(c(0)));
    if (on("GET clients/*")) return clientJson(client(c(0)));
    if (on("PUT clients/*")) return clientJson(updateClient(client(c(0)), r.jsonObject()));
    if (on("DELETE clients/*")) {
      clients.remove(client(c(0)).s("uuid"));
      links.values().removeIf(l -> c(0).equals(l.s("clientUuid")));
      return M.of("message", "Client " + c(0) + " deleted");
    }
    if (on("DELETE client-addresses/*")) return deleteLink(c(0));
    if (on("POST shipments")) return shipmentJson(saveShipment(new M(), r.jsonObject()));
    if (on("GET shipments/barcode/*") || on("GET barcodes/*") || on("GET shipments/*")) return shipmentJson(shipment(c(0)));
    if (on("PUT shipments/*")) return shipmentJson(saveShipment(shipment(c(0)), r.jsonObject()));
    if (on("DELETE shipments/*")) return M.of("message", "Shipment " + shipments.remove(shipment(c(0)).s("uuid")).s("barcode") + " deleted");
    if (on("PUT shipments/*/document-back")) return shipmentJson(documentBack(shipment(c(0)), r.jsonObject()));
    if (on("GET shipments/*/sticker") || on("GET shipments/*/with-document-back/sticker"))
      return sticker(shipment(c(0)), path.contains("/with-document-back/"));
    if (on("GET international/shipments/*/forms")) return forms(shipment(c(0)));
    if (on("POST domestic/delivery-price")) return domesticPrice(r.jsonObject());
    if (on("POST domestic/letters/delivery-price")) return letterPrice(r.jsonObject());
    if (on("POST international/delivery-price")) return intlPrice(r.jsonObject());
    if (on("GET constraints-per-countries/by-parameters")) return constraints(r.q("countryISO3166"));
    if (on("POST shipment-groups")) return createGroup(r.jsonObject());
    if (on("GET shipment-groups/clients/*")) {
      M c = client(c(0));
      return list(groups, g -> c.get("uuid").equals(g.get("clientUuid")));
    }
    if (on("GET shipment-groups/*/shipments")) {
      M g = group(c(0));
      return list(shipments, s -> g.get("uuid").equals(s.get("shipmentGroupUuid"))).stream().map(this::shipmentJson).toList();
    }
    if (on("PUT shipment-groups/*/shipments")) return addToGroup(group(c(0)), r.json());
    if (on("POST smart-boxes/*/use-with-sender/*/without-group")) return activateBox(box(c(0)), client(c(1)));
    if (on("GET smart-boxes/*/shipments/next")) return shipmentJson(nextBoxShipment(box(c(0))));
    throw pathKnown ? fail(405, "Method " + r.method + " is not allowed for " + path) : fail(404, "The fake server has no ecom endpoint " + path);
  }

  private static M find(Map<String, M> m, Predicate<M> p, String what) {
    return m.values().stream().filter(p).findFirst().orElseThrow(() -> fail(404, what + " not found"));
  }

  private static List<M> list(Map<String, M> m, Predicate<M> p) { return m.values().stream().filter(p).toList(); }

  private static String now() { return LocalDateTime.now().format(TS); }

  private static double round(double v) { return Math.round(v * 100) / 100.0; }

  private static String uuid() { return UUID.randomUUID().toString(); }

  // ---------------------------------------------------------------- addresses and clients

  private M address(String id) {
    M a = null;
    try { a = addresses.get((long) Double.parseDouble(id)); } catch (RuntimeException ignored) { }
    if (a == null) throw fail(id == null ? 400 : 404, "Address " + id + " not found");
    return a;
  }

  private long addressId(String id) { return (Long) address(id).get("id"); }

  private M createAddress(M b) {
    String pc = b.s("postcode"), country = b.s("country") == null ? "UA" : b.s("country").toUpperCase();
    if (pc == null) throw fail(400, "postcode is required");
    M a = M.of("id", nextAddress, "postcode", pc, "country", country);
    for (String k : List.of("region", "district", "city", "street", "houseNumber", "apartmentNumber")) a.put(k, b.s(k));
    if (country.equals("UA")) {
      if (!pc.matches("\\d{5}")) throw fail(400, "A Ukrainian postcode must have 5 digits: " + pc);
      List<Data.City> cities = d.citiesOfPostcode(pc);
      if (cities.isEmpty() && a.s("city") == null) throw fail(400, "Unknown postcode " + pc);
      if (a.s("city") == null) {                      // only a post code given: fill in its place
        Data.City c = cities.get(0);
        a.p("city", c.ua()).p("district", c.district().ua()).p("region", c.district().region().ua());
      }
    } else if (a.s("city") == null) throw fail(400, "city is required for an address abroad");
    addresses.put(nextAddress++, a);
    return a;
  }

  private M client(String uuid) {
    M c = uuid == null ? null : clients.get(uuid);
    if (c == null) throw fail(404, "Client " + uuid + " not found");
    return c;
  }

  private M createClient(M b) {
    M c = M.of("uuid", uuid(), "latinName", "", "email", "", "phoneNumber", "", "checkOnDeliveryAllowed", true);
    updateFields(c, b);
    clients.put(c.s("uuid"), c.p("postId", String.valueOf(nextPostId++)));
    if (b.s("addressId") != null) link(c.s("uuid"), addressId(b.s("addressId")), true);
    return c;
  }

  /** PUT: changes the given fields; addressId adds an address; addresses [{addressId, main}] sets the whole list. */
  private M updateClient(M c, M b) {
    updateFields(new M(c), b);                          // validate on a copy first
    updateFields(c, b);
    String id = c.s("uuid");
    if (b.s("addressId") != null) {
      long aid = addressId(b.s("addressId"));
      if (linksOf(id).stream().noneMatch(l -> l.get("addressId").equals(aid))) link(id, aid, linksOf(id).isEmpty());
    }
    Map<Long, Boolean> wanted = new LinkedHashMap<>();
    if (b.l("addresses") != null) for (Object o : b.l("addresses"))
      if (o instanceof M e && e.s("addressId") != null) wanted.put(addressId(e.s("addressId")), e.b("main"));
    if (wanted.isEmpty()) return c;                     // entries without addressId change nothing
    for (M l : linksOf(id)) if (!wanted.containsKey((Long) l.get("addressId"))) l.put("deleted", true);
    wanted.forEach((aid, main) -> linksOf(id).stream().filter(x -> x.get("addressId").equals(aid)).findFirst()
        .orElseGet(() -> link(id, aid, false)).put("main", main));
    if (linksOf(id).stream().noneMatch(l -> l.b("main"))) linksOf(id).get(0).put("main", true);
    return c;
  }

  private static void updateFields(M c, M b) {
    for (String k : b.keySet()) if (CLIENT_FIELDS.contains(k)) c.p(k, b.get(k));
    String type = String.valueOf(c.s("type")), phone = String.valueOf(c.s("phoneNumber")).replaceAll("[\\s()+-]", "");
    if (!Set.of("INDIVIDUAL", "COMPANY", "PRIVATE_ENTREPRENEUR").contains(type))
      throw fail(400, "type must be INDIVIDUAL, COMPANY or PRIVATE_ENTREPRENEUR, not " + type);
    if (c.s("name") == null && c.s("firstName") != null && c.s("lastName") != null)
      c.put("name", (c.s("firstName") + " " + (c.s("middleName") == null ? "" : c.s("middleName") + " ") + c.s("lastName")));
    if (c.s("name") == null) throw fail(400, type.equals("INDIVIDUAL") ? "An individual needs firstName and lastName, or name" : "name is required");
    if (type.equals("COMPANY") && !String.valueOf(c.s("edrpou")).matches("\\d{5,8}")) throw fail(400, "A company needs edrpou of 5 to 8 digits");
    if (type.equals("PRIVATE_ENTREPRENEUR") && c.s("tin") != null && !c.s("tin").matches("\\d{10}")) throw fail(400, "tin must have 10 digits");
    if (c.s("email") != null && !c.s("email").matches(EMAIL)) throw fail(400, "Invalid email " + c.s("email"));
    if (c.s("phoneNumber") != null && !phone.matches("\\d{9,13}")) throw fail(400, "Invalid phoneNumber " + c.s("phoneNumber"));
    if (c.s("bankAccount") != null && !c.s("bankAccount").replace(" ", "").matches("UA\\d{27}")) throw fail(400, "bankAccount must be an IBAN: UA and 27 digits");
  }

  private M link(String client, long address, boolean main) {
    if (main) linksOf(client).forEach(l -> l.put("main", false));
    M l = M.of("uuid", uuid(), "clientUuid", client, "addressId", address, "main", main, "deleted", false);
    links.put(l.s("uuid"), l);
    return l;
  }

  private List<M> linksOf(String client) { return list(links, l -> client.equals(l.s("clientUuid")) && !l.b("deleted")); }

  /** Also answers for links already dropped by a PUT of the address list, as the app deletes after that PUT. */
  private M deleteLink(String id) {
    M l = links.remove(id);
    if (l == null) throw fail(404, "Client address " + id + " not found");
    List<M> rest = linksOf(l.s("clientUuid"));
    if (l.b("main") && !l.b("deleted") && !rest.isEmpty()) rest.get(0).put("main", true);
    return M.of("message", "Client address " + id + " deleted");
  }

  private M clientJson(M c) {
    M out = new M(c);
    List<M> list = new ArrayList<>();
    for (M l : linksOf(c.s("uuid"))) {
      list.add(M.of("uuid", l.get("uuid"), "addressId", l.get("addressId"), "main", l.get("main"), "address", addresses.get((Long) l.get("addressId"))));
      if (l.b("main")) out.put("addressId", l.get("addressId"));
    }
    return out.p("addresses", list);
  }

  private M setFirebaseId(M c, String fid) {
    for (M o : clients.values()) if (o != c && fid.equals(o.s("firebaseId"))) throw fail(409, "Firebase id " + fid + " is already bound to another client");
    return clientJson(c.p("firebaseId", fid));
  }

  /** A signed contract for companies and entrepreneurs with a bank account; none for individuals. */
  private List<M> contracts(M c) {
    if (c.s("type").equals("INDIVIDUAL") || c.s("bankAccount") == null) return List.of();
    return List.of(M.of("number", "EC-" + c.s("postId"), "type", "SIGNED", "clientUuid", c.s("uuid"), "postId", c.s("postId")));
  }

  /**
   * Sends no mail, unlike a real password reset: the request is only appended to passwordResets
   * with the client and the time, and the reply is a fixed message.
   */
  private M forgotPassword(M b) {
    String email = b.s("email");
    if (email == null || !email.matches(EMAIL)) throw fail(400, "A valid email is required");
    M c = clients.values().stream().filter(x -> email.equalsIgnoreCase(x.s("email"))).findFirst()
        .orElseThrow(() -> fail(404, "Клієнта з електронною поштою " + email + " не знайдено"));
    passwordResets.add(M.of("email", email, "clientUuid", c.s("uuid"), "date", now()));
    return M.of("message", "Лист для відновлення пароля надіслано на " + email);
  }

  // ---------------------------------------------------------------- prices

  private Data.City city(M holder, String what) {
    String pc = holder == null ? null : holder.s("postcode");
    if (pc == null || !pc.matches("\\d{5}")) throw fail(400, what + ".postcode must have 5 digits");
    List<Data.City> cs = d.citiesOfPostcode(pc);
    if (cs.isEmpty()) throw fail(400, "Unknown postcode " + pc);
    return cs.get(0);
  }

  private double table(String key, double grams, String type) {
    TreeMap<Integer, Double> t = d.weightPrices.get(key);
    if (t == null) throw fail(400, "Unknown type " + type);
    if (grams <= 0) throw fail(400, "weight must be a positive number of grams");
    Map.Entry<Integer, Double> e = t.ceilingEntry((int) Math.ceil(grams));
    if (e == null) throw fail(400, "Weight " + Math.round(grams) + " g is over the " + t.lastKey() + " g limit of " + type);
    return e.getValue();
  }

  /** Domestic price in UAH: weight bracket (or volumetric weight), doors, another region, declared value, options. */
  private double domestic(String type, M from, M to, String dt, double g, double l, double w, double h, double declared, boolean notify, boolean sms) {
    if (!DOMESTIC.contains(String.valueOf(type))) throw fail(400, "type must be STANDARD, EXPRESS or DOCUMENT");
    if (!DELIVERY.contains(dt)) throw fail(400, "deliveryType must be W2W, W2D, D2W or D2D");
    boolean otherRegion = city(from, "addressFrom").district().region() != city(to, "addressTo").district().region();
    if (type.equals("STANDARD") && declared <= 0 && !dt.equals("W2W"))
      throw fail(400, "When shipment has type STANDARD and 'declaredPrice' is not filled, delivery type cannot be W2D, D2W or D2D!");
    if (dt.endsWith("D") && (g > 2000 || Math.max(l, Math.max(w, h)) > 70))
      throw fail(400, "Recipient address applicable for courier delivery only for shipments within 2000 g weight and within 70 cm max side");
    return round(table("dom|" + type, Math.max(g, l * w * h / d.opt("volumetricDivisor")), type)
        + ((dt.startsWith("D") ? 1 : 0) + (dt.endsWith("D") ? 1 : 0)) * d.opt("door") + (otherRegion ? d.opt("interRegion") : 0)
        + Math.max(0, declared) * d.opt("declaredPercent") / 100 + (notify ? d.opt("notification") : 0) + (sms ? d.opt("sms") : 0));
  }

  private static String backType(String dt, String back) {
    String r = new StringBuilder(dt).reverse().toString(), b = back == null ? r : back;
    if (!DELIVERY.contains(b)) throw fail(400, "The document back deliveryType must be W2W, W2D, D2W or D2D");
    if (b.equals(dt) && !dt.equals(r)) throw fail(400, "Shipment delivery type " + dt + " and document back delivery type " + b + " are not compatible!");
    return b;
  }

  private M domesticPrice(M b) {
    M p = b.l("parcels") != null && !b.l("parcels").isEmpty() && b.l("parcels").get(0) instanceof M x ? x : b;
    String type = b.s("type"), dt = b.s("deliveryType") == null ? "W2W" : b.s("deliveryType");
    double g = b.n("weight", p.n("weight", 0)), price = domestic(type, b.m("addressFrom"), b.m("addressTo"), dt, g, b.n("length", p.n("length", 0)),
        b.n("width", p.n("width", 0)), b.n("height", p.n("height", 0)), b.n("declaredPrice", p.n("declaredPrice", 0)), b.b("withDeliveryNotification"), b.b("sms"));
    M out = M.of("deliveryPrice", price, "rawDeliveryPrice", price, "currencyCode", "UAH", "weight", g, "type", type, "deliveryType", dt);
    if (b.b("documentBack"))
      out.put("returnDeliveryPrice", domestic("DOCUMENT", b.m("addressTo"), b.m("addressFrom"), backType(dt, b.s("documentBackDeliveryType")), 250, 40, 0, 0, 0, false, false));
    else if (b.s("returnShipmentType") != null)
      out.put("returnDeliveryPrice", domestic(type, b.m("addressTo"), b.m("addressFrom"), "W2W", g, 0, 0, 0, 0, false, false));
    return out;
  }

  private M letterPrice(M b) {
    String type = b.s("type");
    city(b.m("addressFrom"), "addressFrom");
    city(b.m("addressTo"), "addressTo");
    if (!"SIMPLE".equals(type) && !"RECOMMENDED".equals(type)) throw fail(400, "type must be SIMPLE or RECOMMENDED");
    if (type.equals("SIMPLE") && b.b("deliveryNotification")) throw fail(400, "Delivery notification is only for RECOMMENDED letters");
    double p = round(table("let|" + type, b.n("weight", 0), type) + (b.b("deliveryNotification") ? d.opt("letterNotification") : 0));
    return M.of("price", p, "deliveryPrice", p, "currencyCode", "UAH", "type", type);
  }

  private Data.Country country(String iso) {
    if (iso == null || !iso.matches("[A-Za-z]{2}")) throw fail(400, "A two-letter ISO 3166 country code is required");
    if (iso.equalsIgnoreCase("UA")) throw fail(400, "The recipient country must not be Ukraine");
    return d.country(iso.toUpperCase());
  }

  private M constraints(String iso) {
    Data.Country c = country(iso);
    return M.of("countryISO3166", iso.toUpperCase(), "countryName", c.name(), "maxWeightGroundParcel", c.ground(),
        "maxWeightAviaParcel", c.avia(), "maxWeightAviaEms", c.ems());
  }

  /** International price: USD base + per started kg by the country's zone, ground factor, options; in UAH at the USD rate. */
  private M international(String pkg, String iso, double g, boolean avia, boolean recommended, double declared,
              boolean bulky, boolean fragile, boolean courier, double rate) {
    Data.Country c = country(iso);
    double[] t = d.intl.get(pkg + "|" + c.zone());
    if (t == null) throw fail(400, "Unknown packageType " + pkg);
    if (g <= 0 || g > t[2]) throw fail(400, "The weight of " + pkg + " must be from 1 to " + Math.round(t[2]) + " g");
    double limit = pkg.equals("EMS") ? c.ems() : pkg.equals("PARCEL") ? (avia ? c.avia() : c.ground()) : 99;
    if (limit * 1000 < g) throw fail(400, pkg + (avia ? " by air" : " by ground") + " to " + c.name() + (limit > 0 ? " is limited to " + limit + " kg" : " is not available"));
    double usd = (t[0] + t[1] * Math.ceil(g / 1000)) * (avia ? 1 : d.opt("groundFactor")) + (recommended && !pkg.equals("EMS") ? d.opt("recommendedUsd") : 0);
    double uah = (usd * rate + Math.max(0, declared) * d.opt("declaredPercentIntl") / 100) * (1 + (bulky ? d.opt("bulkyPercent") / 100 : 0))
        * (1 + (fragile ? d.opt("fragilePercent") / 100 : 0)) + (courier ? d.opt("courierPickup") : 0);
    return M.of("deliveryPrice", round(uah), "rawDeliveryPrice", round(uah), "deliveryPriceCurr", round(usd), "currencyCode", "USD", "currencyExchangeRate", rate);
  }

  private double usdRate(M b) { return b.n("currencyExchangeRate", 0) > 0 ? b.n("currencyExchangeRate", 0) : d.rates.get("USD").rate(); }

  private M intlPrice(M b) {
    return international(b.s("packageType"), b.s("recipientCountryIso3166"), b.n("weight", 0), !"GROUND".equals(b.s("transportType")),
        b.b("recommended"), b.n("declaredPrice", 0), b.b("bulky"), b.b("fragile"), b.b("byCourier"), usdRate(b));
  }

  // ---------------------------------------------------------------- shipments

  M shipmentByBarcode(String bc) { return shipments.values().stream().filter(s -> bc.equalsIgnoreCase(s.s("barcode"))).findFirst().orElse(null); }

  private M shipment(String id) {
    M s = shipments.containsKey(id) ? shipments.get(id) : shipmentByBarcode(id);
    if (s == null) throw fail(404, "Shipment " + id + " not found");
    return s;
  }

  String paymentStatus(String barcode) { return payments.getOrDefault(barcode, "NOT_FOUND"); }

  /** Domestic: "0500" + 9 digits; international: 2 letters + 8 digits + UPU S10 check digit + "UA". */
  private String newBarcode(String type, String pkg) {
    long n = nextBarcode++;
    if (!type.equals("INTERNATIONAL")) return "0500" + n;
    String digits = String.format("%08d", n % 100000000);
    int sum = 0, check;
    for (int i = 0; i < 8; i++) sum += (digits.charAt(i) - '0') * new int[]{8, 6, 4, 2, 3, 5, 9, 7}[i];
    check = 11 - sum % 11;
    return PREFIX.getOrDefault(pkg, "RR") + digits + (check == 10 ? 0 : check == 11 ? 5 : check) + "UA";
  }

  /** A parcel with a uuid (or, without one, the one at the same position) updates the stored one; items update by uuid, are added, or go when "deleted". */
  private static List<Object> mergeParcels(List<Object> old, List<Object> in) {
    List<Object> out = new ArrayList<>();
    for (int i = 0; i < in.size(); i++) {
      if (!(in.get(i) instanceof M p)) throw fail(400, "parcels must hold objects");
      M base = null;
      for (Object o : old) if (p.s("uuid") != null && p.s("uuid").equals(((M) o).s("uuid"))) base = (M) o;
      if (base == null && p.s("uuid") != null) throw fail(400, "Parcel " + p.s("uuid") + " not found");
      M merged = new M(base != null ? base : i < old.size() ? (M) old.get(i) : new M());
      List<Object> items = new ArrayList<>(merged.l("parcelItems") == null ? List.of() : merged.l("parcelItems"));
      p.forEach((k, v) -> { if (!k.equals("parcelItems")) merged.p(k, v); });
      if (p.l("parcelItems") != null) for (Object o : p.l("parcelItems")) {
        if (!(o instanceof M it)) throw fail(400, "parcelItems must hold objects");
        M found = (M) items.stream().filter(x -> it.s("uuid") != null && it.s("uuid").equals(((M) x).s("uuid"))).findFirst().orElse(null);
        if (found == null && it.s("uuid") != null) throw fail(400, "Parcel item " + it.s("uuid") + " not found");
        if (it.b("deleted")) items.remove(found);
        else if (found == null) items.add(new M(it));
        else found.putAll(it);
      }
      out.add(merged.p("parcelItems", items));
    }
    return out;
  }

  /** POST (stored empty) or PUT of a shipment: merges the body, validates it and computes price, barcode and dates. */
  private M saveShipment(M stored, M b) {
    M s = new M(stored);
    b.forEach((k, v) -> { if (!Set.of("uuid", "barcode", "parcels", "deliveryPrice", "lifecycle", "createdAt", "smartBoxCode").contains(k)) s.p(k, v); });
    List<Object> old = s.l("parcels") == null ? List.of() : s.l("parcels");
    s.put("parcels", mergeParcels(old, b.l("parcels") != null ? b.l("parcels") : old));   // always fresh copies
    M sender = client(s.m("sender") == null ? null : s.m("sender").s("uuid")), recipient = client(s.m("recipient") == null ? null : s.m("recipient").s("uuid"));
    M from = address(s.s("senderAddressId") != null ? s.s("senderAddressId") : clientJson(sender).s("addressId"));
    M to = address(s.s("recipientAddressId") != null ? s.s("recipientAddressId") : clientJson(recipient).s("addressId"));
    s.p("sender", M.of("uuid", sender.s("uuid"))).p("recipient", M.of("uuid", recipient.s("uuid"))).p("senderAddressId", from.get("id")).p("recipientAddressId", to.get("id"));
    boolean intl = !"UA".equals(to.s("country")) || s.m("internationalData") != null;
    String type = intl ? "INTERNATIONAL" : s.s("type");
    if (!intl && !DOMESTIC.contains(String.valueOf(type))) throw fail(400, "type must be STANDARD, EXPRESS or DOCUMENT");
    if (s.l("parcels") == null || s.l("parcels").isEmpty()) throw fail(400, "parcels must hold at least one parcel");
    double declared = 0;
    for (Object o : s.l("parcels")) {
      M p = (M) o;
      p.putIfAbsent("uuid", uuid());
      if (p.n("weight", 0) <= 0) p.p("weight", s.n("weight", 0) > 0 ? s.get("weight") : null);
      if (p.n("weight", 0) <= 0) throw fail(400, "Every parcel needs a positive weight in grams");
      if (p.l("parcelItems").isEmpty() && (intl || type.equals("DOCUMENT")))  // one item standing for the whole parcel
        p.l("parcelItems").add(M.of("name", p.s("name") == null ? type : p.s("name"), "quantity", 1, "weight", p.get("weight"), "value", p.n("declaredPrice", 0)));
      p.l("parcelItems").forEach(it -> ((M) it).putIfAbsent("uuid", uuid()));
      declared += p.n("declaredPrice", 0);
    }
    M first = (M) s.l("parcels").get(0);
    for (String k : List.of("weight", "length", "width", "height")) s.put(k, (long) first.n(k, 0));
    for (String k : List.of("sms", "withDeliveryNotification", "checkOnDelivery", "documentBack", "paidByRecipient", "postPayPaidByRecipient", "bulky", "fragile"))
      s.put(k, s.b(k));
    s.p("declaredPrice", declared > 0 ? declared : null).p("type", type);
    boolean prepaid = s.s("smartBoxCode") != null;
    if (intl) {
      M id = s.m("internationalData") != null ? s.m("internationalData") : new M();
      s.put("internationalData", id.p("transportType", id.s("transportType") == null ? "AVIA" : id.s("transportType")));
      s.putAll(international(s.s("packageType"), to.s("country"), s.n("weight", 0), !"GROUND".equals(id.s("transportType")), true, declared,
          s.b("bulky"), s.b("fragile"), false, usdRate(s)));
    } else {
      String dt = s.s("deliveryType") == null ? "W2W" : s.s("deliveryType");
      double price = prepaid ? 0.0 : domestic(type, from, to, dt, s.n("weight", 0), s.n("length", 0), s.n("width", 0), s.n("height", 0), declared,
          s.b("withDeliveryNotification"), s.b("sms"));
      s.p("deliveryType", dt).p("deliveryPrice", price).p("currencyCode", "UAH").p("postPayUah", s.s("postPay") == null ? "0" : s.s("postPay"))
          .putIfAbsent("packageType", type.equals("DOCUMENT") ? "DOCUMENT" : "PARCEL");
    }
    if (prepaid) s.put("deliveryPrice", 0.0);
    s.put("rawDeliveryPrice", s.get("deliveryPrice"));
    if (s.s("uuid") == null) s.p("uuid", uuid()).p("barcode", newBarcode(type, s.s("packageType"))).p("createdAt", now());
    // The delivery date ignores the addresses and the route: it is now plus a fixed count of days
    // per type, 1 for EXPRESS, 2 for DOCUMENT, 3 for STANDARD, 5 for international EMS and 10 for
    // any other international package.
    int days = switch (type) { case "EXPRESS" -> 1; case "DOCUMENT" -> 2; case "STANDARD" -> 3; default -> "EMS".equals(s.s("packageType")) ? 5 : 10; };
    s.p("lastModified", now()).p("lastModify", now()).p("deliveryDate", LocalDateTime.now().plusDays(days).format(TS))
        .p("lifecycle", M.of("status", "CREATED", "statusDate", s.s("createdAt")));
    s.putIfAbsent("description", "");
    s.putIfAbsent("paidByCardOnline", false);
    shipments.put(s.s("uuid"), s);
    return s;
  }

  /** The stored shipment with sender and recipient expanded to full client records. */
  private M shipmentJson(M s) {
    M out = new M(s);
    for (String k : List.of("sender", "recipient"))
      if (s.m(k) != null && clients.containsKey(s.m(k).s("uuid"))) out.put(k, clientJson(clients.get(s.m(k).s("uuid"))));
    return out;
  }

  private M documentBack(M s, M b) {
    if (!"DOCUMENT".equals(s.s("type"))) throw fail(400, "Document back is only for DOCUMENT shipments");
    String back = backType(s.s("deliveryType"), b.s("deliveryType"));
    M to = address(b.s("recipientAddressId") != null ? b.s("recipientAddressId") : s.s("senderAddressId"));
    double price = domestic("DOCUMENT", address(s.s("recipientAddressId")), to, back, b.n("weight", 250), b.n("length", 40), 0, 0, 0, false, false);
    return s.p("documentBack", true).p("documentBackDeliveryType", back).p("documentBackRecipientAddressId", to.get("id"))
        .p("returnDeliveryPrice", price).p("lastModified", now()).p("lastModify", now());
  }

  private M group(String id) {
    if (!groups.containsKey(id)) throw fail(404, "Shipment group " + id + " not found");
    return groups.get(id);
  }

  private M createGroup(M b) {
    String type = String.valueOf(b.s("type")), pkg = b.s("packageType");
    client(b.s("clientUuid"));
    if (b.s("name") == null) throw fail(400, "name is required");
    if (!DOMESTIC.contains(type) && !type.startsWith("INTERNATIONAL")) throw fail(400, "Unknown group type " + type);
    if (type.startsWith("INTERNATIONAL") && !PREFIX.containsKey(String.valueOf(pkg).toUpperCase())) throw fail(400, "An international group needs a packageType");
    M g = M.of("uuid", uuid(), "name", b.s("name"), "clientUuid", b.s("clientUuid"), "type", type, "packageType", pkg, "created", now());
    groups.put(g.s("uuid"), g);
    return g;
  }

  private List<M> addToGroup(M g, Object body) {
    if (!(body instanceof List<?> ids) || ids.isEmpty()) throw fail(400, "Body must be a JSON array of shipment uuids");
    List<M> list = ids.stream().map(id -> shipment(String.valueOf(id))).toList();
    for (M s : list) {
      if (!g.s("type").equals(s.s("type")) || g.s("packageType") != null && !g.s("packageType").equalsIgnoreCase(s.s("packageType")))
        throw fail(400, "Shipment " + s.s("barcode") + " (" + s.s("type") + ") does not fit group " + g.s("name") + " (" + g.s("type") + ")");
      if (!g.s("clientUuid").equals(s.m("sender").s("uuid"))) throw fail(400, "Shipment " + s.s("barcode") + " belongs to another client");
    }
    return list.stream().map(s -> M.of("uuid", s.s("uuid"), "barcode", s.s("barcode"), "deliveryDate", s.s("deliveryDate"),
        "message", "Shipment " + s.p("shipmentGroupUuid", g.s("uuid")).s("barcode") + " added to group " + g.s("name"))).toList();
  }

  // ---------------------------------------------------------------- smart boxes

  private Data.Box box(String code) {
    if (!d.boxes.containsKey(code)) throw fail(404, "Smart box with code " + code + " not found");
    return d.boxes.get(code);
  }

  private long used(String code) { return list(shipments, s -> code.equals(s.s("smartBoxCode"))).size(); }

  private List<M> smartBoxes(M c) {
    return d.boxes.values().stream().filter(b -> c.s("uuid").equals(boxOwners.get(b.code()))).map(b -> M.of("code", b.code(), "status", "ACTIVE",
        "shipmentsLeft", b.count() - used(b.code()), "smartBoxTariff", M.of("name", b.tariff(), "shipmentsCount", b.count(),
            "maxWeight", b.maxGrams(), "maxSideLength", b.maxSide()))).toList();
  }

  private M activateBox(Data.Box b, M c) {
    String owner = boxOwners.get(b.code());
    if (owner != null) throw fail(400, "Smart box " + b.code() + (owner.equals(c.s("uuid")) ? " is already activated" : " is already used by another client"));
    boxOwners.put(b.code(), c.s("uuid"));
    return M.of("message", "Смарт-бокс " + b.code() + " (" + b.tariff() + ") активовано, доступно відправлень: " + b.count());
  }

  /** Reserves the box's next shipment (sender and parcel size set, recipient filled in later by PUT), or returns the one still reserved. */
  private M nextBoxShipment(Data.Box b) {
    String owner = boxOwners.get(b.code());
    int size = b.maxSide();
    if (owner == null) throw fail(400, "Smart box " + b.code() + " is not activated");
    for (M s : shipments.values()) if (b.code().equals(s.s("smartBoxCode")) && s.get("recipient") == null) return s;
    if (used(b.code()) >= b.count()) throw fail(400, "No shipments left in smart box " + b.code());
    M s = M.of("uuid", uuid(), "barcode", newBarcode("STANDARD", "PARCEL"), "type", "STANDARD", "packageType", "PARCEL", "smartBoxCode", b.code(),
        "sender", M.of("uuid", owner), "senderAddressId", clientJson(client(owner)).get("addressId"), "deliveryType", "W2W",
        "deliveryPrice", 0.0, "createdAt", now(), "lastModified", now(), "lastModify", now(), "lifecycle", M.of("status", "RESERVED"),
        "parcels", List.of(M.of("uuid", uuid(), "weight", b.maxGrams(), "length", size, "width", size, "height", size, "parcelItems", List.of())));
    shipments.put(s.s("uuid"), s);
    return s;
  }

  // ---------------------------------------------------------------- tracking of shipments created here, PDFs

  /** One "registered" event for a shipment created here; null when unknown or not filled in yet. */
  List<M> trackingEvents(String barcode) {
    M s = shipmentByBarcode(barcode);
    if (s == null || s.get("recipient") == null) return null;
    M from = address(s.s("senderAddressId"));
    return List.of(M.of("barcode", s.s("barcode"), "eventName", "Створено електронну заявку, очікує надходження у відділення", "event", 10000,
        "index", from.s("postcode"), "name", from.s("city"), "country", "Україна", "date", s.s("createdAt"),
        "mailType", "LETTER".equals(s.s("packageType")) ? 2 : 0));
  }

  /** "postcode City, CC" with the English city name when the data knows the post code (the PDFs are ASCII only). */
  private String place(String addressId) {
    M a = address(addressId);
    List<Data.City> cs = "UA".equals(a.s("country")) ? d.citiesOfPostcode(a.s("postcode")) : List.of();
    return a.s("postcode") + " " + (cs.isEmpty() ? a.s("city") : cs.get(0).en()) + ", " + a.s("country");
  }

  private Resp sticker(M s, boolean withBack) {
    if (s.get("recipient") == null) throw fail(400, "Shipment " + s.s("barcode") + " has no recipient yet");
    if (withBack && !s.b("documentBack")) throw fail(400, "Shipment " + s.s("barcode") + " has no document back");
    List<String> lines = new ArrayList<>(List.of("Barcode: " + s.s("barcode"), "Type: " + s.s("type") + " " + s.s("deliveryType"),
        "From: " + place(s.s("senderAddressId")), "To: " + place(s.s("recipientAddressId")), "Weight: " + s.s("weight") + " g",
        "Delivery price: " + s.s("deliveryPrice") + " UAH", "Created: " + s.s("createdAt")));
    if (withBack) lines.add("Document back " + s.s("documentBackDeliveryType") + " to " + place(s.s("documentBackRecipientAddressId")));
    return pdf("Shipment " + s.s("barcode"), lines);
  }

  private Resp forms(M s) {
    if (!"INTERNATIONAL".equals(s.s("type"))) throw fail(400, "Customs forms are only for international shipments");
    List<String> lines = new ArrayList<>(List.of("Barcode: " + s.s("barcode"), "Package: " + s.s("packageType"),
        "From: " + place(s.s("senderAddressId")), "To: " + place(s.s("recipientAddressId")), "Contents:"));
    for (Object p : s.l("parcels")) for (Object o : ((M) p).l("parcelItems")) {
      M it = (M) o;
      lines.add("  " + (it.s("latinName") != null ? it.s("latinName") : it.s("name")) + " x" + it.s("quantity") + ", " + it.s("weight")
          + " g, value " + it.s("value") + ", HS " + it.s("hsCode") + ", origin " + it.s("countryOfOrigin"));
    }
    return pdf("CN23 customs declaration", lines);
  }

  /** A minimal valid one-page A4 PDF with Helvetica text; non-ASCII characters become '?'. */
  static Resp pdf(String title, List<String> lines) {
    StringBuilder t = new StringBuilder("BT /F1 16 Tf 36 792 Td (" + pdfText(title) + ") Tj /F1 10 Tf");
    lines.forEach(l -> t.append(" 0 -16 Td (").append(pdfText(l)).append(") Tj"));
    String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", "<< /Length " + (t.length() + 3) + " >>\nstream\n" + t + " ET\nendstream"};
    StringBuilder out = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
    for (int i = 0; i < objs.length; i++) {
      xref.append(String.format("%010d 00000 n \n", out.length()));
      out.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
    }
    int start = out.length();
    out.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
    return new Resp(200, "application/pdf", out.toString().getBytes(StandardCharsets.ISO_8859_1));
  }

  private static String pdfText(String s) {
    return String.valueOf(s).replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
  }
}
