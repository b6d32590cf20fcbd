/*
 * Shows a shipment code full screen as a CODE_128 barcode, together with a description, a date and
 * an optional delivery date passed as intent extras by start. implementCreateContent reads those
 * extras into the layout, or finishes the screen if there is no intent. The barcode is drawn after
 * layout to fit the image view, and tapping it switches between portrait and landscape. onResume
 * raises this window's brightness to maximum.
 */
package ua.valretor.android.app.ui.main.myshipments

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.ImageView

import androidx.core.view.isVisible

import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder

import ua.valretor.android.app.databinding.ActivityShowBarcodeBinding
import ua.valretor.android.app.ui.activity.PopupActivity

class ShowBarcodeActivity : PopupActivity() {

    companion object {
        const val EXTRA_CODE = "code"
        const val EXTRA_DATE = "date"
        const val EXTRA_DELIVERY_DATE = "deliveryDate"
        const val EXTRA_DESCRIPTION = "description"

        fun start(
            context: Context,
            code: String,
            description: String?,
            date: String?,
            deliveryDate: String?
        ) {

            val intent = Intent(context, ShowBarcodeActivity::class.java)
            intent.putExtra(EXTRA_DESCRIPTION, description)
            intent.putExtra(EXTRA_DATE, date)
            intent.putExtra(EXTRA_CODE, code)
            intent.putExtra(EXTRA_DELIVERY_DATE, deliveryDate)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned only inside implementCreateContent, so it stays null when the activity finishes for
     * lack of an intent.
     */
    private var binding: ActivityShowBarcodeBinding? = null

    override fun implementCreateContent(savedInstanceState: Bundle?) {
        intent?.let { intent ->
            val binding = ActivityShowBarcodeBinding.inflate(layoutInflater).also { this.binding = it }
            setContentView(binding.root)
            binding.tvDescription.text = intent.getStringExtra(EXTRA_DESCRIPTION)
            binding.tvDate.text = intent.getStringExtra(EXTRA_DATE)
            binding.tvName.text = intent.getStringExtra(EXTRA_CODE)
            val deliveryDate = intent.getStringExtra(EXTRA_DELIVERY_DATE)
            // The label and its value are hidden together when the extra is null or empty, so no
            // label is shown without a date.
            if (deliveryDate.isNullOrEmpty()) {
                binding.tvDeliveryDate.isVisible = false
                binding.tvDelivery.isVisible = false
            } else {
                binding.tvDeliveryDate.text = deliveryDate
                binding.tvDeliveryDate.isVisible = true
                binding.tvDelivery.isVisible = true
            }


            binding.btnBack.setOnClickListener {
                hideKeyboard()
                onBackPressed()
            }

            // A missing code extra falls back to an empty string.
            updateImage(binding.ivBarCode, intent.getStringExtra(EXTRA_CODE) ?: "")
            binding.ivBarCode.setOnClickListener {
                // With SENSOR orientation a tap does nothing; otherwise PORTRAIT becomes LANDSCAPE
                // and any other value, such as the initial unspecified one, becomes PORTRAIT.
                if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                    requestedOrientation = if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    else
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
        } ?: finish()
    }

    private fun updateImage(imageView: ImageView, content: String) {
        // post runs after layout, so the measured width and height reflect the view's laid-out
        // size and the bitmap matches it.
        imageView.post {
            try {
                val bitmap =
                    BarcodeEncoder().encodeBitmap(
                        content,
                        BarcodeFormat.CODE_128,
                        imageView.measuredWidth,
                        imageView.measuredHeight
                    )
                imageView.setImageBitmap(bitmap)
            } catch (ignored: Exception) {
                // the image stays empty if the barcode can't be encoded
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The window only applies a change when its attributes are reassigned. 1.0f is maximum
        // brightness, and it applies to this window only.
        window.attributes = window.attributes.apply {
            screenBrightness = 1.0f
        }
    }
}
