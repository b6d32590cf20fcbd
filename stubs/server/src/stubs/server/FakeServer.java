/*
 * FAKE SERVER for running and testing the app here. It is NOT the real postal service and calls
 * no real service: it imitates the HTTP APIs the app uses (address classifier and offices, status
 * tracking, the ecom API, courier and own-stamp forms, payment status, exchange rates, map look-ups)
 * with a small sample data set (data.txt) and an in-memory store.
 * Requests are answered by path whatever the host, so the app's URLs can be pointed here by
 * replacing scheme, host and port. Tokens and Authorization headers are not checked.
 * Every success is HTTP 200 with a body; every failure another status with {"message": "..."}.
 * Run alone: java -cp <classes> stubs.server.FakeServer [port]   (default 8080)
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves every request through one handler: each exchange is parsed into a Req and routed by path
 * while holding the server's lock, so the order lists and push statuses are read and written one
 * request at a time. The sample data, the classifier and the ecom store are built once at start
 * and shared by all requests. A handler returns either a plain value, which is written as JSON, or
 * a ready Resp for HTML or XML. A thrown Fail becomes its status with a message body, and any
 * other runtime error becomes 500.
 */
public final class FakeServer {
  private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd.MM.uuuu").withResolverStyle(ResolverStyle.STRICT);
  private final HttpServer http;
  private final ExecutorService pool = Executors.newFixedThreadPool(4);
  private final Data data;
  private final Classifier classifier;
  private final Ecom ecom;
  private final M pushStatuses = new M();
  private final List<M> courierOrders = new ArrayList<>(), stampOrders = new ArrayList<>();

  private FakeServer(int port) throws IOException {
    data = Data.load();
    classifier = new Classifier(data);
    ecom = new Ecom(data);
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    http.createContext("/", this::handle);
    http.setExecutor(pool);
    http.start();
  }

  /** Starts a server on 127.0.0.1; port 0 picks a free port. */
  public static FakeServer start(int port) throws IOException { return new FakeServer(port); }

  public int port() { return http.getAddress().getPort(); }

  public String baseUrl() { return "http://127.0.0.1:" + port(); }

  public void stop() { http.stop(0); pool.shutdownNow(); }

  public static void main(String[] args) throws IOException {
    System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
  }

  // ---------------------------------------------------------------- HTTP plumbing

  /** A failure answered with the given status and {"message": ...}. */
  static final class Fail extends RuntimeException {
    final int code;
    Fail(int code, String message) { super(message); this.code = code; }
  }

  static Fail fail(int code, String message) { return new Fail(code, message); }

  record Resp(int code, String type, byte[] body) {
    Resp(int code, String type, String body) { this(code, type, body.getBytes(StandardCharsets.UTF_8)); }
  }

  /** One request: path with repeated slashes collapsed, decoded query, body and the headers used. */
  static final class Req {
    final String method, path, body, host;
    final boolean wantsJson;
    final M q = new M();

    Req(HttpExchange ex) throws IOException {
      method = ex.getRequestMethod().toUpperCase();
      // Taken from the raw target: java.net.URI reads a leading "//x" as a host name.
      String raw = ex.getRequestURI().toString().replaceFirst("^[a-zA-Z]+://[^/]*", ""), query = ex.getRequestURI().getRawQuery();
      path = dec(raw.split("[?#]")[0].replace("+", "%2B")).replaceAll("/{2,}", "/");
      if (query != null) for (String p : query.split("&")) {
        int e = p.indexOf('=');
        if (!p.isEmpty()) q.put(dec(e < 0 ? p : p.substring(0, e)), e < 0 ? "" : dec(p.substring(e + 1)));
      }
      body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      String accept = ex.getRequestHeaders().getFirst("Accept");
      wantsJson = accept != null && accept.toLowerCase().contains("json");
      host = ex.getRequestHeaders().getFirst("Host");
    }

