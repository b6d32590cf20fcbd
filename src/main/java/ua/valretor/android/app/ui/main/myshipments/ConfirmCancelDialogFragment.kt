/*
 * Shows a frameless confirm/cancel dialog whose title, optional message and confirm-button label
 * travel in the arguments bundle set by newInstance, so they are restored when the system
 * re-creates the fragment. Callers assign onConfirm and onCancel after creating it, and each
 * button runs its callback, if set, then dismisses the dialog. The layout is inflated in
 * onCreateView and filled in onViewCreated, with the message view hidden when the message is
 * empty.
 */
package ua.valretor.android.app.ui.main.myshipments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import ua.valretor.android.app.R

/**
 * A simple [Fragment] subclass.
 * Use the [ConfirmCancelDialogFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ConfirmCancelDialogFragment : DialogFragment() {

    companion object {

        private const val TITLE = "TITLE"
        private const val MESSAGE = "message"
        private const val CONFIRM_BUTTON_TEXT = "confirm_button_text"


        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment ConfirmCancelDialogFragment.
         */

        fun newInstance(title: String, message: String? = "", confirmButtonText: String) = ConfirmCancelDialogFragment().apply {
            // A null message is stored as null in the bundle, and getMessage turns it into an
            // empty string, which hides the message view.
            arguments = bundleOf(Pair(TITLE, title), Pair(MESSAGE, message), Pair(CONFIRM_BUTTON_TEXT, confirmButtonText))
        }
    }

    /**
     * Each getter falls back to an empty string when there are no arguments or the key holds null.
     */
    private fun getTitle() = arguments?.getString(TITLE) ?: ""
    private fun getMessage() = arguments?.getString(MESSAGE) ?: ""
    private fun getConfirmButtonName() = arguments?.getString(CONFIRM_BUTTON_TEXT) ?: ""
    /**
     * The callbacks are plain fields, not part of the arguments bundle; when one is null its
     * button only dismisses the dialog.
     */
    var onCancel: (() -> Unit)? = null
    var onConfirm: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is built, which is why it is called in onCreate
        // and not later.
        setStyle(STYLE_NO_FRAME, R.style.CustomAlertDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A transparent window background means the window adds no opaque fill around the inflated
        // layout.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.fragment_confirm_cancel, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.initUi(view)
    }

    private fun initUi(view: View) {
        view.findViewById<AppCompatTextView>(R.id.cancel).setOnClickListener {
            onCancel?.invoke()
            dialog?.dismiss()
        }
        view.findViewById<AppCompatTextView>(R.id.submit).apply {
            text = getConfirmButtonName()
            setOnClickListener {
                onConfirm?.invoke()
                dialog?.dismiss()
            }
        }
        view.findViewById<AppCompatTextView>(R.id.headerText).text = getTitle()
        view.findViewById<AppCompatTextView>(R.id.messageText).apply {
            text = getMessage()
            // Example: newInstance("Delete?", confirmButtonText = "Yes") keeps the default empty
            // message, so this view is GONE and takes no space.
            visibility = if (getMessage().isNotEmpty()) View.VISIBLE else View.GONE
        }
    }

}
