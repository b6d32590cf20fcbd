package ua.valretor.android.app.model.useraddress

import android.os.Bundle
import ua.valretor.android.app.model.Address

/**
 * An address as the server keeps it: plain names, with no classifier ids. The names are
 * Ukrainian for addresses sent from the Ukrainian form, English for those sent from the abroad
 * form, so each form compares with its own isTheSame.
 */
class AddressModel(
        val apartmentNumber: String? = null,
        val city: String,
        val district: String,
        val houseNumber: String,
        val id: Long,
        val postcode: String,
        val region: String,
        val street: String
) {
    /**
     * A missing name throws NullPointerException; a missing apartment stays null.
     */
    constructor(bundle: Bundle) : this(
            bundle.getString("apartmentNumber", null),
            bundle.getString("city")!!,
            bundle.getString("district")!!,
            bundle.getString("houseNumber")!!,
            bundle.getLong("id"),
            bundle.getString("postcode")!!,
            bundle.getString("region")!!,
            bundle.getString("street")!!
    )

    /**
     * The keys must match the bundle constructor for a round trip to work.
     */
    fun toBundle(): Bundle = Bundle().also {
        it.putString("apartmentNumber", apartmentNumber)
        it.putString("city", city)
        it.putString("district", district)
        it.putString("houseNumber", houseNumber)
        it.putLong("id", id)
        it.putString("postcode", postcode)
        it.putString("region", region)
        it.putString("street", street)
    }

    /**
     * Compares with the Ukrainian names of the address. No apartment and an empty one are the same.
     */
    fun isTheSameUA(address: Address): Boolean =
            isTheSame(address, address.street.city.district.region.nameUa, address.street.city.district.nameUa,
                    address.street.city.nameUa, address.street.nameUa)

    /**
     * Compares with the English names of the address. No apartment and an empty one are the same.
     */
    fun isTheSameInternational(address: Address): Boolean =
            isTheSame(address, address.street.city.district.region.nameEn, address.street.city.district.nameEn,
                    address.street.city.nameEn, address.street.nameEn)

    private fun isTheSame(address: Address, region: String?, district: String?, city: String?, street: String?): Boolean =
            postcode == address.postCode &&
                    this.region == region &&
                    this.district == district &&
                    this.city == city &&
                    this.street == street &&
                    houseNumber == address.house &&
                    (apartmentNumber ?: "") == (address.apt ?: "")
}
