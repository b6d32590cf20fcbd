package android.util;

import android.content.Context;

import androidx.annotation.NonNull;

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
}