    private static String dec(String s) {
      try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    /** A query parameter, trimmed; null when absent or blank. */
    String q(String k) { return q.s(k); }

    Object json() {
      if (body.isBlank()) throw fail(400, "Request body is empty");
      try { return Json.parse(body); } catch (RuntimeException e) { throw fail(400, e.getMessage()); }
    }

    M jsonObject() {
      if (json() instanceof M m) return m;
      throw fail(400, "Request body must be a JSON object");
    }

    void allow(String... methods) {
      for (String m : methods) if (m.equals(method)) return;
      throw fail(405, "Method " + method + " is not allowed for " + path);
    }
  }

  private void handle(HttpExchange ex) throws IOException {
    Resp resp;
    try {
      Req r = new Req(ex);
      Object out;
      synchronized (this) { out = route(r); }
      resp = out instanceof Resp x ? x : new Resp(200, "application/json; charset=utf-8", Json.write(out));
    } catch (Fail f) {
      resp = new Resp(f.code, "application/json; charset=utf-8", Json.write(M.of("message", f.getMessage())));
    } catch (RuntimeException e) {
      resp = new Resp(500, "application/json; charset=utf-8", Json.write(M.of("message", "Fake server error: " + e)));
    }
    ex.getResponseHeaders().set("Content-Type", resp.type());
    ex.sendResponseHeaders(resp.code(), resp.body().length);
    try (OutputStream os = ex.getResponseBody()) { os.write(resp.body()); }
  }

  private Object route(Req r) {
    String p = r.path;
    int ecomAt = p.indexOf("/ecom/0.0.1/");
    if (ecomAt >= 0) return ecom.handle(r, p.substring(ecomAt + 12));
    if (p.contains("/address-classifier")) return classifier.handle(r, p.substring(p.lastIndexOf('/') + 1));
    if (p.contains("/status-tracking/") && p.endsWith("/statuses")) return tracking(r);
    if (p.endsWith("/push-notification/updatePushDeliveryStatus")) return push(r);
    if (p.endsWith("/courier/kd_api.ashx")) return courier(r);
    if (p.endsWith("/ownmark/OwnMarkAPI.ashx")) return stampOrder(r);
    if (p.endsWith("/ownmark/pay")) return new Resp(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
        + "</head><body><h1>Test payment page of the fake server</h1><p>Order " + esc(r.q("OrderID")) + ", amount "
        + esc(r.q("TotalAmount")) + " kopecks. No real payment happens here.</p></body></html>");
    if (p.endsWith("/OkPay/payments/status")) return paymentStatus(r);
    if (p.endsWith("/OkPay/payments")) return pay(r);
    if (p.endsWith("/statdirectory/exchange")) return exchange(r);
    if (p.contains("/maps/api/")) return maps(r);
    throw fail(404, "The fake server has no endpoint " + p);
  }

  private static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;"); }

  static Resp xml(String root, String item, List<? extends Map<String, Object>> rows) {
    StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><" + root + ">");
    for (Map<String, Object> row : rows) {
      b.append('<').append(item).append('>');
      row.forEach((k, v) -> b.append('<').append(k).append('>').append(v == null ? "" : esc(v.toString()).replace(">", "&gt;")).append("</").append(k).append('>'));
      b.append("</").append(item).append('>');
    }
    return new Resp(200, "application/xml; charset=utf-8", b.append("</").append(root).append('>').toString());
  }

  private static boolean blank(String s) { return s == null || s.isBlank(); }

  // ---------------------------------------------------------------- tracking, push reports

  private Object tracking(Req r) {
    r.allow("GET");
    String barcode = r.q("barcode");
    if (barcode == null) throw fail(400, "Parameter barcode is required");
    List<Data.Event> events = data.events.get(barcode.toUpperCase());
    List<M> out = events == null ? ecom.trackingEvents(barcode) : events.stream().map(e -> M.of("barcode", e.barcode(),
        "eventName", e.name(), "event", e.code(), "index", e.index().isEmpty() ? null : e.index(), "name", e.place(),
        "country", e.country(), "date", e.date(), "mailType", e.mailType())).toList();
    if (out == null) throw fail(404, "Shipment with barcode " + barcode + " not found");
    return out;
  }

  private Object push(Req r) {
    r.allow("PUT", "POST");
    M b = r.jsonObject();
    if (b.s("uuid") == null) throw fail(400, "Field uuid is required");
    if (!(b.get("isPushDelivered") instanceof Boolean)) throw fail(400, "Field isPushDelivered must be true or false");
    pushStatuses.put(b.s("uuid"), b.get("isPushDelivered"));
    return M.of("uuid", b.s("uuid"), "isPushDelivered", b.get("isPushDelivered"), "message", "Push delivery status saved");
  }

