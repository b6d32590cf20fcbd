/*
 * Holds one saved address of a user, with its kind, display name and main flag. It converts to and
 * from a Bundle using the same keys in both directions, so a stored value reads back intact.
 */
package ua.valretor.android.app.model.useraddress

import android.os.Bundle
import ua.valretor.android.app.model.Address

class UserAddress(
        val uuid: String?,
        val type: Byte,
        val name: String,
        val address: Address,
        val main: Boolean,
        var addressModel: AddressModel? = null
) {
    companion object {
        const val TYPE_OTHER: Byte = 0x00
        const val TYPE_HOME: Byte = 0x01
        const val TYPE_OFFICE: Byte = 0x02

        /**
         * TYPES puts home first and other last, which differs from the order of their numeric
         * values.
         */
        val TYPES: Array<Byte> = arrayOf(TYPE_HOME, TYPE_OFFICE, TYPE_OTHER)

        /**
         * These wrappers accept null: a null input gives null instead of a bundle or an address.
         */
        fun toBundle(userAddress: UserAddress?): Bundle? = userAddress?.toBundle()
        fun fromBundle(bundle: Bundle?): UserAddress? = bundle?.let { UserAddress(it) }
    }
    /**
     * Throws if the bundle has no name, or if Address.fromBundle returns null, since both results
     * are asserted non-null. A missing type reads as 0, which is TYPE_OTHER, and a missing main
     * flag reads as false.
     */
    constructor(bundle: Bundle) : this(
            bundle.getString("uuid", null),
            bundle.getByte("type"),
            bundle.getString("name")!!,
            Address.fromBundle(bundle.getBundle("address"))!!,
            bundle.getBoolean("main", false),
            bundle.getBundle("addressModel")?.let(::AddressModel)
    )
    fun toBundle(): Bundle = Bundle().also {
        it.putString("uuid", uuid)
        it.putByte("type", type)
        it.putString("name", name)
        it.putBundle("address", Address.toBundle(address))
        it.putBoolean("main", main)
        // A null addressModel stores a null bundle, which the bundle constructor reads back as
        // null.
        it.putBundle("addressModel", addressModel?.toBundle())
    }
}
