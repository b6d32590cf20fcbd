/*
 * Shows a popup screen for editing one profile value: email, IBAN, IPN, or a company name in
 * English or Ukrainian. An integer type passed in the launching intent selects which one. On
 * creation it reads the type and starting text from the intent, binds the layout, wires the
 * listeners, and then labels the screen for that type. Tapping submit runs a local check for that
 * type and, only if it passes, saves the value through Profile on a background thread. A save
 * closes the screen, failures go to handleExErrors, and either way the button is re-enabled on the
 * UI thread.
 */
package ua.valretor.android.app.ui.main.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Patterns
import ua.valretor.android.app.R
import ua.valretor.android.app.databinding.ActivityProfileEnterValueBinding
import ua.valretor.android.app.model.Profile
import ua.valretor.android.app.ui.activity.PopupActivity
import ua.valretor.android.app.ui.view.SubmitButton
import ua.valretor.android.app.util.Names

class EnterSingleValueActivity : PopupActivity() {
    private var binding: ActivityProfileEnterValueBinding? = null
    /**
     * Holds one of the ValueType constants; both initByType and updateByType branch on it to
     * choose labels, input rules and the save call.
     */
    private var type = 0
    private var startValue: String? = null

    override fun implementCreateContent(savedInstanceState: Bundle?) {
        if (intent != null) {
            // A missing type extra falls back to IBAN, so the screen opens as the IBAN editor.
            type = intent.getIntExtra(EXTRA_TYPE, ValueType.IBAN)
            startValue = intent.getStringExtra(EXTRA_VALUE)
        } else {
            finish()
        }
        binding = ActivityProfileEnterValueBinding.inflate(layoutInflater)
        if (binding != null) {
            setContentView(binding!!.root)
            binding!!.backButton.setOnClickListener {
                hideKeyboard()
                onBackPressed()
            }
            binding!!.etValue.setText(startValue)
            // Any edit clears the error flag, so a field rejected on submit becomes submittable
            // again as soon as the user types.
            binding!!.etValue.addValueChangedListener { binding!!.etValue.setErrorState(false) }
            // The button follows the field's error flag: an error disables it, and clearing the
            // error enables it.
            binding!!.etValue.addErrorStateChangedListener { errorState ->
                binding!!.submitButton.setState(
                    if (errorState) SubmitButton.STATE_DISABLED else SubmitButton.STATE_ENABLED
                )
            }
            binding!!.submitButton.setText(R.string.save)
            binding!!.submitButton.setOnClickListener { updateByType() }
        }
        // Runs after the listeners are attached, so the type-specific title, hint and input type
        // overwrite the layout defaults.
        initByType()
    }

    private fun initByType() {
        if (binding == null) return
        when (type) {
            ValueType.EMAIL -> {
                binding!!.tvTitle.setText(R.string.email)
                binding!!.tvValueHint.setText(R.string.email)
                binding!!.etValue.setHint(R.string.email)
            }
            ValueType.IBAN -> {
                binding!!.tvTitle.setText(R.string.iban_rr)
                binding!!.tvValueHint.setText(R.string.iban_rr)
                binding!!.etValue.setHint(R.string.iban)
            }
            ValueType.IPN -> {
                binding!!.tvTitle.setText(R.string.ipn)
                binding!!.tvValueHint.setText(R.string.ipnHint)
                binding!!.etValue.setHint(R.string.ipn)
                // Only the IPN mode limits the keyboard to digits; the other modes keep the
                // layout's input type.
                binding!!.etValue.setInputType(InputType.TYPE_CLASS_NUMBER)
            }
            ValueType.COMPANY_NAME_ENG -> {
                binding!!.tvTitle.setText(R.string.companyNameEN)
                binding!!.tvValueHint.setText(R.string.companyNameEN)
                binding!!.etValue.setHint(R.string.companyNameEN)
            }
            ValueType.COMPANY_NAME_UKR -> {
                binding!!.tvTitle.setText(R.string.companyNameUA)
                binding!!.tvValueHint.setText(R.string.companyNameUA)
                binding!!.etValue.setHint(R.string.companyNameUA)
            }
        }
    }

