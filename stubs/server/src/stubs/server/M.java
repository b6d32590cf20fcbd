package stubs.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A JSON object with short typed accessors for loosely typed request bodies. */
final class M extends LinkedHashMap<String, Object> {
  M() {}

  M(Map<String, Object> m) { super(m); }

  static M of(Object... kv) {
    M m = new M();
    for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
    return m;
  }

  /** Puts and returns this; a null value removes the key (as org.json does). */
  M p(String k, Object v) {
    if (v == null) remove(k); else put(k, v);
    return this;
  }

  /** A string, number or boolean as text; null when absent, JSON null or blank. */
  String s(String k) {
    Object o = get(k);
    if (o == null || o instanceof Map || o instanceof List || o.toString().isBlank()) return null;
    if (o instanceof Double x && x == Math.rint(x) && Math.abs(x) < 1e15) return String.valueOf(x.longValue());
    return o.toString().trim();
  }

  /** A number or numeric string; def when absent or not numeric. */
  double n(String k, double def) {
    try { return s(k) == null ? def : Double.parseDouble(s(k)); } catch (NumberFormatException e) { return def; }
  }

  boolean b(String k) { return "true".equalsIgnoreCase(s(k)); }

  M m(String k) { return get(k) instanceof M m ? m : null; }

  @SuppressWarnings("unchecked")
  List<Object> l(String k) { return get(k) instanceof List ? (List<Object>) get(k) : null; }
}
