package ua.valretor.android.app.model.editShipment.abroad

import com.google.gson.annotations.SerializedName

/**
 * An enclosure of a parcel. Weight (g) and value come as text and are parsed by the caller.
 */
data class ParcelItems(
    @SerializedName("uuid") var uuid: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("latinName") var latinName: String? = null,
    @SerializedName("weight") var weight: String? = null,
    @SerializedName("value") var value: String? = null,
    @SerializedName("quantity") var quantity: Int? = null,
    @SerializedName("hsCode") var hsCode: String? = null,
    @SerializedName("countryOfOrigin") var countryOfOrigin: String? = null
)
