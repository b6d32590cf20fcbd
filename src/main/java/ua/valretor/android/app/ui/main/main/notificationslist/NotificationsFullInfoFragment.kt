/*
 * Shows one notification in detail: its title, a body whose links respond to taps, the receive
 * time, and an image that Glide loads into the view. The binding is created in onCreateView and
 * only read in onViewCreated, so that order must hold. The back button removes this fragment with
 * slide animations.
 */
package ua.valretor.android.app.ui.main.main.notificationslist

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import ua.valretor.android.app.R
import ua.valretor.android.app.databinding.FragmentNotificationsFullInfoBinding
import ua.valretor.android.app.ui.main.main.notificationslist.HolderAdapter.RecyclerListModel
import ua.valretor.android.app.ui.view.RubikTextView

/**
 * The notification to show is passed in its arguments, so a recreated fragment shows it too, and
 * only read, in onViewCreated; nothing here writes it back.
 */
class NotificationsFullInfoFragment() : Fragment() {

    /**
     * Keeps the no-argument constructor for the framework to use when it recreates the fragment,
     * and puts the item into the arguments under "item".
     */
    constructor(item: RecyclerListModel) : this() {
        arguments = Bundle().apply { putSerializable("item", item) }
    }

    /**
     * Read from the arguments on each access, so it throws if the arguments or the "item" entry
     * are absent.
     */
    private val item get() = requireArguments().getSerializable("item") as RecyclerListModel

    private var notificationsFullInfoBinding: FragmentNotificationsFullInfoBinding? = null
    /**
     * Valid only after onCreateView has assigned the backing field; before that, the !! throws.
     */
    private val binding get() = notificationsFullInfoBinding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        notificationsFullInfoBinding =
            FragmentNotificationsFullInfoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.messageTitle.text = item.eventName
        val messageBody: RubikTextView = binding.messageBody
        // Without LinkMovementMethod, links in the description would show but not react to taps.
        messageBody.setMovementMethod(LinkMovementMethod.getInstance())
        messageBody.text = item.description
        binding.infoReceiveTime.text = item.receiveTime
        Glide.with(requireContext()).load(item.messageImage).into(binding.messageImage)


        // Removes this fragment through the manager that holds it; if fragmentManager is null, the
        // safe calls skip the whole transaction.
        binding.backButton.setOnClickListener {
            fragmentManager?.beginTransaction()?.setCustomAnimations(R.anim.slide_open, R.anim.slide_close)
                ?.remove(this)?.commit()
        }
    }
}
