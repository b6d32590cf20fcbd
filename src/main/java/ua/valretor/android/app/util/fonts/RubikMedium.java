/*
 * Lazily loads the Rubik Medium font from the app assets once, under a class-level lock, and
 * serves that single Typeface through a shared instance.
 */
package ua.valretor.android.app.util.fonts;

import android.content.Context;
import android.graphics.Typeface;

public class RubikMedium {
    private static RubikMedium instance = null;
    private static Typeface typeface;

    public static RubikMedium getInstance(Context context) {

        synchronized (RubikMedium.class) {
            if (instance == null) {
                instance = new RubikMedium();
                // The context is used only on the first call; later calls ignore it.
                typeface = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Rubik-Medium.ttf");
            }
            return instance;
        }
    }

    public Typeface getTypeFace() {
        return typeface;
    }
}
