/*
 * Declares a checked exception with no message or cause constructors, distinguished only by its
 * type.
 */
package throwables;

public class Undefined extends Exception {
}
