/*
 * Declares an empty abstract class in package j$.time that has no fields or methods.
 */
package j$.time;

public abstract class Duration$$ExternalSyntheticBackport12 {
}