    private fun updateByType() {
        if (binding == null) return
        // The waiting state is set before validation. A failed check raises the error flag, and
        // the listener then turns waiting into disabled.
        binding!!.submitButton.setState(SubmitButton.STATE_WAITING)
        when (type) {
            ValueType.EMAIL -> updateEmail()
            ValueType.IBAN -> updateIban()
            ValueType.IPN -> updateIPN()
            ValueType.COMPANY_NAME_ENG -> updateCompanyName(true)
            ValueType.COMPANY_NAME_UKR -> updateCompanyName(false)
        }
    }

    private fun updateEmail() {
        if (binding == null) return
        val value: String = binding!!.etValue.value

        // Validated with the platform email pattern, so text such as "name@" is rejected without
        // calling Profile.
        if (!Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
            binding!!.etValue.setErrorState(true)
            return
        }

        // Profile is called off the main thread, and finish is posted back to the UI thread. The
        // finally block re-enables the button after both success and failure, using safe calls on
        // binding.
        object : Thread() {
            override fun run() {
                try {
                    Profile.setEmail(value, this@EnterSingleValueActivity)
                    runOnUiThread { finish() }
                } catch (e: Exception) {
                    handleExErrors(e)
                } finally {
                    runOnUiThread { binding?.submitButton?.setState(SubmitButton.STATE_ENABLED) }
                }
            }
        }.start()
    }

    private fun updateIban() {
        if (binding == null) return
        val value: String = binding!!.etValue.value

        // Only exactly 29 characters pass, so a 28- or 30-character entry is flagged; an empty
        // value already fails the length test.
        if (value.isEmpty() || value.length != 29) {
            binding!!.etValue.setErrorState(true)
            return
        }

        object : Thread() {
            override fun run() {
                try {
                    Profile.setIban(value, this@EnterSingleValueActivity)
                    runOnUiThread { finish() }
                } catch (e: Exception) {
                    handleExErrors(e)
                } finally {
                    runOnUiThread { binding?.submitButton?.setState(SubmitButton.STATE_ENABLED) }
                }
            }
        }.start()
    }

    private fun updateIPN() {
        if (binding == null) return
        val value: String = binding!!.etValue.value

        // Accepts 8 or 10 characters only. A 9-character entry is rejected, while both "12345678"
        // and "1234567890" reach setTinEdrpou.
        if (value.isEmpty() || (value.length != 10 && value.length != 8)) {
            binding!!.etValue.setErrorState(true)
            return
        }

        object : Thread() {
            override fun run() {
                try {
                    Profile.setTinEdrpou(value, this@EnterSingleValueActivity)
                    runOnUiThread { finish() }
                } catch (e: Exception) {
                    handleExErrors(e)
                } finally {
                    runOnUiThread { binding?.submitButton?.setState(SubmitButton.STATE_ENABLED) }
                }
            }
        }.start()
    }

    private fun updateCompanyName(isLatin: Boolean) {
        if (binding == null) return
        val value: String = binding!!.etValue.value

        // isLatin is true for the English name and false for the Ukrainian one, so
        // Names.isValidName checks the text against the matching script.
        if (value.isEmpty() || !Names.isValidName(value, isLatin)) {
            binding!!.etValue.setErrorState(true)
            return
        }

        object : Thread() {
            override fun run() {
                try {
                    // The same isLatin flag tells Profile which of the two company names to store.
                    Profile.setCompanyName(value, isLatin, this@EnterSingleValueActivity)
                    runOnUiThread { finish() }
                } catch (e: Exception) {
                    handleExErrors(e)
                } finally {
                    runOnUiThread { binding?.submitButton?.setState(SubmitButton.STATE_ENABLED) }
                }
            }
        }.start()
    }

    companion object {
        const val EXTRA_VALUE = "value"
        const val EXTRA_TYPE = "valueType"
        /**
         * Entry point for callers: value prefills the field and valueType picks the mode; the
         * activity is started from the given context.
         */
        fun start(context: Context, value: String?, valueType: Int) {
            val intent = Intent(context, EnterSingleValueActivity::class.java)
            intent.putExtra(EXTRA_VALUE, value)
            intent.putExtra(EXTRA_TYPE, valueType)
            context.startActivity(intent)
        }
    }
}
