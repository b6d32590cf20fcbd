package ua.valretor.android.app.model.editShipment.abroad

import com.google.gson.annotations.SerializedName

/**
 * A parcel of an edited shipment: its dimensions (cm) and weight (g) as the server's text, and its
 * enclosures.
 */
data class Parcels(
    @SerializedName("weight") var weight: String? = null,
    @SerializedName("length") var length: String? = null,
    @SerializedName("width") var width: String? = null,
    @SerializedName("height") var height: String? = null,
    @SerializedName("parcelItems") var parcelItems: ArrayList<ParcelItems> = arrayListOf()
)
