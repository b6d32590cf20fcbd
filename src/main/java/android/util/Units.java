package android.util;

import android.content.Context;

import androidx.annotation.NonNull;

import java.math.BigDecimal;

public class Units {
    private Units() {
    }

    /**
     * density is pixels per dp, so at density 2.0, 4 dp gives 8 px.
     */
    public static float dpToPx(int dp, @NonNull Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float pxToDp(int px, @NonNull Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Grams in kg kilograms, fractions of a gram truncated: 1.001 gives 1001 (BigDecimal avoids the
     * binary error of kg * 1000) and 1.2345 gives 1234. Past Integer.MAX_VALUE it stays there.
     */
    public static int kgToGrams(double kg) {
        return (int) BigDecimal.valueOf(kg).movePointRight(3).doubleValue();
    }
}
