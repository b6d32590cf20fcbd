/*
 * Replaces, removes or adds one saved address for the current user, along one of two paths
 * depending on whether the profile yields a user id. Without an id, the list kept in the "profile"
 * preferences is loaded, edited by matching names and written back synchronously. With an id, the
 * function starts from the caller's address list and drops the old address id from it. It then
 * posts any new address to the server to get its id, stores the new address's name locally under
 * that id, and sends the whole id list with main flags in a PUT. Last, it deletes the old client
 * address, waits a second and removes the cached address file.
 */
package ua.valretor.android.app.model.useraddress

import android.content.Context
import android.util.Bundles
import android.util.Streams
import androidx.core.content.edit
import java.io.IOException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import throwables.HttpException
import throwables.Overflow
import ua.valretor.android.app.model.Profile
import ua.valretor.android.app.util.Simplicity
import ua.valretor.android.app.util.removeBy

@Throws(HttpException::class, IOException::class, JSONException::class, Overflow::class)
fun setUserAddress(
    context: Context,
    addresses: Iterable<UserAddress>,
    oldAddress: UserAddress?,
    newAddress: UserAddress?
) {
    val userId = Profile.getUserId(context)
    // A null id is treated as offline: every change stays in shared preferences and no network
    // call is made.
    if (userId == null) {
        // Offline

        // Loading address list stored in profile
        val preferences = context.getSharedPreferences("profile", Context.MODE_PRIVATE)
        // A missing stored array gives an empty mutable list, so adding still works the first
        // time.
        val userAddressesList = Bundles.arrayFromSharedPreferences(preferences, "addresses")
            ?.map { UserAddress(it) }
            ?.toMutableList()
            ?: mutableListOf()

        if (oldAddress != null) {
            for (i in userAddressesList.indices)
                // Addresses are matched by name, not id, and only the first match is replaced or
                // removed. The break right after removeAt matters, because removal shifts the
                // later indices. If no name matches, nothing changes and the new address is not
                // added.
                if (userAddressesList[i].name == oldAddress.name) {
                    if (newAddress == null)
                        userAddressesList.removeAt(i)
                    else
                        userAddressesList[i] = newAddress
                    break
                }
        } else if (newAddress != null)
            // The new address is appended only when there is no old address, so passing null for
            // both leaves the list unchanged.
            userAddressesList.add(newAddress)

        // Saving updated address list to profile
        preferences.edit(commit = true) {
            // Because of commit = true, the write finishes before the function returns, so a
            // caller that reads the list next sees the change.
            Bundles.arrayToSharedPreferences(
                this,
                "addresses",
                userAddressesList.toTypedArray()
                    .map { it.toBundle() }
                    .toTypedArray()
            )
        }
    } else {
        // Online

        val newAddressId: Long?
        val addressesIdList =
            addresses.map { it.address.id }.toMutableList()

        if (oldAddress != null) {
            // The old id is removed through removeBy, so it is left out of the id list sent in the
            // PUT below.
            addressesIdList.removeBy { it == oldAddress.address.id }
        }

        if (newAddress != null) {
            // Adding new address to API

            newAddressId =
                Streams.getJsonObject(
                    "https://www.post.example/ecom/0.0.1/addresses",
                    context,
                    Streams.MODE_NO_CACHE,
                    "POST",
                    JSONObject().apply {
                        // The posted body is built from the new address's nested street, city,
                        // district and region names, with the country fixed; it carries no display
                        // name.
                        put("postcode", newAddress.address.postCode)
                        put("country", "UA")
                        put("region", newAddress.address.street.city.district.region.nameUa)
                        put("district", newAddress.address.street.city.district.nameUa)
                        put("city", newAddress.address.street.city.nameUa)
                        put("street", newAddress.address.street.nameUa)
                        put("houseNumber", newAddress.address.house)
                        put("apartmentNumber", newAddress.address.apt)
                    }.toString().toByteArray(),
                    arrayOf(
                        "Content-Type", "application/json",
                        "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")
                    )
                ).getLong("id")

            // Saving name of UserAddress locally
            context.getSharedPreferences("userAddressNames", Context.MODE_PRIVATE).edit {
                // The display name is kept locally, keyed by the id the server returned, because
                // the posted body does not include it.
                putString(newAddressId.toString(), newAddress.name)
            }

            // The new id goes at the end of the list, so replacing an address moves it to the last
            // position.
            addressesIdList.add(newAddressId)
        } else {
            // When only removing, no new id exists, and the main flags below come from the
            // caller's list.
            newAddressId = null
        }

        // Applying changes to user data
        Streams.getJsonObject(
            "https://www.post.example/ecom/0.0.1/clients/$userId?token=${Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq")}",
            context,
            Streams.MODE_NO_CACHE,
            "PUT",
            JSONObject().apply {
                put("addresses", JSONArray().apply {
                    for (addressId in addressesIdList)
                        put(JSONObject().apply {
                            put("addressId", addressId)

                            // If the new address is main, only its id is flagged main and every
                            // other id is sent as false. Otherwise each id keeps the flag it had
                            // in addresses. Example: addresses 5 (main) and 7, old 7, new address
                            // main with returned id 9; the list becomes [5, 9] and is sent as 5
                            // false, 9 true.
                            val main =
                                if (newAddress != null && newAddress.main)
                                    addressId == newAddressId
                                else
                                    addresses.any {
                                        it.address.id == addressId && it.main
                                    }

                            put("main", main)
                        })
                })
            }.toString().toByteArray(),
            arrayOf(
                "Content-Type", "application/json",
                "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")
            )
        )

        // The DELETE targets the old address's uuid rather than its address id, and it runs only
        // after the PUT has already dropped that id.
        if (oldAddress != null) {
            // Deleting old address from API
            Streams.getString(
                "https://www.post.example/ecom/0.0.1/client-addresses/${oldAddress.uuid}?token=${Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq")}",
                context,
                Streams.MODE_NO_CACHE,
                "DELETE",
                null,
                arrayOf(
                    "Content-Type", "application/json",
                    "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")
                )
            )
        }

        // Sleeping for 1 second
        Thread.sleep(1000L)

        // Deleting file with user addresses
        deleteUserAddressFile(userId, context)
    }
}
