/*
 * Receives Firebase data messages, saves each one into a locally stored message list and shows it
 * as a notification; it also re-registers the device token when a user id is stored.
 * onMessageReceived reads title, body, image and subtext from the data map. Senders whose topic
 * starts with /topics/android_ count as personal: for them it sends a delivery report and picks an
 * office or tracking screen to open, while other messages open the notification list. Either
 * branch prepends a HolderAdapter.RecyclerListModel to the list from messagesFromInnerMemory and
 * writes the whole list back under messageData before the notification is posted.
 */
package ua.valretor.android.app.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Bundles
import android.util.Streams
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList
import kotlin.random.Random
import org.json.JSONObject
import ua.valretor.android.app.R
import ua.valretor.android.app.model.Profile
import ua.valretor.android.app.ui.activity.offices.OfficeActivity
import ua.valretor.android.app.ui.layout.login.LoginLayout
import ua.valretor.android.app.ui.main.main.MainActivity
import ua.valretor.android.app.ui.main.main.notificationslist.HolderAdapter
import ua.valretor.android.app.ui.main.main.notificationslist.NotificationListActivity
import ua.valretor.android.app.ui.main.tracking.TrackingActivity
import ua.valretor.android.app.util.DateUtil
import ua.valretor.android.app.util.Simplicity

class FirebaseServiceKotl : FirebaseMessagingService() {

    /**
     * Assigned in both branches of onMessageReceived before the PendingIntent reads it.
     */
    private lateinit var neededIntent: Intent

    /**
     * The token is pushed only when Profile holds a user id; the uid passed is null when
     * FirebaseAuth has no current user.
     */
    override fun onNewToken(newToken: String) {
        super.onNewToken(newToken)

        if (Profile.getUserId(this) != null) {
            val auth = FirebaseAuth.getInstance()
            val user = auth.currentUser

            LoginLayout.putFirebaseTokenToDatabase(this, user?.uid)
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // The flag is set for every incoming message, personal or not.
        MainActivity.isMessageReceived = true

        super.onMessageReceived(remoteMessage)

        val notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // A fresh random id per message makes each one a separate notification instead of
        // replacing an earlier one.
        val generatedId = Random.nextInt()

        val title = remoteMessage.data["messageTitle"]
        val message = remoteMessage.data["messageBody"]
        val imageUrl = remoteMessage.data["messageImage"]
        val messageSubtext = remoteMessage.data["messageSubText"]
        // The sender goes through a string template, so a null sender becomes the text "null" and
        // counts as non-personal.
        val isPersonalMessage = "${remoteMessage.from}".startsWith("/topics/android_")

        if (isPersonalMessage) {
            val uuid = Profile.getUserId(this)
            // The delivery report needs the stored user id; without one it is skipped, but the
            // message is still stored and shown.
            uuid?.let {
                deliveryReport(it)
            }

        }

        // This runs for every message; creating a channel with an existing id does not add another
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(notificationManager)
        }

        if (isPersonalMessage) {
            val barcode = remoteMessage.data["barcode"]
            val event = remoteMessage.data["eventName"]

            val index = remoteMessage.data["index"]
            val countryCode = remoteMessage.data["country"]

            // An index in the data marks an office message, so OfficeActivity receives it as
            // officeString; otherwise TrackingActivity receives the barcode, which may be null.
            neededIntent = if (index != null) {
                Intent(this, OfficeActivity::class.java)
                    .putExtra("officeString", index)
            } else {
                Intent(this, TrackingActivity::class.java)
                    .putExtra("barcode", barcode)
            }

            // CLEAR_TOP reuses an existing instance of the target by finishing the activities
            // above it instead of stacking another copy.
            neededIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            // message and imageUrl go through string templates, so a missing key is stored as the
            // text "null", while barcode, event, index and country keep real nulls.
            addToDatabasePersonal(
                this,
                barcode,
                event,
                index,
                countryCode,
                "$message",
                "$imageUrl",
                false,
                true
            )
        } else {
            neededIntent = Intent(this, NotificationListActivity::class.java)
            neededIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            // Title, body and image are all templated here, so each is stored as "null" when its
            // key is absent.
            addToDatabaseNonPersonal(
                this,
                "$title",
                "$message",
                "$imageUrl",
                false
            )
        }

        // The random request code in 0..4095 keeps pending intents for different messages from
        // overwriting each other's extras.
        val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(title)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setSubText(messageSubtext)
            .setSmallIcon(R.drawable.logo_orange)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(this, (Math.random() * 4096).toInt(), neededIntent, PendingIntent.FLAG_IMMUTABLE))

        val notification = notificationBuilder.build()

