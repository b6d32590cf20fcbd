/*
 * A TextView drawn in Rubik Medium; each view builds its own Typeface from the font file in the
 * app's assets.
 */
package ua.valretor.android.app.ui.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

class RubikMediumTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    init {
        typeface = Typeface.createFromAsset(context.assets, "fonts/Rubik-Medium.ttf")
    }

}
