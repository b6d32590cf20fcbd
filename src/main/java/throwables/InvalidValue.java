/*
 * Declares a checked exception with no message or cause constructors, so only its type carries
 * meaning.
 */
package throwables;

public class InvalidValue extends Exception {
}
