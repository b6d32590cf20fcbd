/*
 * Feeds a RecyclerView with notification rows inflated from item_message. Each row shows one of
 * two layouts, picked by its personalMessage flag: a personal shipment update (barcode, status,
 * office index with country, and time) or an informational message (title, body, time and an
 * optional image loaded with Glide). The adapter reads the caller's list by reference, so changes
 * to it appear only after the usual notify calls. Row taps are reported to the OnItemClickEvent
 * passed in, together with the holder's adapter position.
 */
package ua.valretor.android.app.ui.main.main.notificationslist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import ua.valretor.android.app.R

class HolderAdapter(
    var context: Context,
    var listModel: java.util.ArrayList<RecyclerListModel>,
    var clic: OnItemClickEvent
) : RecyclerView.Adapter<HolderAdapter.CustomViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder =
        CustomViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_message, parent, false), clic
        )

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        try {
            // Each visibility is set in both branches because holders are recycled and would
            // otherwise keep an earlier row's state. A null flag counts as not new.
            when (listModel[position].isNew) {
                true -> {
                    holder.isNew?.visibility = View.VISIBLE
                }
                else -> {
                    holder.isNew?.visibility = View.GONE
                }
            }

            // A null personalMessage is shown as an informational message.
            when (listModel[position].personalMessage) {
                true -> {
                    holder.informationNotificationItem.visibility = View.GONE
                    holder.personalNotificationItem.visibility = View.VISIBLE
                    holder.barcode?.text = listModel[position].barcode
                    holder.currentStatus?.text = listModel[position].eventName
                    // Without an index the line is empty. With index "01001" and country "UA" it
                    // reads "01001, UA", and a null country prints as "null".
                    holder.index?.text = when (listModel[position].index) {
                        null -> ""
                        else -> "${listModel[position].index}, ${listModel[position].country}"
                    }
                    holder.receiveTime?.text = listModel[position].receiveTime
                }
                else -> {
                    holder.informationNotificationItem.visibility = View.VISIBLE
                    holder.personalNotificationItem.visibility = View.GONE
                    holder.infoReceiveTime?.text = listModel[position].receiveTime
                    holder.messageTitle?.text = listModel[position].eventName
                    holder.messageBody?.text = listModel[position].description
                    // Only an empty string hides the image; any other value shows the view and
                    // hands the value to Glide.
                    when (listModel[position].messageImage.toString()) {
                        "" -> {
                            holder.messageImage?.visibility = View.GONE
                        }
                        else -> {
                            holder.messageImage?.visibility = View.VISIBLE
                            holder.messageImage?.let {
                                Glide.with(context).load(listModel[position].messageImage).into(it)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // A failing bind is only logged, and the row keeps whatever its views held before.
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int = listModel.size

    class CustomViewHolder(itemView: View, click: OnItemClickEvent) :
        RecyclerView.ViewHolder(itemView), OnItemClickEvent {

        /**
         * These three containers are required, so a missing id makes construction fail. The
         * nullable views below are looked up inside the try and stay null if absent.
         */
        val notificationItem: FrameLayout = itemView.findViewById(R.id.notificationItem)

        val personalNotificationItem: LinearLayout =
            itemView.findViewById(R.id.personalNotificationItem)

        val informationNotificationItem: LinearLayout =
            itemView.findViewById(R.id.informationNotificationItem)

        var infoReceiveTime: TextView? = null
        var messageTitle: TextView? = null
        var messageBody: TextView? = null

        var barcode: TextView? = null
        var currentStatus: TextView? = null
        var index: TextView? = null
        var receiveTime: TextView? = null

        var isNew: LinearLayout? = null

        var messageImage: ImageView? = null

        init {
            try {
                infoReceiveTime = itemView.findViewById(R.id.infoReceiveTime)
                messageTitle = itemView.findViewById(R.id.messageTitle)
                messageBody = itemView.findViewById(R.id.messageBody)

                barcode = itemView.findViewById(R.id.barcode)
                currentStatus = itemView.findViewById(R.id.currentStatus)
                index = itemView.findViewById(R.id.index)
                receiveTime = itemView.findViewById(R.id.receiveTime)

                isNew = itemView.findViewById(R.id.isNew)

                messageImage = itemView.findViewById(R.id.messageImage)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Forwards to the adapter's listener, not to this holder's own onBigClick. The
            // position passed is RecyclerView.NO_POSITION (-1) if the row was removed before
            // layout.
            notificationItem.setOnClickListener { click.onBigClick(adapterPosition) }
        }

        override fun onBigClick(position: Int) {
        }
    }


    /**
     * Receives row taps with the adapter position of the tapped row.
     */
    interface OnItemClickEvent {
        fun onBigClick(position: Int)
    }

    /**
     * Serializable so rows can travel in an Intent or Bundle. isNew is the only mutable field, so
     * the new-mark can change after creation.
     */
    class RecyclerListModel(
        val barcode: String?,
        val eventName: String?,
        val index: String?,
        val country: String?,
        val receiveTime: String?,
        val description: String?,
        val isFinalMessage: Boolean?,
        val personalMessage: Boolean?,
        val messageImage: String?,
        var isNew: Boolean?
    ) : java.io.Serializable
}
