/*
 * Shows a list of shipments as rows with a name and type label, creation date, a "new" marker and
 * a favorites star. Every item is cast to Shipment.MyShipment during binding, so setData must only
 * receive that subtype. Tapping a name opens the label PDF screen, choosing the abroad or domestic
 * activity by the international flag. Tapping the star toggles favorite state in the Shipment
 * store and in the item itself. When the first favorite is added, a suggestion popup is shown
 * after a short delay.
 */
package ua.valretor.android.app.ui.main.myshipments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import ua.valretor.android.app.R
import ua.valretor.android.app.databinding.PopupBigSuggestBinding
import ua.valretor.android.app.model.Shipment
import ua.valretor.android.app.ui.activity.PopupActivity
import ua.valretor.android.app.ui.activity.apply.PostalLabelAbroadPdfActivity
import ua.valretor.android.app.ui.activity.apply.PostalLabelPdfActivity
import ua.valretor.android.app.ui.view.TextView
import ua.valretor.android.app.util.DateUtil

class ShipInFolderFavoritesAdapter(val activity: PopupActivity) :
    RecyclerView.Adapter<ShipInFolderFavoritesAdapter.ShipmentHolder>() {

    /**
     * Replaced wholesale by setData; the caller's list is assigned directly rather than copied, so
     * later changes to that list show up here.
     */
    private var data: ArrayList<Shipment> = ArrayList()
    val inflater: LayoutInflater = LayoutInflater.from(activity)

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ShipmentHolder, position: Int) {
        val shipment = data[position]
        // This cast throws ClassCastException for any other Shipment subtype.
        val shipInForlder = shipment as Shipment.MyShipment

        // Known type codes map to a bracketed label, e.g. "LETTER_BARCODE" becomes "(" +
        // mail_type_2 + ")"; any other code gives "", so the name text then ends in a bare
        // newline.
        val type = when (shipInForlder.typeShip) {
            "SHIPMENT_BARCODE" -> "(" + activity.getString(R.string.mail_type_8) + ")"
            "LETTER_BARCODE" -> "(" + activity.getString(R.string.mail_type_2) + ")"
            "PACKAGE_BARCODE" -> "(" + activity.getString(R.string.mail_type_16) + ")"
            else -> ""
        }

        holder.isNew.visibility = if (shipInForlder.isNew) View.VISIBLE else View.GONE
        // Both branches set the image so a recycled holder never keeps the star of a previously
        // bound row.
        if (shipInForlder.isInFavorites) holder.button.setImageResource(R.mipmap.star_yellow) else holder.button.setImageBitmap(null)
        holder.nameTextView.text = shipment.name + "\n" + type
        holder.dateTextView.text = DateUtil.FORMAT_CLEAN.format(shipInForlder.createdAt)
        // Both listeners capture the item of this bind, and each rebind replaces them, so a
        // recycled holder acts on its current row.
        holder.nameTextView.setOnClickListener {
            if (shipInForlder.international) {
                PostalLabelAbroadPdfActivity.start(
                    activity,
                    shipInForlder.uuid,
                    shipment.barcode
                )
            } else {
                PostalLabelPdfActivity.start(
                    activity,
                    shipInForlder.uuid,
                    shipInForlder.forms,
                    shipment.barcode
                )
            }
        }
        // The store is updated first, then the icon, then the in-memory flag, so the next tap
        // takes the other branch and a rebind shows the same state.
        holder.button.setOnClickListener {
            if (shipInForlder.isInFavorites) { //already in favorites, remove
                Shipment.removeFromFavorites(activity, shipment.barcode)
                holder.button.setImageBitmap(null)
                shipInForlder.isInFavorites = false
            } else { //not in favorites. add
                val favoritesBarcodes = Shipment.getFavoriteShipments(activity)

                // Checked before addToFavorites runs, so the popup appears only when the favorites
                // list was empty before this tap.
                if (favoritesBarcodes.isEmpty()) {
                    val binding = PopupBigSuggestBinding.inflate(inflater)
                    fun show() {
                        // The builder wires the close button and the suggestion text, then returns
                        // the inflated root as the popup content.
                        activity.showPopup({ _, _ ->
                            binding.btnClose.setOnClickListener {
                                activity.hidePopup()
                            }
                            binding.tvSuggest.setText(R.string.txt_favorite_suggest)
                            binding.root
                        }, binding.root.height.toFloat())
                    }

                    // The popup is shown 200 ms later, while the favorite is added and the star
                    // updated right away.
                    activity.postDelayed({
                        show()
                    }, 200)
                }
                Shipment.addToFavorites(activity, shipment.barcode)
                holder.button.setImageResource(R.mipmap.star_yellow)
                shipInForlder.isInFavorites = true
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): ShipmentHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val v = LayoutInflater.from(activity).inflate(R.layout.item_favorite, viewGroup, false)
        return ShipmentHolder(v)
    }

    fun setData(data: ArrayList<Shipment>) {
        this.data = data
        // Every row is rebound, because there is no per-item diff.
        notifyDataSetChanged()
    }

    /**
     * Row views are looked up once per holder and reused on each bind.
     */
    class ShipmentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val view = itemView
        val nameTextView = itemView.findViewById(R.id.name_textview) as TextView
        val isNew = itemView.findViewById(R.id.status_new_indicator) as ImageView
        val button = itemView.findViewById(R.id.favorites_button_icon) as ImageView
        val dateTextView = itemView.findViewById(R.id.date_textview) as TextView
    }
}
