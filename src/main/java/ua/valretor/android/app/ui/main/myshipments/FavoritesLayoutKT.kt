/*
 * Shows the user's favourite shipments as a tab: once inflated, it reads the stored shipments,
 * keeps the ones flagged as favourites and passes them to ShipInFavoriteAdapter. For each
 * favourite it then starts a background thread that requests the shipment by barcode and works out
 * the sender-to-recipient city route. For non-international shipments past the CREATED status, the
 * thread also reads the delivery date. Results are written to the shared Shipment object on the UI
 * thread, and the adapter refreshes that row by index. With no favourites, a button that opens
 * MainActivity is shown instead.
 */
package ua.valretor.android.app.ui.main.myshipments

import android.content.Context
import android.util.AttributeSet
import android.util.Streams
import android.view.LayoutInflater
import android.view.Tab
import android.view.View
import android.widget.FrameLayout
import java.util.Date
import timber.log.Timber
import ua.valretor.android.app.R
import ua.valretor.android.app.databinding.LayoutFavoritesBinding
import ua.valretor.android.app.model.Shipment
import ua.valretor.android.app.ui.activity.PopupActivity
import ua.valretor.android.app.ui.main.main.MainActivity
import ua.valretor.android.app.util.DateUtil
import ua.valretor.android.app.util.Simplicity

class FavoritesLayoutKT : FrameLayout, Tab {

    private val activity: PopupActivity
    private var layout: LayoutFavoritesBinding
    private var favoriteAdapter: ShipInFavoriteAdapter

    override fun getTitle(): String = resources.getString(R.string.tab_favorites)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
        : super(context, attrs, defStyleAttr) {
        // The hosting context must be a PopupActivity; this cast throws for any other context.
        activity = getContext() as PopupActivity
        layout = LayoutFavoritesBinding.inflate(LayoutInflater.from(context), this, true)
        favoriteAdapter = ShipInFavoriteAdapter(activity)
        layout.rvItems.adapter = favoriteAdapter
    }

    /**
     * Loading happens here, and onFinishInflate runs only when the view is inflated from XML, so
     * building the view in code skips it.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        // The adapter and the background threads share these same Shipment objects, which is how
        // the threads' changes reach the rows.
        val shipments = Shipment.getShipments(activity).filter { it.isInFavorites }.toMutableList()
        if (shipments.isNotEmpty()) {
            favoriteAdapter.setData(shipments)
            // Index i matches the adapter position because this same list was just passed to
            // setData; one thread starts per shipment, so N favourites start N requests at once.
            shipments.forEachIndexed { i, ship ->
                checkBarcode(ship, i)
            }
        } else {
            layout.bListenShip.visibility = View.VISIBLE
            layout.bListenShip.findViewById<View>(R.id.bListen)?.setOnClickListener { MainActivity.start(activity, false) }
        }
    }

    /**
     * Runs on a plain new thread; a network error or any missing JSON key throws, is logged at
     * debug level, and leaves the row unchanged.
     */
    private fun checkBarcode(ship: Shipment, position: Int) {
        Thread {
            try {
                // соединяемся с сервером
                val methodPath = "https://shipping.example/ecom/0.0.1/shipments/barcode/" + ship.barcode + "?token=" + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq")
                // The request is made with caching disabled, so every inflation goes to the
                // network.
                val jsonObject = Streams.getJsonObject(methodPath, activity, Streams.MODE_NO_CACHE, "GET", null, arrayOf("Content-Type", "application/json", "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")))
                val shipType = jsonObject.getString("type")
                val fromAddressId = jsonObject.getLong("senderAddressId")
                val toAddressId = jsonObject.getLong("recipientAddressId")
                val sender = jsonObject.getJSONObject("sender")
                val senderAddresses = sender.getJSONArray("addresses")
                var cityFrom = ""
                // Picks the address whose addressId equals senderAddressId; e.g. with
                // senderAddressId 7 and addresses with ids 5 and 7, the city of the second entry
                // is used. If several match, the last one wins; if none match, the city stays
                // empty.
                for (i in 0 until senderAddresses.length()) {
                    val addressItem = senderAddresses.getJSONObject(i)
                    if (addressItem.getLong("addressId") == fromAddressId) {
                        cityFrom = addressItem.getJSONObject("address").getString("city")
                    }
                }
                val recipient = jsonObject.getJSONObject("recipient")
                val recipientAddresses = recipient.getJSONArray("addresses")
                var cityTo = ""
                // Same lookup for the recipient; an unmatched side stays empty, giving a route
                // such as "X - ".
                for (i in 0 until recipientAddresses.length()) {
                    val addressItem = recipientAddresses.getJSONObject(i)
                    if (addressItem.getLong("addressId") == toAddressId) {
                        cityTo = addressItem.getJSONObject("address").getString("city")
                    }
                }
                val cityRoad = "$cityFrom - $cityTo"
                val updateAt = jsonObject.getString("lastModified")
                DateUtil.string2Date(updateAt)
                var deliveryDate: Date? = null
                // A delivery date is read only when lifecycle exists, the type is not
                // INTERNATIONAL and the status is not CREATED, where a missing status counts as
                // CREATED. Otherwise it stays null and the estimated-delivery row stays hidden. A
                // shipment that qualifies but has no deliveryDate throws, which skips the whole
                // update.
                if (jsonObject.has("lifecycle")) {
                    if (shipType != "INTERNATIONAL") {
                        if (jsonObject.getJSONObject("lifecycle").optString("status", "CREATED") != "CREATED") {
                            deliveryDate = DateUtil.string2Date(jsonObject.getString("deliveryDate"))
                        }
                    }
                }
                // A val copy gives the UI-thread lambda a fixed value to capture.
                val deliveryDateUpdate = deliveryDate
                // The Shipment is changed and the row notified on the UI thread, so these writes
                // happen on the same thread that binds the row.
                activity.runOnUiThread {
                    ship.description = cityRoad
                    ship.deliveryDateShipment = deliveryDateUpdate
                    favoriteAdapter.notifyItemChanged(position)
                }
            } catch (e: Exception) {
                Timber.d("checkBarcode: ${e.message}")
            }
        }.start()
    }
}
