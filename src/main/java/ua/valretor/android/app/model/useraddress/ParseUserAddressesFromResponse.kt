/*
 * Turns a JSON array of user addresses from a server response into UserAddress objects and keeps a
 * per-user JSON copy of the list in filesDir/address/<userId>. parseUserAddressesFromResponse
 * calls parseAndSaveAddresses, which reuses saved entries whose id matches a response entry and
 * resolves the rest through Address.getAddressByPostClassifier. If the saved main address differs
 * from the new one, the saved file is deleted and the array is parsed again before the list is
 * written back with Gson. Non-main addresses are named from the "userAddressNames" shared
 * preferences keyed by uuid, or else get a numbered label. getAddressesFromProfileResponse builds
 * addresses straight from the response, with no saved file, and sorts each place name into the
 * Ukrainian or English field by script.
 */
package ua.valretor.android.app.model.useraddress

import android.content.Context
import com.google.gson.Gson
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject
import throwables.NotFound
import timber.log.Timber
import ua.valretor.android.app.R
import ua.valretor.android.app.model.Address
import ua.valretor.android.app.model.City
import ua.valretor.android.app.model.District
import ua.valretor.android.app.model.Profile
import ua.valretor.android.app.model.Region
import ua.valretor.android.app.model.Street

/**
 * Both patterns match a single character in the Cyrillic (U+0400–U+04FF) or Greek (U+0370–U+03FF)
 * block and are used only by isOnlyLatinLetters.
 */
private val CYRILLIC = Pattern.compile("[\u0400-\u04ff]").toRegex()
private val GREEK = Pattern.compile("[\u0370-\u03ff]").toRegex()

/**
 * The result always comes from the response array; the saved file only supplies already resolved
 * entries. For example, if the saved main id is "7" and the response marks "9" as main, the file
 * is deleted and the second pass finds no file, so every entry goes through the post classifier.
 * oldMainAddressId is empty when no file exists, so a first parse never runs twice.
 */
fun parseUserAddressesFromResponse(context: Context, addressesJson: JSONArray): List<UserAddress> {
    val uuid = Profile.getUserId(context)
    // Declared with var so that addressesList can be replaced by the result of the second pass.
    var (mainAddressId, oldMainAddressId, addressesList) = parseAndSaveAddresses(
        context,
        addressesJson,
        uuid
    )
    // The main address changed since the last save, so the list is rebuilt without the saved file
    if (oldMainAddressId.isNotEmpty() && oldMainAddressId != mainAddressId) {
        deleteUserAddressFile(uuid, context)
        // Only the list from this pass is kept; its two ids are not needed after the file is gone.
        addressesList = parseAndSaveAddresses(context, addressesJson, uuid).third
    }
    val gson = Gson()
    val json = gson.toJson(addressesList)
    // This overwrites the file read back by parseAndSaveAddresses, which expects each saved entry
    // to have "uuid", "main", "address" (with nested street, city, district and region) and
    // "addressModel" keys.
    saveToInternalStorage(json, uuid, context)
    return addressesList
}

/**
 * Returns the new main address id, the previously saved main address id and the parsed addresses.
 * Addresses already present in the saved file are reused, the others are resolved via the post classifier.
 */
