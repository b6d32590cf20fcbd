/*
 * A tappable row holding a checkbox, a label and a value text. A tap anywhere on the row flips the
 * row's selection, and setSelected pushes it into the inner checkbox. The checkbox's select-state
 * listener then recolors both texts. Outside listeners are registered on that same checkbox, so
 * they see every change, whether it comes from a tap or from code. Enabled state is mirrored into
 * the checkbox the same way.
 */
package ua.valretor.android.app.ui.view

import android.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Selectable
import android.view.ValueChangedListener
import android.widget.FrameLayout

import androidx.annotation.StringRes

import ua.valretor.android.app.R
import ua.valretor.android.app.databinding.ViewCheckboxWithLabelValueBinding

class CheckBoxWithLabelAndValue @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), Selectable {

    /**
     * The context must be an Activity, or this cast throws; the layout is inflated without
     * attaching, so init adds it by hand.
     */
    private val binding = ViewCheckboxWithLabelValueBinding.inflate(
        (context as Activity).layoutInflater, this, false
    )

    init {
        binding.root.setOnClickListener {
            // Goes through the overridden setSelected below, so the checkbox and its listeners
            // follow the row.
            isSelected = !isSelected
        }
        binding.checkBox.addSelectStateChangeListener {
            if (it) {
                binding.apply {
                    label.setTextColor(context.getColor(R.color.colorTextDark))
                    tvValue.setTextColor(context.getColor(R.color.colorTextDark))
                }
            } else {
                binding.apply {
                    // Unselected rows use this fixed ARGB constant; toInt turns the Long literal
                    // into the Int color that setTextColor takes.
                    label.setTextColor(0xFF87919A.toInt())
                    tvValue.setTextColor(0xFF87919A.toInt())
                }
            }
        }
        addView(binding.root)
    }

    override fun addSelectStateChangeListener(listener: ValueChangedListener<Boolean>) {
        binding.checkBox.addSelectStateChangeListener(listener)
    }

    override fun removeSelectStateChangedListener(listener: ValueChangedListener<Boolean>) {
        binding.checkBox.removeSelectStateChangedListener(listener)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // Setting the checkbox is what fires the recolor listener and any outside listeners.
        binding.checkBox.isSelected = selected
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        binding.checkBox.isEnabled = enabled
    }

    fun setLabelText(@StringRes stringResId: Int) {
        binding.label.setText(stringResId)
    }

    fun setValue(value: String?) {
        binding.tvValue.text = value
    }

}
