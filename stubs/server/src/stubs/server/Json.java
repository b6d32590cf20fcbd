/*
 * Parses JSON text with a single cursor shared by recursive value calls: objects become M, arrays
 * ArrayList, integers of up to 18 digits Long, other numbers Double, and leftover or malformed
 * text throws IllegalArgumentException with the offset. write serializes maps, lists and scalars,
 * printing whole Doubles below 1e15 as integers.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Tiny JSON reader/writer: objects are M, arrays ArrayList, numbers Long or Double. */
final class Json {
  private final String s;
  private int i;

  private Json(String s) { this.s = s; }

  static Object parse(String text) {
    Json p = new Json(text);
    Object v = p.value();
    p.ws();
    if (p.i < text.length()) throw p.err();
    return v;
  }

  private IllegalArgumentException err() { return new IllegalArgumentException("Malformed JSON at offset " + i); }

  private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

  private boolean eat(char c) {
    ws();
    if (i < s.length() && s.charAt(i) == c) { i++; return true; }
    return false;
  }

  private void need(char c) { if (!eat(c)) throw err(); }

  private Object value() {
    ws();
    if (i >= s.length()) throw err();
    char c = s.charAt(i);
    if (c == '{') {
      i++;
      M m = new M();
      if (eat('}')) return m;
      do { ws(); String k = string(); need(':'); m.put(k, value()); } while (eat(','));
      need('}');
      return m;
    }
    if (c == '[') {
      i++;
      List<Object> l = new ArrayList<>();
      if (eat(']')) return l;
      do l.add(value()); while (eat(','));
      need(']');
      return l;
    }
    if (c == '"') return string();
    for (String w : new String[]{"true", "false", "null"})
      if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
    int st = i;
    while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
    String n = s.substring(st, i);
    try {
      return n.matches("-?\\d{1,18}") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
    } catch (NumberFormatException e) { i = st; throw err(); }
  }

  private String string() {
    if (i >= s.length() || s.charAt(i) != '"') throw err();
    StringBuilder b = new StringBuilder();
    for (i++; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '"') { i++; return b.toString(); }
      if (c != '\\') { b.append(c); continue; }
      char e = s.charAt(++i);
      if (e == 'u') { b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
      else b.append(switch (e) { case 'n' -> '\n'; case 't' -> '\t'; case 'r' -> '\r'; case 'b' -> '\b'; case 'f' -> '\f'; default -> e; });
    }
    throw err();
  }

  static String write(Object v) {
    StringBuilder b = new StringBuilder();
    write(b, v);
    return b.toString();
  }

  private static void write(StringBuilder b, Object v) {
    if (v instanceof Map<?, ?> m) {
      b.append('{');
      String sep = "";
      for (Map.Entry<?, ?> e : m.entrySet()) { b.append(sep); sep = ","; quote(b, String.valueOf(e.getKey())); b.append(':'); write(b, e.getValue()); }
      b.append('}');
    } else if (v instanceof List<?> l) {
      b.append('[');
      for (int k = 0; k < l.size(); k++) { if (k > 0) b.append(','); write(b, l.get(k)); }
      b.append(']');
    } else if (v instanceof Double x && x == Math.rint(x) && Math.abs(x) < 1e15) b.append(x.longValue());
    else if (v == null || v instanceof Number || v instanceof Boolean) b.append(v);
    else quote(b, v.toString());
  }

  private static void quote(StringBuilder b, String t) {
    b.append('"');
    for (char c : t.toCharArray()) {
      if (c == '"' || c == '\\') b.append('\\').append(c);
      else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
      else b.append(c);
    }
    b.append('"');
  }
}