private fun parseAndSaveAddresses(
    context: Context,
    addressesJson: JSONArray,
    uuid: String
): Triple<String, String, List<UserAddress>> {
    val addressesList = mutableListOf<UserAddress>()
    val jsonAddressesLength = addressesJson.length()
    // Same path as the one written by saveToInternalStorage and removed by deleteUserAddressFile.
    val addressFile = File("${context.filesDir}${File.separator}address${File.separator}$uuid")
    var oldAddresses: JSONArray? = null
    if (addressFile.exists()) {
        val strOldAddresses = addressFile.readText(Charsets.UTF_8)
        // A file that is not a valid JSON array makes the JSONArray constructor throw
        // JSONException, which is not caught in this function.
        oldAddresses = JSONArray(strOldAddresses)
    }
    val oldAddressesLength = oldAddresses?.length() ?: 0
    var mainAddressId = ""
    var oldMainAddressId = ""
    // If several saved entries are flagged main, the last one wins.
    for (k in 0 until oldAddressesLength) {
        if (oldAddresses!!.getJSONObject(k).getBoolean("main")) {
            oldMainAddressId = oldAddresses.getJSONObject(k).getJSONObject("address").getString("id")
        }
    }
    for (i in 0 until jsonAddressesLength) {
        var needNewAddress = true
        val newAddress = addressesJson.getJSONObject(i)
        // Response entries are matched by their "addressId", while saved entries are matched by
        // their nested "address.id".
        val newAddressId = newAddress.getString("addressId")
        val newAddressMain = newAddress.getBoolean("main")
        if (newAddressMain) {
            // The last response entry flagged main sets mainAddressId, even if it is later dropped
            // because the classifier cannot find it.
            mainAddressId = newAddressId
        }
        // The scan stops at the first matching id; oldMainAddressId is already taken from the
        // whole saved file above, and it stays empty when the file is missing or empty.
        for (k in 0 until oldAddressesLength) {
            val oldAddressId = oldAddresses!!.getJSONObject(k).getJSONObject("address")
                .getString("id")
            val oldAddressMain = oldAddresses.getJSONObject(k).getBoolean("main")
            if (oldAddressMain) {
                oldMainAddressId = oldAddressId
            }
            if (newAddressId == oldAddressId) {
                val oldAddress = oldAddresses.getJSONObject(k)
                val address = oldAddress.getJSONObject("address")
                val addressModel = oldAddress.getJSONObject("addressModel")
                // apartmentNumber stays null when the saved value is JSON null, and the same value
                // feeds both Address and AddressModel.
                val apartmentNumber = if (addressModel.isNull("apartmentNumber")) null else addressModel.getString("apartmentNumber")
                // For a reused entry, the main flag and name follow the saved copy, not the flag
                // in the current response.
                val main = oldAddress.optBoolean("main", false)
                val street = address.getJSONObject("street")
                val city = address.getJSONObject("street").getJSONObject("city")
                val district = address
                    .getJSONObject("street")
                    .getJSONObject("city")
                    .getJSONObject("district")
                val region = address
                    .getJSONObject("street")
                    .getJSONObject("city")
                    .getJSONObject("district")
                    .getJSONObject("region")
                // This shadows the uuid parameter; it is the saved entry's own uuid and also the
                // shared-preferences key for its name.
                val uuid = oldAddress.getString("uuid")

                val name = if (main) {
                    context.getString(R.string.address_name_main)
                } else {
                    val sharedPreferenceNames =
                        context.getSharedPreferences("userAddressNames", Context.MODE_PRIVATE)
                    val addressName =
                        sharedPreferenceNames.getString(oldAddress.getString("uuid"), null)
                    if (addressName == null) {
                        // The number is the entry's position in the response plus one, so the
                        // third response entry with no saved name becomes the address string
                        // followed by " 3", whatever its rank among non-main entries.
                        context.getString(R.string.address) + " " + (i + 1)
                    } else addressName

                }
                val userAddress = UserAddress(
                    uuid = uuid,
                    type = (if (main) 1 else 0).toByte(),
                    name = name,
                    address =
                    Address(
                        address.getLong("id"),
                        address.getString("postCode"),
                        Street(
                            street.getString("id"),
                            street.getString("nameUa"),
                            street.getString("nameEn"),
                            City(
                                city.getString("id"),
                                city.getString("nameUa"),
                                city.getString("nameEn"),
                                District(
                                    district.getString("id"),
                                    district.getString("nameUa"),
                                    district.getString("nameEn"),
                                    Region(
                                        region.getString("id"),
                                        region.getString("nameUa"),
                                        region.getString("nameEn")
                                    )
                                )
                            ), null
                        ),
                        address.getString("house"), apartmentNumber, null, null
                    ),
                    main = main,
                    addressModel = AddressModel(
                        apartmentNumber = apartmentNumber,
                        city = addressModel.getString("city"),
                        district = addressModel.getString("district"),
                        houseNumber = addressModel.getString("houseNumber"),
                        id = addressModel.getLong("id"),
                        postcode = addressModel.getString("postcode"),
                        region = addressModel.getString("region"),
                        street = addressModel.getString("street")
                    )
                )

                addressesList.add(userAddress)
                needNewAddress = false
                // Only the first saved entry with a matching id is reused, and needNewAddress =
                // false keeps the classifier lookup from running for it.
                break
            }
        }
        if (needNewAddress) {
            try {
                val addresses = addressesJson.get(i) as JSONObject
                val address = addresses.getJSONObject("address")
                val district = address.getString("district")
                val houseNumber = address.getString("houseNumber")
                val id = address.getLong("id")
                // org.json's getString returns the text "null" for a JSON null, so both a JSON
                // null and the literal text "null" become a Kotlin null.
                val apartmentNumber =
                    if (address.getString("apartmentNumber") == "null") null else address.getString(
                        "apartmentNumber"
                    )
                val postcode = address.getString("postcode")
                val region = address.getString("region")
                val street = address.getString("street")
                val city = address.getString("city")
                val main = addresses.optBoolean("main", false)
                val uuid = addresses.getString("uuid")
                val name = if (main) {
                    context.getString(R.string.address_name_main)
                } else {
                    val sharedPreferenceNames =
                        context.getSharedPreferences("userAddressNames", Context.MODE_PRIVATE)
                    val addressName =
                        sharedPreferenceNames.getString(addresses.getString("uuid"), null)
                    if (addressName == null) {
                        context.getString(R.string.address) + " " + (i + 1)
                    } else addressName

                }
                // This call can throw NotFound; the catch below then drops the entry, so the
                // returned list can be shorter than the response array.
                val classifierAddress = Address.getAddressByPostClassifier(
                    context,
                    id,
                    postcode,
                    region,
                    district,
                    city,
                    street,
                    houseNumber,
                    apartmentNumber,
                    null,
                    null,
                    null
                )
                val userAddress = UserAddress(
                    uuid,
                    (if (main) 1 else 0).toByte(),
                    name,
                    classifierAddress,
                    main,
                    AddressModel(apartmentNumber, city, district, houseNumber, id, postcode, region, street)
                )
                addressesList.add(userAddress)
            } catch (e: NotFound) {
                // The skipped entry is only logged; nothing is added to addressesList for it.
                Timber.w(e, "Address not found")
            }
        }
    }
    // The order is new main id, saved main id and list, which is the order
    // parseUserAddressesFromResponse destructures.
    return Triple(mainAddressId, oldMainAddressId, addressesList)
}

