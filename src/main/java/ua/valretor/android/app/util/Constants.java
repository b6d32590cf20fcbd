/*
 * Holds two distinct static integer constants for use across the app.
 */
package ua.valretor.android.app.util;

public final class Constants {
    public static final int RC_SIGN_IN = 211;
    public static final int RC_SIGN_UP = 212;
}