  /** The push delivery status last reported for a client's uuid; null when none was. */
  public synchronized Object pushDelivered(String uuid) { return pushStatuses.get(uuid); }

  // ---------------------------------------------------------------- courier and own-stamp forms

  record Ddl(Data.City city, String postcode) {}

  private static String selected(M b, String key) { return b.m(key) == null ? null : b.m(key).s("selected"); }

  /** Resolves ddlRegion → ddlDistrict → ddlCity → ddlIndex selections, listing each next level (code: name) in out. */
  private Ddl ddl(M b, M out) {
    M list = new M();
    data.regions.values().forEach(g -> list.put(g.id(), g.ua()));
    out.put("ddlRegion", list);
    String s = selected(b, "ddlRegion");
    if (s == null) return new Ddl(null, null);
    Data.Region region = data.regions.get(s);
    if (region == null) throw fail(400, "Unknown ddlRegion code " + s);
    M ds = new M();
    data.districts.values().stream().filter(x -> x.region() == region).forEach(x -> ds.put(x.id(), x.ua().replace(" (місто)", "")));
    out.put("ddlDistrict", ds);
    if ((s = selected(b, "ddlDistrict")) == null) return new Ddl(null, null);
    Data.District district = ds.containsKey(s) ? data.districts.get(s) : null;
    if (district == null) throw fail(400, "Unknown ddlDistrict code " + s);
    M cs = new M();
    data.cities.values().stream().filter(c -> c.district() == district).forEach(c -> cs.put(c.id(), c.ua()));
    out.put("ddlCity", cs);
    if ((s = selected(b, "ddlCity")) == null) return new Ddl(null, null);
    Data.City city = cs.containsKey(s) ? data.cities.get(s) : null;
    if (city == null) throw fail(400, "Unknown ddlCity code " + s);
    TreeSet<String> codes = new TreeSet<>();
    data.houses.stream().filter(h -> h.street().city() == city).forEach(h -> codes.add(h.postcode()));
    data.offices.values().stream().filter(o -> o.city() == city).forEach(o -> codes.add(o.postcode()));
    M is = new M();
    codes.forEach(pc -> is.put("i" + pc, pc));
    out.put("ddlIndex", is);
    if ((s = selected(b, "ddlIndex")) == null) return new Ddl(city, null);
    if (!is.containsKey(s)) throw fail(400, "Unknown ddlIndex code " + s);
    return new Ddl(city, is.s(s));
  }

  private Object courier(Req r) {
    r.allow("POST");
    M b = r.jsonObject(), out = new M();
    Ddl d = ddl(b, out);
    out.p("lbSuccess", "").p("lbError", "");
    if (!"save".equalsIgnoreCase(b.s("Action"))) return out;
    String date = b.s("txtDateCourier"), time = b.s("txtTimeCourier"), error = null;
    LocalDate day = null;
    try { day = date == null ? null : LocalDate.parse(date, DMY); } catch (DateTimeParseException ignored) { }
    if (d.postcode() == null) error = "Оберіть область, район, населений пункт та індекс.";
    else if (!d.city().courier()) error = "Кур'єрська служба не працює в населеному пункті " + d.city().ua() + ".";
    else if (blank(b.s("txtAddress"))) error = "Вкажіть адресу.";
    else if (b.s("txtPhone") == null || b.s("txtPhone").replaceAll("\\D", "").length() < 10) error = "Вкажіть коректний номер телефону.";
    else if (day == null) error = "Вкажіть дату у форматі дд.мм.рррр.";
    else if (day.isBefore(LocalDate.now())) error = "Дата виклику кур'єра не може бути в минулому.";
    else if (day.getDayOfWeek() == DayOfWeek.SUNDAY) error = "У неділю кур'єр не працює.";
    else if (blank(time)) error = "Оберіть час прибуття кур'єра.";
    else if (b.containsKey("txtWeight") && b.n("txtWeight", 0) <= 0) error = "Вкажіть вагу відправлення.";
    else if (b.containsKey("txtCount") && b.n("txtCount", 0) < 1) error = "Вкажіть кількість відправлень.";
    if (error != null) return out.p("lbError", error);
    int no = 5001 + courierOrders.size();
    courierOrders.add(new M(b).p("orderNumber", no));
    return out.p("lbSuccess", "Заявку № " + no + " прийнято. Кур'єр прибуде " + date + " (" + time + ") за адресою " + d.city().ua()
        + ", " + b.s("txtAddress") + ".<br> <a href='CourierOrder.aspx'>Замовити ще</a>");
  }

