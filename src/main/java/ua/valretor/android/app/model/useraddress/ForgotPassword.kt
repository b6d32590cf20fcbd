package ua.valretor.android.app.model.useraddress

import android.content.Context
import android.util.Streams
import com.google.gson.Gson
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import throwables.HttpException
import ua.valretor.android.app.util.Simplicity

/**
 * Asks the server to send the client a link for a new password to this email. The answer's message
 * is for the user; an answer other than success throws HttpException.
 */
@Throws(HttpException::class, IOException::class, JSONException::class)
fun forgotPassword(context: Context, email: String): BasicResponse {
    val answer = Streams.getJsonObject(
        "https://www.valretor.ua/ecom/0.0.1/clients/forgot-password",
        context,
        Streams.MODE_NO_CACHE,
        "POST",
        JSONObject().apply {
            put("email", email)
        }.toString().toByteArray(),
        arrayOf(
            "Content-Type", "application/json",
            "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")
        )
    )
    return Gson().fromJson(answer.toString(), BasicResponse::class.java)
}
