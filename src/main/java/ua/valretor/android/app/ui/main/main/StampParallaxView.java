/*
 * Parallax container for stamp banners. The first three children stay fixed with factor 0, and the
 * rest are spread linearly from -0.25 toward 3 by position. Each constructor installs the same
 * getter on the base view.
 */
package ua.valretor.android.app.ui.main.main;

import android.content.Context;
import android.util.AttributeSet;

public class StampParallaxView extends android.view.ParallaxView {

    /**
     * Bounds of the spread; the last child stays below 3, because (position - 3) / childrenCount
     * is less than 1.
     */
    private static final float LOWER_PARALLAX_FACTOR = -0.25f;
    private static final float HIGHER_PARALLAX_FACTOR = 3f;

    public StampParallaxView(Context context) {
        super(context);
        // The view argument is ignored; the factor depends only on the child position.
        setParallaxFactorGetter((view, position) -> {
            // Positions 0, 1 and 2 act as static layers.
            if (position < 3) {
                return 0f;
            }
            // With 5 children this is 2, and positions 3 and 4 get -0.25 and 1.375, in steps of
            // 3.25 / 2. For any valid position of 3 or more it is at least 1, so the divisor is
            // never zero.
            int childrenCount = getChildCount() - 3;
            return LOWER_PARALLAX_FACTOR +
                    (HIGHER_PARALLAX_FACTOR - LOWER_PARALLAX_FACTOR) * (position - 3) / childrenCount;
        });
    }

    /**
     * Same getter as the one-argument constructor, installed after attribute parsing by the base
     * view.
     */
    public StampParallaxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setParallaxFactorGetter((view, position) -> {
            if (position < 3) {
                return 0f;
            }
            int childrenCount = getChildCount() - 3;
            return LOWER_PARALLAX_FACTOR +
                    (HIGHER_PARALLAX_FACTOR - LOWER_PARALLAX_FACTOR) * (position - 3) / childrenCount;
        });
    }

    /**
     * Same getter as above.
     */
    public StampParallaxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setParallaxFactorGetter((view, position) -> {
            if (position < 3) {
                return 0f;
            }
            int childrenCount = getChildCount() - 3;
            return LOWER_PARALLAX_FACTOR +
                    (HIGHER_PARALLAX_FACTOR - LOWER_PARALLAX_FACTOR) * (position - 3) / childrenCount;
        });
    }

    /**
     * Same getter as above, for the style-resource variant.
     */
    public StampParallaxView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setParallaxFactorGetter((view, position) -> {
            if (position < 3) {
                return 0f;
            }
            int childrenCount = getChildCount() - 3;
            return LOWER_PARALLAX_FACTOR +
                    (HIGHER_PARALLAX_FACTOR - LOWER_PARALLAX_FACTOR) * (position - 3) / childrenCount;
        });
    }
}
