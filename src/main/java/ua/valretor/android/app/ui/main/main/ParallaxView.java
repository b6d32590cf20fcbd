/*
 * Parallax container that gives each child a movement factor through a getter handed to the base
 * view. Child 0 stays fixed with factor 0, and the remaining children are spread linearly from
 * -0.25 toward 3 by position. All four constructors install the same getter, so the behavior is
 * the same however the view is built.
 */
package ua.valretor.android.app.ui.main.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import struct.Getter2;

public class ParallaxView extends android.view.ParallaxView {

    /**
     * Bounds of the linear spread. The last child never reaches HIGHER_PARALLAX_FACTOR, because
     * (position - 1) / childrenCount stays below 1.
     */
    private static final float LOWER_PARALLAX_FACTOR = -0.25f;
    private static final float HIGHER_PARALLAX_FACTOR = 3f;

    public ParallaxView(Context context) {
        super(context);
        // The view argument is unused; only the child position matters.
        setParallaxFactorGetter(new Getter2<Float, View, Integer>() {
            @Override
            public Float get(View view, Integer position) {
                // Position 0 is treated as a static layer with factor 0.
                if (position < 1) {
                    return 0f;
                }
                // The count excludes the static child. With 5 children this is 4, and positions 1
                // to 4 get -0.25, 0.5625, 1.375 and 2.1875, in steps of 3.25 / 4. For any valid
                // position of 1 or more, this count is at least 1. The multiplication happens
                // before the division and in float, so nothing is truncated.
                int childrenCount = getChildCount() - 1;
                return LOWER_PARALLAX_FACTOR +
                        (HIGHER_PARALLAX_FACTOR - LOWER_PARALLAX_FACTOR) * (position - 1) / childrenCount;
            }
        });
    }

    /**
     * Same getter as in the one-argument constructor, installed after the base view reads the XML
     * attributes.
     */
    public ParallaxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setParallaxFactorGetter(new Getter2<Float, View, Integer>() {
            @Override
            public Float get(View view, Integer position) {
                if (position < 1) {
                    return 0f;
                }
                int childrenCount = getChildCount() - 1;
                return LOWER_PARALLAX_FACTOR +
                        (HIGHER_PARALLAX_FACTOR - LOWER_PARALLAX_FACTOR) * (position - 1) / childrenCount;
            }
        });
    }

    /**
     * Same getter as above; the style attribute only affects the base view.
     */
    public ParallaxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setParallaxFactorGetter(new Getter2<Float, View, Integer>() {
            @Override
            public Float get(View view, Integer position) {
                if (position < 1) {
                    return 0f;
                }
                int childrenCount = getChildCount() - 1;
                return LOWER_PARALLAX_FACTOR +
                        (HIGHER_PARALLAX_FACTOR - LOWER_PARALLAX_FACTOR) * (position - 1) / childrenCount;
            }
        });
    }

    /**
     * Same getter as above, for the style-resource variant.
     */
    public ParallaxView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setParallaxFactorGetter(new Getter2<Float, View, Integer>() {
            @Override
            public Float get(View view, Integer position) {
                if (position < 1) {
                    return 0f;
                }
                int childrenCount = getChildCount() - 1;
                return LOWER_PARALLAX_FACTOR +
                        (HIGHER_PARALLAX_FACTOR - LOWER_PARALLAX_FACTOR) * (position - 1) / childrenCount;
            }
        });
    }
}
