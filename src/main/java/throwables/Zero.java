/*
 * Declares a checked exception with no message or cause, which callers can tell apart only by its
 * type.
 */
package throwables;

public class Zero extends Exception {
}
