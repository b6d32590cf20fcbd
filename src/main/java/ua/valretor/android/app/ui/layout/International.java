/*
 * Supplies a default isInternational of false that implementers may override.
 */
package ua.valretor.android.app.ui.layout;

public interface International {
    default boolean isInternational() {
        return false;
    }
}
