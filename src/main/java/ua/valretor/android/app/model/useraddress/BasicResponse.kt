package ua.valretor.android.app.model.useraddress

import com.google.gson.annotations.SerializedName

/**
 * The server's answer that carries only a text for the user.
 */
data class BasicResponse(
        @SerializedName("message") val massage: String? = null
)