/**
 * All errors, including a failure to create the directory or open the file, are only printed, so
 * the caller gets no signal that the file was not written.
 */
private fun saveToInternalStorage(json: String, uuid: String, context: Context) {
    val addressFile = File("${context.filesDir}${File.separator}address", uuid)
    try {
        val directory = "address"
        val folder = File(context.filesDir, directory)
        if (!folder.exists()) {
            // FileWriter cannot create the file while the address directory is missing, so the
            // directory is created first.
            folder.mkdirs()
        }
        val pw = PrintWriter(FileWriter(addressFile))
        pw.use {
            it.write(json)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}


/**
 * Unlike parseUserAddressesFromResponse, this never reads or writes the saved file or shared
 * preferences: non-main names are always numbered labels, and every Street, City, District and
 * Region id is empty.
 */
fun getAddressesFromProfileResponse(context: Context, addressesJson: JSONArray): MutableList<UserAddress> {
    val addressesList = mutableListOf<UserAddress>()
    val length = addressesJson.length()
    for (i in 0 until length) {
        val isMain = addressesJson.getJSONObject(i).getBoolean("main")
        val uuid = addressesJson.getJSONObject(i).getString("uuid")
        val address = addressesJson.getJSONObject(i).getJSONObject("address")
        val id = address.getLong("id")
        val postcode = address.getString("postcode")
        val street = address.getString("street")
        val city = address.getString("city")
        val district = address.getString("district")
        val region = address.getString("region")
        val houseNumber = address.getString("houseNumber")
        val apartmentNumber = if (address.getString("apartmentNumber") == "null") null else address.getString("apartmentNumber")

        // The main entry gets the fixed main name; any other entry at index i is labelled with the
        // address string and i + 1.
        val name = if (isMain) {
            context.getString(R.string.address_name_main)
        } else {
            context.getString(R.string.address) + " " + (i + 1)
        }

        val userAddress = UserAddress(
            uuid = uuid,
            type = (if (isMain) 1 else 0).toByte(),
            name = name,
            address =
                Address(
                    id,
                    postcode,
                    Street(
                        "",
                        if (isOnlyLatinLetters(street)) "" else street,
                        if (isOnlyLatinLetters(street)) street else "",
                            City(
                                "",
                                if (isOnlyLatinLetters(city)) "" else city,
                                if (isOnlyLatinLetters(city)) city else "",
                                    District(
                                        "",
                                        if (isOnlyLatinLetters(district)) "" else district,
                                        if (isOnlyLatinLetters(district)) district else "",
                                            Region(
                                                "",
                                                if (isOnlyLatinLetters(region)) "" else region,
                                                if (isOnlyLatinLetters(region)) region else ""
                                            )
                                    )
                            ), null
                    ),
                    houseNumber,
                    apartmentNumber, null, null
                ),
            main = isMain,
            addressModel = AddressModel(
                apartmentNumber,
                city,
                district,
                houseNumber,
                id,
                postcode,
                region,
                street
            )
        )
        addressesList.add(userAddress)
    }
    return addressesList
}

/**
 * A null text returns false. Any text without a Cyrillic or Greek character returns true, so
 * digits-only text such as "12" or text in other scripts counts as Latin.
 */
fun isOnlyLatinLetters(text: String?): Boolean {
    if (text == null) return false
    return !CYRILLIC.containsMatchIn(text) && !GREEK.containsMatchIn(text)
}

/**
 * delete() returns false when the file does not exist, and either outcome is only printed to
 * standard output, so callers go on without knowing whether the file is gone.
 */
fun deleteUserAddressFile(userId: String, context: Context) {
    val userAddressFile = File("${context.filesDir}${File.separator}address", userId)
    try {
        if (userAddressFile.delete()) {
            println("Deletion succeeded.")
        } else {
            println("Deletion failed.")
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
