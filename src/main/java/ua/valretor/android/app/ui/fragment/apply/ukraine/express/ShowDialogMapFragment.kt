package ua.valretor.android.app.ui.fragment.apply.ukraine.express

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import ua.valretor.android.app.R
import ua.valretor.android.app.databinding.FragmentShowMapDialogBinding
import ua.valretor.android.app.ui.activity.offices.OfficesActivity

/**
 * Tells that the parcel is too big for the receiver's office (a mobile office takes no parcel
 * over the allowed size) and offers the offices map to choose another one.
 */
class ShowDialogMapFragment : DialogFragment() {

    companion object {
        fun newInstance() = ShowDialogMapFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout draws the dialog's whole shape, as in ConfirmCancelDialogFragment.
        setStyle(STYLE_NO_FRAME, R.style.CustomAlertDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val binding = FragmentShowMapDialogBinding.inflate(inflater, container, false)
        binding.btnClose.setOnClickListener { dismiss() }
        binding.onMapButton.setOnClickListener {
            OfficesActivity.start(requireContext())
            dismiss()
        }
        return binding.root
    }
}
