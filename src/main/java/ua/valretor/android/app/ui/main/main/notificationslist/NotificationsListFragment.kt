/*
 * Lists saved notifications in a RecyclerView. onCreateView loads them from storage, onViewCreated
 * copies them into messages and binds them through HolderAdapter, with this fragment as the click
 * listener. A left swipe deletes one row and saves the remaining list as JSON under "messageData";
 * a button clears every row. A tap either opens tracking for a personal message or shows the
 * full-info fragment, and marks the message as read. messages is the list the adapter shows, so
 * each change to it is followed by a notify call.
 */
package ua.valretor.android.app.ui.main.main.notificationslist

import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.util.Bundles
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.ItemTouchHelper.LEFT
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator
import ua.valretor.android.app.R
import ua.valretor.android.app.service.FirebaseServiceKotl
import ua.valretor.android.app.service.FirebaseServiceKotlPersonal
import ua.valretor.android.app.ui.main.main.MainActivity
import ua.valretor.android.app.ui.main.main.notificationslist.HolderAdapter.OnItemClickEvent
import ua.valretor.android.app.ui.main.main.notificationslist.HolderAdapter.RecyclerListModel
import ua.valretor.android.app.ui.main.tracking.TrackingActivity

class NotificationsListFragment : Fragment(), OnItemClickEvent {

