/*
 * Lazily loads the Rubik Regular font from the app assets on first request, under a class-level
 * lock, and hands out one shared Typeface afterwards.
 */
package ua.valretor.android.app.util.fonts;

import android.content.Context;
import android.graphics.Typeface;

public class RubikRegular {
    private static RubikRegular instance = null;
    private static Typeface typeface;

    public static RubikRegular getInstance(Context context) {

        synchronized (RubikRegular.class) {
            if (instance == null) {
                instance = new RubikRegular();
                // Only the first caller's context reaches this line; later contexts are ignored.
                typeface = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Rubik-Regular.ttf");
            }
            return instance;
        }
    }

    public Typeface getTypeFace() {
        return typeface;
    }
}