        notificationManager.notify(generatedId, notification)
    }

    /**
     * IMPORTANCE_HIGH allows heads-up display; the lights and colour take effect only when the
     * channel is first created, because later calls cannot change them.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun createNotificationChannel(notificationManager: NotificationManager) {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Acme Mail information channel",
            NotificationManager.IMPORTANCE_HIGH
        )

        channel.description = "Receive information from Acme Mail"
        channel.enableLights(true)
        channel.lightColor = android.graphics.Color.RED

        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Builds a broadcast entry with empty barcode, index and country fields, the title in the
     * second slot and a time formatted with FORMAT_INFO_MESSAGES. The whole list is read, changed
     * and rewritten each call, and any exception leaves the stored list as it was.
     */
    private fun addToDatabaseNonPersonal(
        context: Context,
        messageTitle: String,
        messageBody: String,
        messageImage: String,
        isMessageFinal: Boolean
    ) {
        try {

            val messagesArray = messagesFromInnerMemory(context)
            val currentTime = System.currentTimeMillis()

            // Both branches build the same entry at the front, because add(0, x) on an empty list
            // matches add(x); the newest message is always at index 0.
            if (messagesArray.isEmpty()) {
                messagesArray.add(
                    HolderAdapter.RecyclerListModel(
                        "",
                        messageTitle,
                        "",
                        "",
                        DateUtil.FORMAT_INFO_MESSAGES.format(currentTime),
                        messageBody,
                        false,
                        isMessageFinal,
                        messageImage,
                        true
                    )
                )
            } else {
                messagesArray.add(
                    0,
                    HolderAdapter.RecyclerListModel(
                        "",
                        messageTitle,
                        "",
                        "",
                        DateUtil.FORMAT_INFO_MESSAGES.format(currentTime),
                        messageBody,
                        false,
                        isMessageFinal,
                        messageImage,
                        true
                    )
                )
            }

            // The file name and key are both messageData, matching what messagesFromInnerMemory
            // reads back.
            Bundles.stringToSharedPreferences(
                "messageData",
                "messageData",
                Gson().toJson(
                    messagesArray
                ), context
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stores a tracking or office event with barcode, event name, index and country as given,
     * timestamped with FORMAT_MESSAGES.
     */
    private fun addToDatabasePersonal(
        context: Context,
        barcode: String?,
        eventName: String?,
        index: String?,
        country: String?,
        messageBody: String,
        messageImage: String,
        isMessageFinal: Boolean,
        isMessageCame: Boolean
    ) {
        try {
            val currentTime = System.currentTimeMillis()
            val messagesArray = messagesFromInnerMemory(context)

            if (messagesArray.isEmpty()) {
                messagesArray.add(
                    HolderAdapter.RecyclerListModel(
                        barcode,
                        eventName,
                        index,
                        country,
                        DateUtil.FORMAT_MESSAGES.format(currentTime),
                        messageBody,
                        isMessageFinal,
                        isMessageCame,
                        messageImage,
                        true
                    )
                )
            } else {
                messagesArray.add(
                    0,
                    HolderAdapter.RecyclerListModel(
                        barcode,
                        eventName,
                        index,
                        country,
                        DateUtil.FORMAT_MESSAGES.format(currentTime),
                        messageBody,
                        isMessageFinal,
                        isMessageCame,
                        messageImage,
                        true
                    )
                )
            }

            // Writes with the service itself rather than the context parameter; onMessageReceived
            // passes this, so here both are the same object.
            Bundles.stringToSharedPreferences(
                "messageData",
                "messageData",
                Gson().toJson(messagesArray),
                this
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getBitmapFromURL(src: String): Bitmap? {
        return try {
            val url = URL(src)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            BitmapFactory.decodeStream(input)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The request runs on its own thread, so the message is stored and shown without waiting for
     * it; any failure is only logged, with no retry.
     */
    private fun deliveryReport(uuid: String) {
        val thread = Thread {
            try {
                val body = JSONObject()
                body.put("uuid", uuid)
                body.put("isPushDelivered", true)

                // The headers array alternates names and values: Content-Type, then Authorization.
                Streams.getString(
                    "https://www.post.example//push-notification/updatePushDeliveryStatus",
                    this,
                    Streams.MODE_NO_CACHE,
                    "PUT",
                    body.toString().toByteArray(),
                    arrayOf("Content-Type", "application/json", "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I"))
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        thread.start()
    }

    companion object {
        private const val CHANNEL_ID = "valretor_information_channel"

        /**
         * If nothing is stored yet or the stored text can't be parsed into the array, the
         * resulting exception is caught and an empty list is returned, so callers always get a
         * list they can add to.
         */
        fun messagesFromInnerMemory(context: Context): ArrayList<HolderAdapter.RecyclerListModel> {
            return try {
                val preferences = context.getSharedPreferences("messageData", Context.MODE_PRIVATE)
                val serializedMessages = preferences.getString(
                    "messageData",
                    ""
                )
                val messagesArray = Gson().fromJson(
                    serializedMessages,
                    Array<HolderAdapter.RecyclerListModel>::class.java
                )

                // toMutableList on an array yields a java.util.ArrayList, which is why this cast
                // succeeds.
                messagesArray.toMutableList() as ArrayList<HolderAdapter.RecyclerListModel>
            } catch (e: Exception) {
                arrayListOf()
            }
        }
    }
}
