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
        // Only settings 0, 1 and 2 are accepted; any other value throws.
        val fontSize = Settings.getFontSize(context).toInt()
        val factor = when (fontSize) {
            0 -> 1.0f
            1 -> 1.125f
            2 -> 1.25f
            else -> throw AssertionError("fontSize: $fontSize")
        }
        // Scales the size already resolved from attributes, e.g. 16px at setting 2 becomes 20px.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize * factor);
    }

}
