/*
 * Parallax container for banners with text. The first two children stay fixed with factor 0, and
 * the rest are spread linearly from -0.25 toward 3 by position. Every constructor installs the
 * same getter on the base view.
 */
package ua.valretor.android.app.ui.main.main;

import android.content.Context;
import android.util.AttributeSet;

public class ParallaxViewWithText extends android.view.ParallaxView {

    /**
     * Bounds of the spread; the last child stays below 3, because (position - 2) / childrenCount
     * is less than 1.
     */
    private static final float LOWER_PARALLAX_FACTOR = -0.25f;
    private static final float HIGHER_PARALLAX_FACTOR = 3f;

    public ParallaxViewWithText(Context context) {
        super(context);
        // The view argument is ignored; only the child position decides the factor.
        setParallaxFactorGetter((view, position) -> {
            // Positions 0 and 1 act as static layers.
            if (position < 2) {
                return 0f;
            }
            // With 6 children this is 4, and positions 2 to 5 get -0.25, 0.5625, 1.375 and 2.1875.
            // For any valid position of 2 or more it is at least 1, so the division has a non-zero
            // divisor.
            int childrenCount = getChildCount() - 2;
            return LOWER_PARALLAX_FACTOR +
                    (HIGHER_PARALLAX_FACTOR - LOWER_PARALLAX_FACTOR) * (position - 2) / childrenCount;
        });
    }

    /**
     * Same getter as the one-argument constructor, installed after attribute parsing by the base
     * view.
     */
    public ParallaxViewWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setParallaxFactorGetter((view, position) -> {
            if (position < 2) {
                return 0f;
            }
            int childrenCount = getChildCount() - 2;
            return LOWER_PARALLAX_FACTOR +
                    (HIGHER_PARALLAX_FACTOR - LOWER_PARALLAX_FACTOR) * (position - 2) / childrenCount;
        });
    }

    /**
     * Same getter as above.
     */
    public ParallaxViewWithText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setParallaxFactorGetter((view, position) -> {
            if (position < 2) {
                return 0f;
            }
            int childrenCount = getChildCount() - 2;
            return LOWER_PARALLAX_FACTOR +
                    (HIGHER_PARALLAX_FACTOR - LOWER_PARALLAX_FACTOR) * (position - 2) / childrenCount;
        });
    }

    /**
     * Same getter as above, for the style-resource variant.
     */
    public ParallaxViewWithText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setParallaxFactorGetter((view, position) -> {
            if (position < 2) {
                return 0f;
            }
            int childrenCount = getChildCount() - 2;
            return LOWER_PARALLAX_FACTOR +
                    (HIGHER_PARALLAX_FACTOR - LOWER_PARALLAX_FACTOR) * (position - 2) / childrenCount;
        });
    }
}
