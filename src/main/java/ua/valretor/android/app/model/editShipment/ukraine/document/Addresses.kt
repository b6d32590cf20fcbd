package ua.valretor.android.app.model.editShipment.ukraine.document

import com.google.gson.annotations.SerializedName

/**
 * One of a person's addresses in an edited shipment; the person's addressId names the one in use.
 */
data class Addresses(
    @SerializedName("addressId") var addressId: String? = null,
    @SerializedName("address") var address: Address? = Address()
)