    private lateinit var v: View
    private lateinit var messagesRecyclerList: RecyclerView
    /**
     * Filled in onCreateView; onBigClick may later point it at messages itself.
     */
    private lateinit var storedMessages: ArrayList<RecyclerListModel>
    /**
     * The list handed to HolderAdapter, so removals and flag changes here must be followed by a
     * notify call to keep the rows in step.
     */
    private val messages = ArrayList<RecyclerListModel>()
    private lateinit var messagesAdapter: HolderAdapter
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        v = inflater.inflate(R.layout.fragment_notifications_list, container, false)
        // Loaded here so the data is ready before onViewCreated builds the rows.
        storedMessages = FirebaseServiceKotl.messagesFromInnerMemory(requireContext())
        messagesRecyclerList = v.findViewById<RecyclerView>(R.id.messagesRecyclerList)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        MainActivity.isMessageReceived = false
        messagesRecyclerList.layoutManager = LinearLayoutManager(context)
        // messages is a field and outlives the view, so without this clear, recreating the view
        // would append every stored entry a second time.
        messages.clear()
        // Copies each stored entry field by field into a new RecyclerListModel; an entry that
        // throws is printed and skipped, so the other entries still load.
        for (i in storedMessages.indices) {
            try {
                val barcode: String? = storedMessages[i].barcode
                val eventName: String? = storedMessages[i].eventName
                val index: String? = storedMessages[i].index
                val country: String? = storedMessages[i].country
                val receiveTime: String? = storedMessages[i].receiveTime
                val description: String? = storedMessages[i].description
                val finalMessage: Boolean? = storedMessages[i].isFinalMessage
                val personalMessage: Boolean? = storedMessages[i].personalMessage
                val messageImage = storedMessages[i].messageImage
                val isNew = storedMessages[i].isNew
                messages.add(
                    RecyclerListModel(
                        barcode, eventName, index, country, receiveTime,
                        description, finalMessage, personalMessage, messageImage, isNew
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        messagesAdapter = HolderAdapter(requireContext(), messages, this)
        messagesRecyclerList.adapter = messagesAdapter

        val removeAllMessages = v.findViewById<FrameLayout>(R.id.removeAllMessages)
        // Clears both the saved "messageData" and the list in memory; notifyDataSetChanged is used
        // because every row goes at once.
        removeAllMessages.setOnClickListener {
            Bundles.stringDestroySharedPreferences("messageData", requireContext())
            messages.clear()
            messagesAdapter.notifyDataSetChanged()
        }


        // Drag flags are 0 and the swipe flag is LEFT only, so rows can be swiped left but never
        // dragged; onMove refuses moves anyway.
        val itemTouchHelperCallback: ItemTouchHelper.SimpleCallback =
            object : ItemTouchHelper.SimpleCallback(0, LEFT) {
                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: ViewHolder,
                    target: ViewHolder
                ): Boolean {
                    return false
                }

                override fun onSwiped(viewHolder: ViewHolder, direction: Int) {
                    try {
                        // Removal, notify, save and snackbar run in this order; an exception at
                        // any step is printed and skips the steps after it.
                        val position: Int = viewHolder.adapterPosition
                        messages.removeAt(position)
                        messagesAdapter.notifyItemRemoved(position)
                        // Saves the whole remaining list, not just the change: with three
                        // messages, swiping position 1 drops it, the row at 2 moves up to 1, and
                        // JSON for two entries is stored.
                        Bundles.stringToSharedPreferences(
                            "messageData", "messageData",
                            Gson().toJson(messages), requireContext()
                        )
                        Snackbar.make(
                            viewHolder.itemView,
                            getString(R.string.item_deleted),
                            Snackbar.LENGTH_SHORT
                        ).show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onChildDraw(
                    c: Canvas,
                    recyclerView: RecyclerView,
                    viewHolder: ViewHolder,
                    dX: Float,
                    dY: Float,
                    actionState: Int,
                    isCurrentlyActive: Boolean
                ) {
                    // The decorator paints the background colour and delete icon on the canvas
                    // behind the row as it slides left; super then draws the row itself at its
                    // swipe offset.
                    RecyclerViewSwipeDecorator.Builder(
                        c,
                        recyclerView,
                        viewHolder,
                        dX,
                        dY,
                        actionState,
                        isCurrentlyActive
                    )
                        .addSwipeLeftBackgroundColor(
                            ContextCompat.getColor(
                                requireContext(),
                                android.util.R.color.badge_background
                            )
                        )
                        .addSwipeLeftActionIcon(R.drawable.ic_delete_large)
                        .setSwipeLeftLabelColor(Color.WHITE)
                        .create()
                        .decorate()
                    super.onChildDraw(
                        c,
                        recyclerView,
                        viewHolder,
                        dX,
                        dY,
                        actionState,
                        isCurrentlyActive
                    )
                }
            }
        val itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
        itemTouchHelper.attachToRecyclerView(messagesRecyclerList)
    }

    private fun openTrackingActivity(position: Int) {
        // A null barcode skips the lookup. A null or empty result from the lookup opens nothing.
        val barcode = messages[position].barcode
        val barcodePresentInNotification =
            barcode?.let { FirebaseServiceKotlPersonal.isBarcodePresentInNotification(it) }
        if (barcodePresentInNotification != null && barcodePresentInNotification != "") {
            val intent = Intent(context, TrackingActivity::class.java)
            // The extra holds the value the lookup returned, not the raw barcode from the message.
            intent.putExtra("barcode", barcodePresentInNotification)
            requireContext().startActivity(intent)
        }
    }

    override fun onBigClick(position: Int) {
        // Skips -1, which RecyclerView uses for "no position", such as a tap on a row that is
        // being removed.
        if (position != -1) {
            // A personal message opens the tracking of its barcode; the others show their details,
            // which replace whatever fragment is already in the notificationsFullInfo container.
            if (messages[position].personalMessage == true) openTrackingActivity(position) else requireActivity().supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_open, R.anim.slide_close)
                .replace(
                    R.id.notificationsFullInfo,
                    NotificationsFullInfoFragment(messages[position]), "notificationsFullInfo"
                ).commit()
            // The first open marks the message as no longer new and redraws the row. The whole
            // list is then saved so the flag persists. After this, storedMessages refers to the
            // same list as messages.
            if (messages[position].isNew == true) {
                messages[position].isNew = false
                storedMessages = messages
                // Only this row is redrawn, since only its isNew flag changed.
                messagesAdapter.notifyItemChanged(position)
                val gson = Gson()
                Bundles.stringToSharedPreferences(
                    "messageData", "messageData", gson.toJson(
                        storedMessages
                    ), requireContext()
                )
            }
        }
    }
}
