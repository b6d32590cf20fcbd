/*
 * Updates one saved address for the current user, offline or online depending on whether the
 * profile yields a user id. Offline, it performs the same name-matched replace, remove or append
 * on the list stored in the "profile" preferences and commits it synchronously. Online, it sends a
 * PUT only when both an old and a new address are given. That PUT body holds a single entry
 * containing only the new address's main flag.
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

@Throws(HttpException::class, IOException::class, JSONException::class, Overflow::class)
fun updateMainUserAddress(context: Context, oldAddress: UserAddress?, newAddress: UserAddress?) {
    val userId = Profile.getUserId(context)

    // A null id means no server account, so all changes stay in preferences.
    if (userId == null) {
        // Updating UserAddress offline

        // Loading address list stored in profile
        val preferences = context.getSharedPreferences("profile", Context.MODE_PRIVATE)
        val userAddressesList =
            Bundles.arrayFromSharedPreferences(preferences, "addresses")
                ?.map { UserAddress(it) }
                ?.toMutableList() ?: mutableListOf()

        if (oldAddress != null) {
            for (i in userAddressesList.indices)
                // Matching is by name. The first match is replaced, or removed when newAddress is
                // null, and the loop stops at once so removeAt cannot disturb later indices.
                if (userAddressesList[i].name == oldAddress.name) {
                    if (newAddress == null)
                        userAddressesList.removeAt(i)
                    else
                        userAddressesList[i] = newAddress
                    break
                }
        } else if (newAddress != null)
            // The new address is appended only when there is no old address; if both are null, the
            // list is left as it was.
            userAddressesList.add(newAddress)

        // Saving updated address list to profile
        preferences.edit(commit = true) {
            // With commit = true, the write completes synchronously before the function returns.
            Bundles.arrayToSharedPreferences(
                this,
                "addresses",
                userAddressesList.toTypedArray()
                    .map { it.toBundle() }
                    .toTypedArray()
            )
        }

    } else {
        // Updating UserAddress online

        // Updating field main in UserAddress
        if (oldAddress != null && newAddress != null) {
            // If either address is null, the online branch does nothing and no request is sent.
            Streams.getJsonObject(
                "https://www.post.example/ecom/0.0.1/clients/$userId?token=${Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq")}",
                context,
                Streams.MODE_NO_CACHE,
                "PUT",
                JSONObject().apply {
                    put("addresses", JSONArray().apply {
                        put(JSONObject().apply {
                            put("main", newAddress.main)
                        })
                    })
                }.toString().toByteArray(),
                arrayOf(
                    "Content-Type", "application/json",
                    "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")
                )
            )
        }
    }
}
