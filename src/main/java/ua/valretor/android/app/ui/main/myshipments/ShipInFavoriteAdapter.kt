/*
 * Binds favourite shipments to RecyclerView rows built from ItemFavoriteDBinding. Each row shows
 * the custom name or the barcode, a new-status indicator, the description, the last update and,
 * when known, the estimated delivery date. FavoritesLayoutKT fills in the description and delivery
 * date later and asks for a rebind. Tapping the row opens TrackingActivity, the barcode icon opens
 * ShowBarcodeActivity, and the star toggles stored favourite status without removing the row.
 * setData replaces the list by keeping the caller's reference, not a copy.
 */
package ua.valretor.android.app.ui.main.myshipments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import ua.valretor.android.app.R
import ua.valretor.android.app.databinding.ItemFavoriteDBinding
import ua.valretor.android.app.model.Shipment
import ua.valretor.android.app.ui.activity.PopupActivity
import ua.valretor.android.app.ui.activity.apply.PostalLabelAbroadPdfActivity
import ua.valretor.android.app.ui.activity.apply.PostalLabelPdfActivity
import ua.valretor.android.app.ui.main.tracking.TrackingActivity
import ua.valretor.android.app.util.DateUtil

class ShipInFavoriteAdapter(val activity: PopupActivity) : RecyclerView.Adapter<ShipInFavoriteAdapter.ItemViewHolder>() {
    /**
     * The list starts empty, so getItemCount returns 0 until setData is called.
     */
    private var data: List<Shipment> = ArrayList()
    val inflater: LayoutInflater = LayoutInflater.from(activity)

    inner class ItemViewHolder(val layout: ItemFavoriteDBinding) : RecyclerView.ViewHolder(layout.root) {

        fun onBind(item: Shipment) {
            // Without a custom name the barcode becomes the title, and the barcode line turns
            // INVISIBLE, which still takes its space in the layout, unlike GONE.
            if (item.customName == null) {
                layout.tvName.text = item.barcode
                layout.tvBarcode.visibility = View.INVISIBLE
            } else {
                layout.tvName.text = item.customName
                layout.tvBarcode.text = item.barcode
                layout.tvBarcode.visibility = View.VISIBLE
            }
            layout.ivStatusNewIndicator.visibility = if (item.isNew) View.VISIBLE else View.GONE
            // A null description, or the literal text "null" in any case, becomes empty; this
            // writes back into the shared Shipment object.
            if (item.description == null || item.description.equals("null", ignoreCase = true)) {
                item.description = ""
            }
            layout.tvDescription.text = item.description
            layout.ivFavorites.setImageResource(R.mipmap.star_yellow)
            layout.ivFavorites.visibility = View.VISIBLE
            // The listener keeps its own inFavorites flag, which starts true because every row
            // here is a favourite. Each bind creates a new listener, so a rebound row resets to
            // true. Tapping removes the barcode from stored favourites and hides the star, but the
            // row stays in the adapter's list.
            layout.ivFavorites.setOnClickListener(object : View.OnClickListener {
                var inFavorites = true
                override fun onClick(v: View) {
                    if (inFavorites) {
                        Shipment.removeFromFavorites(activity, item.barcode)
                        layout.ivFavorites.setImageBitmap(null)
                        layout.ivFavorites.visibility = View.GONE
                        inFavorites = false
                    } else {
                        Shipment.addToFavorites(activity, item.barcode)
                        layout.ivFavorites.setImageResource(R.mipmap.star_yellow)
                        layout.ivFavorites.visibility = View.VISIBLE
                        inFavorites = true
                    }
                }
            })
            // updatedAt uses FORMAT_SHORT, the same format used for the delivery date below.
            layout.tvDate.text = DateUtil.FORMAT_SHORT.format(item.updatedAt)
            layout.root.setOnClickListener {
                TrackingActivity.start(activity, item.barcode)
            }
            layout.ivBarcode.setOnClickListener {
                showBarCode(item)
            }
            val estimatedDateLayout: LinearLayout = layout.llEstimatedDelivery
            // This stays null until the background lookup sets it, so a row first appears without
            // the delivery block.
            if (item.deliveryDateShipment == null) {
                estimatedDateLayout.visibility = View.GONE
            } else {
                layout.tvEstimatedDeliveryDate.text = DateUtil.FORMAT_SHORT.format(item.deliveryDateShipment)
                estimatedDateLayout.visibility = View.VISIBLE
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): ItemViewHolder {
        // attachToParent is false because RecyclerView attaches the row view itself.
        val layout = ItemFavoriteDBinding.inflate(LayoutInflater.from(activity), parent, false)
        return ItemViewHolder(layout)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.onBind(data[position])
    }

    /**
     * notifyDataSetChanged redraws every row, while later per-row updates from FavoritesLayoutKT
     * use notifyItemChanged with indexes into this list.
     */
    fun setData(data: List<Shipment>) {
        this.data = data
        notifyDataSetChanged()
    }

    /**
     * International shipments open the abroad label screen with uuid and barcode; the rest open
     * the domestic label screen in a new task, which also gets forms.
     */
    private fun viewPDF(sh: Shipment.MyShipment) {
        if (sh.international) {
            PostalLabelAbroadPdfActivity.start(activity, sh.uuid, sh.barcode)
        } else {
            PostalLabelPdfActivity.startNewTask(activity, sh.uuid, sh.forms, sh.barcode)
        }
    }

    /**
     * Opens ShowBarcodeActivity only for a non-null barcode, passing createdAt in FORMAT_CLEAN and
     * deliveryDate in FORMAT_SHORT.
     */
    private fun showBarCodeMy(sh: Shipment.MyShipment) {
        if (sh.barcode != null ) {
            ShowBarcodeActivity.start(activity, sh.barcode, sh.description, DateUtil.FORMAT_CLEAN.format(sh.createdAt), DateUtil.FORMAT_SHORT.format(sh.deliveryDate))
        }
    }

    private fun showBarCode(sh: Shipment) {
        if (sh.barcode != null ) {
            // updatedAt is always formatted, but a null deliveryDateShipment is passed as null
            // instead of being formatted.
            ShowBarcodeActivity.start(activity, sh.barcode, sh.description, DateUtil.FORMAT_CLEAN.format(sh.updatedAt), sh.deliveryDateShipment?.let { DateUtil.FORMAT_SHORT.format(it) })
        }
    }
}
