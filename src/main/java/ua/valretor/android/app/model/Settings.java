/*
 * Reads and writes two user preferences, font size and day/night mode, in the private "settings"
 * SharedPreferences file; font size is also cached in a static field.
 */
package ua.valretor.android.app.model;

import android.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import ua.valretor.android.app.ui.main.main.MainActivity;

public class Settings {

    public static final byte FONT_SIZE_STANDARD = 0, FONT_SIZE_LARGE = 1, FONT_SIZE_HUGE = 2;

    private static final String PREFS_SETTINGS = "settings",
        PREF_FONT_SIZE = "font-size", PREF_DAY_NIGHT_MODE = "DayNightMode";
    /**
     * Null until the first getFontSize call reads the stored value; setFontSize keeps it in step
     * so later reads skip SharedPreferences.
     */
    private static Byte fontSize;

    public static byte getFontSize(Context c) {
        if (fontSize == null)
            fontSize = (byte) c.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE).getInt(PREF_FONT_SIZE, FONT_SIZE_STANDARD);
        return fontSize;
    }

    public static void setFontSize(Activity a, byte i) {
        SharedPreferences.Editor e = a.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE).edit();
        e.putInt(PREF_FONT_SIZE, i);
        e.commit();
        fontSize = i;
        // After the synchronous commit, every activity in the task is finished and MainActivity is
        // started again, so screens are rebuilt with the new size.
        a.finishAffinity();
        MainActivity.start(a);
    }

    public static boolean getDayNightMode(Context context) {
        return context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE).getBoolean(PREF_DAY_NIGHT_MODE, false);
    }

    public static void setDayNightMode(Context context, boolean isCheckedDNM) {
        SharedPreferences.Editor e = context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE).edit();
        e.putBoolean(PREF_DAY_NIGHT_MODE, isCheckedDNM);
        e.commit();
    }

}