  private static final Map<Integer, Integer> STAMP_TEMPLATES = Map.of(142, 9, 136, 9, 108, 9, 109, 9, 111, 9, 119, 9, 99, 9, 117, 8, 127, 28);

  private Object stampOrder(Req r) {
    r.allow("POST");
    M b = r.jsonObject();
    if (!"CreateOrder".equals(b.s("action"))) throw fail(400, "Unknown action " + b.s("action"));
    // count: sheets (1..9); list_id: the sheet's template (9-stamp П-19, 8-stamp П-20, 28-stamp П-21).
    long count = (long) b.n("count", 0);
    Integer stamps = STAMP_TEMPLATES.get((int) b.n("list_id", 0));
    if (count < 1 || count > 9) throw fail(400, "count must be 1 to 9 sheets");
    if (stamps == null) throw fail(400, "Unknown list_id (sheet template) " + b.get("list_id"));
    if (!List.of("1", "2").contains(String.valueOf(b.s("deliver_type")))) throw fail(400, "deliver_type must be 1 or 2");
    // The order's price in kopecks: the sheets at the tariff of their size, plus a registered letter's 24.40.
    long sum = count * (stamps == 28 ? 45000 : 21000) + ("1".equals(String.valueOf(b.s("deliver_type"))) ? 2440 : 0);
    if (ddl(b, new M()).postcode() == null) throw fail(400, "ddlRegion, ddlDistrict, ddlCity and ddlIndex must all be selected");
    if (blank(b.s("txtFullName")) || blank(b.s("txtPhone"))) throw fail(400, "txtFullName and txtPhone are required");
    M images = b.m("images"), sizes = new M();
    if (images == null || images.isEmpty()) throw fail(400, "images must hold at least one picture");
    for (String k : images.keySet()) {
      byte[] img;
      try { img = Base64.getDecoder().decode(String.valueOf(images.get(k))); } catch (IllegalArgumentException e) { img = new byte[0]; }
      if (img.length < 3 || (img[0] & 0xFF) != 0xFF || (img[1] & 0xFF) != 0xD8) throw fail(400, "images." + k + " is not a base64 JPEG image");
      sizes.put(k, img.length);
    }
    String id = "OM" + (100001 + stampOrders.size());
    stampOrders.add(new M(b).p("images", sizes).p("id", id).p("price", sum));
    return M.of("id", id, "PayHost", "http://" + (r.host != null ? r.host : "127.0.0.1:" + port()) + "/ownmark/pay",
        "UpcBody", "Version=1&MerchantID=FAKE0001&TerminalID=FAKE0001&TotalAmount=" + sum + "&Currency=980&OrderID=" + id
            + "&PurchaseDesc=" + URLEncoder.encode("Own stamps, " + count + " per sheet", StandardCharsets.UTF_8));
  }

  // ---------------------------------------------------------------- payments, exchange rates

  private Object paymentStatus(Req r) {
    r.allow("POST");
    if (!(r.json() instanceof List<?> barcodes)) throw fail(400, "Request body must be a JSON array of barcodes");
    return barcodes.stream().map(o -> {
      String bc = String.valueOf(o);
      boolean known = data.events.containsKey(bc) || ecom.shipmentByBarcode(bc) != null;
      String status = known ? ecom.paymentStatus(bc) : "NOT_FOUND";
      return M.of("barcode", bc, "NOT_FOUND".equals(status) ? "error" : "status", status);
    }).toList();
  }

