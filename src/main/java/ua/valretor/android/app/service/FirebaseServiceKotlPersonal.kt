/*
 * Handles Firebase Cloud Messaging callbacks. A new registration token is saved in shared
 * preferences through the companion's toke property, and each incoming message becomes a system
 * notification. On receipt, the data field "message" is scanned for a shipment barcode. A found
 * barcode triggers a tracking lookup that picks either the office screen or the tracking screen,
 * while a message without one opens the main screen. The companion's sharedPref must be assigned
 * before a token arrives, or the token is neither saved nor readable.
 */
package ua.valretor.android.app.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.Locale
import kotlin.random.Random
import org.json.JSONArray
import ua.valretor.android.app.R
import ua.valretor.android.app.model.Shipment
import ua.valretor.android.app.ui.activity.offices.OfficeActivity
import ua.valretor.android.app.ui.main.main.MainActivity
import ua.valretor.android.app.ui.main.tracking.TrackingActivity

/**
 * All notifications are posted to this one channel. On Android 8 and later it is created before
 * posting, in onMessageReceived.
 */
private const val CHANNEL_ID = "valretor_information_channel"

class FirebaseServiceKotlPersonal : FirebaseMessagingService() {

    private lateinit var neededIntent: Intent

    override fun onNewToken(newToken: String) {
        super.onNewToken(newToken)
        toke = newToken
    }

    override fun onMessageReceived(message: RemoteMessage) {

        // This is set before anything else so that NotificationListActivity opens on its second
        // tab, and nothing in this class clears it.
        MainActivity.isMessageReceived = true

        super.onMessageReceived(message)

        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A random id per message keeps each notification separate instead of replacing the
        // previous one.
        val notificationId = Random.nextInt()

        val messageBody = message.data["message"]

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(manager)
        }

        // A missing data field becomes the text "null", uppercased to "NULL", which holds no
        // barcode, so the main screen is chosen.
        val messageBodyUpperCase = messageBody.toString().uppercase(Locale.getDefault())
        val barcode = isBarcodePresentInNotification(messageBodyUpperCase)

        val trackingActivityIntent = Intent(this, TrackingActivity::class.java)
        val officeActivityIntent = Intent(this, OfficeActivity::class.java)
        val mainActivityIntent = Intent(this, MainActivity::class.java)

        if (barcode != "") {
            val trackingInfo = Shipment.getTrackingInfo(this, barcode)
            // Reads the last event. An empty array is treated as having no office index.
            val lastEventIndex =
                if (trackingInfo.length() == 0) "null"
                else trackingInfo.getJSONObject(trackingInfo.length() - 1).getString("index")
            // Only a value other than the text "null" opens the office screen; otherwise the
            // tracking screen receives the barcode.
            if (lastEventIndex != "null") {
                officeActivityIntent.putExtra("officeString", lastEventIndex)
                neededIntent = officeActivityIntent
            } else {
                trackingActivityIntent.putExtra("barcode", barcode)
                neededIntent = trackingActivityIntent
            }
            addToDatabase(this, trackingInfo, messageBody, true)
        } else {
            neededIntent = mainActivityIntent
        }

        // The title and body come from the notification payload, not from the data map, and may be
        // null. The random request code in 0..4095 keeps this PendingIntent from matching an
        // earlier one whose intent differs only in extras, which would otherwise be reused with
        // the old barcode or office.
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(message.notification?.title)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message.notification?.body))
            .setSmallIcon(R.drawable.logo_orange)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(true)
            .setContentIntent(
                PendingIntent.getActivity(
                    this,
                    (Math.random() * 4096).toInt(),
                    neededIntent,
                    PendingIntent.FLAG_MUTABLE
                )
            )

        val notification = builder.build()
        manager.notify(notificationId, notification)
    }


    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(notificationManager: NotificationManager) {
        val channelName = "UkrPost information channel"
        val channel =
            NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH).apply {
                description = "Receive information from UkrPost"
                enableLights(true)
                lightColor = Color.RED
            }
        // Creating a channel again with an existing id does not duplicate it, so calling this for
        // every message is harmless.
        notificationManager.createNotificationChannel(channel)
    }

    fun sendDeliveryReport(messageId: String) {
    }

    companion object {

        // Shared Preferences

        var sharedPref: SharedPreferences? = null

        /**
         * This is backed by the "token" preference. While sharedPref is null, reads give null and
         * writes are dropped.
         */
        var toke: String?
            get() = sharedPref?.getString("token", "")
            set(value) {
                sharedPref?.edit()?.putString("token", value)?.apply()
            }


        /**
         * Expects upper-case input and returns the leftmost match of two letters, nine digits and
         * two letters, or of thirteen digits, else an empty string. For "PARCEL RB123456789UA
         * ARRIVED" it returns "RB123456789UA", and a 14-digit run yields its first 13 digits.
         */
        fun isBarcodePresentInNotification(messageBody: String): String = Regex("[A-Z]{2}\\d{9}[A-Z]{2}|\\d{13}").find(messageBody)?.value ?: ""

        fun addToDatabase(
            context: Context,
            trackingInfo: JSONArray,
            body: String?,
            isFinalMessage: Boolean
        ) {
        }
    }
}
