/*
 * Declares an empty class with no fields or methods.
 */
package ua.valretor.android.app.model;

public class TrackingStatus {
}
