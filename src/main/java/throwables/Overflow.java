/*
 * Declares a checked exception with no message or cause, recognised only by its type.
 */
package throwables;

public class Overflow extends Exception {
}