  private Object exchange(Req r) {
    r.allow("GET");
    LocalDate day = LocalDate.now();
    if (r.q("date") != null) try {
      day = LocalDate.parse(r.q("date"), DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
    } catch (DateTimeParseException e) { throw fail(400, "date must be yyyyMMdd"); }
    String on = day.format(DMY);
    // Rates come from the sample data and are the same for every date; the date only fills
    // exchangedate. The answer is also always JSON, whereas the National Bank of Ukraine's
    // exchange service returns XML unless a json parameter is given.
    return data.rates.values().stream().filter(x -> r.q("valcode") == null || x.cc().equalsIgnoreCase(r.q("valcode")))
        .map(x -> M.of("r030", x.r030(), "txt", x.txt(), "rate", x.rate(), "cc", x.cc(), "exchangedate", on)).toList();
  }

  /** Card payment of a list of barcodes: billing is not rebuilt here, so every payment is declined and nothing is paid. */
  private Object pay(Req r) {
    r.allow("POST");
    if (!(r.json() instanceof List<?> barcodes) || barcodes.isEmpty()) throw fail(400, "Request body must be a JSON array of barcodes");
    throw fail(402, "Payment declined: the fake server stands in for billing and takes no payments");
  }

  // ---------------------------------------------------------------- map look-ups: geocode, autocomplete, details

  private Object maps(Req r) {
    r.allow("GET");
    if (r.path.endsWith("/geocode/json")) {
      double lat, lng;
      // A missing or malformed latlng gives HTTP 400 here, unlike the Google Geocoding API, which
      // answers 200 with status INVALID_REQUEST.
      try {
        String[] ll = r.q("latlng").split(",");
        lat = Double.parseDouble(ll[0].trim());
        lng = Double.parseDouble(ll[1].trim());
      } catch (RuntimeException e) { throw fail(400, "latlng must be \"lat,lng\""); }
      Data.City c = data.nearestCity(lat, lng);
      // Only points within 50 km of a sample city get a result, and then only that city as
      // locality, district, region and country. The Geocoding API returns addresses for points
      // anywhere it has data, down to streets and buildings.
      boolean near = c != null && Data.km(lat, lng, c.lat(), c.lng()) <= 50;
      return M.of("results", near ? List.of(place(c).p("address_components", List.of(part(c.ua(), "locality"),
          part(c.district().ua(), "administrative_area_level_2"), part(c.district().region().ua(), "administrative_area_level_1"),
          part("Україна", "country")))) : List.of(), "status", near ? "OK" : "ZERO_RESULTS");
    }
    if (r.path.endsWith("/place/autocomplete/json")) {
      String in = r.q("input");
      // Predictions come only from sample city names, matched in Ukrainian or English. The Places
      // API also suggests streets, addresses and establishments.
      List<M> out = data.cities.values().stream().filter(c -> in != null && (Data.matches(c.ua(), in) || Data.matches(c.en(), in)))
          .map(c -> M.of("description", c.ua() + ", " + c.district().region().ua() + ", Україна", "place_id", "city-" + c.id(),
              "types", List.of("locality", "political", "geocode"))).toList();
      return M.of("predictions", out, "status", out.isEmpty() ? "ZERO_RESULTS" : "OK");
    }
    if (r.path.endsWith("/place/details/json")) {
      String id = r.q("placeid") != null ? r.q("placeid") : r.q("place_id");
      Data.City c = id != null && id.startsWith("city-") ? data.cities.get(id.substring(5)) : null;
      // An unknown id, or one without the city- prefix, gives HTTP 404 here. The Places API
      // instead answers 200 with a status such as NOT_FOUND or INVALID_REQUEST.
      if (c == null) throw fail(404, "Place " + id + " not found");
      return M.of("result", place(c), "status", "OK");
    }
    throw fail(404, "The fake server has no endpoint " + r.path);
  }

  private static M part(String name, String type) { return M.of("long_name", name, "short_name", name, "types", List.of(type, "political")); }

  private static M place(Data.City c) {
    return M.of("place_id", "city-" + c.id(), "name", c.ua(), "formatted_address", c.ua() + ", " + c.district().region().ua() + ", Україна",
        "geometry", M.of("location", M.of("lat", c.lat(), "lng", c.lng())), "types", List.of("locality", "political"));
  }
}
