/*
 * Holds an abroad shipment address as Gson reads it from the server's JSON; every field is
 * optional text, and a missing key leaves it null.
 */
package ua.valretor.android.app.model.editShipment.abroad

import com.google.gson.annotations.SerializedName

data class Address(
    @SerializedName("postcode") var postcode: String? = null,
    @SerializedName("city") var city: String? = null,
    @SerializedName("street") var street: String? = null,
    @SerializedName("houseNumber") var houseNumber: String? = null,
    @SerializedName("apartmentNumber") var apartmentNumber: String? = null,
    @SerializedName("country") var country: String? = null
)
