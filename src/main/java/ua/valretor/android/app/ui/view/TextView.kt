package ua.valretor.android.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatTextView

import ua.valretor.android.app.model.Settings

open class TextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        // Only FONT_SIZE_STANDARD, FONT_SIZE_LARGE and FONT_SIZE_HUGE are accepted; any other value throws.
        val fontSize = Settings.getFontSize(context)
        val factor = when (fontSize) {
            Settings.FONT_SIZE_STANDARD -> 1.0f
            Settings.FONT_SIZE_LARGE -> 1.125f
            Settings.FONT_SIZE_HUGE -> 1.25f
            else -> throw AssertionError("fontSize: $fontSize")
        }
        // Scales the size already resolved from attributes, e.g. 16px at FONT_SIZE_HUGE becomes 20px.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize * factor);
    }

}
