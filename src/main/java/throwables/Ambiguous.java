/*
 * Declares a checked exception with no message or cause, so callers can tell it apart only by its
 * type.
 */
package throwables;

public class Ambiguous extends Exception {
}
