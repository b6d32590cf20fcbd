/*
 * Holds a Ukrainian document shipment's address as Gson maps it; each field may be null, and a
 * missing key stays null.
 */
package ua.valretor.android.app.model.editShipment.ukraine.document

import com.google.gson.annotations.SerializedName

data class Address(
    @SerializedName("postcode") var postcode: String? = null,
    @SerializedName("street") var street: String? = null,
    @SerializedName("houseNumber") var houseNumber: String? = null,
    @SerializedName("apartmentNumber") var apartmentNumber: String? = null
)
