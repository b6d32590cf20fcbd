/*
 * Checks the tracking status of shipments in the background and posts a system notification when
 * Shipment.notifyStatus throws Shipment.StatusChanged for a shipment's latest event. doWork calls
 * parseShipmentStatus. That method starts a plain thread which walks Shipment.getShipments,
 * fetches events for each tracked barcode and reads the eventName of the last one. A StatusChanged
 * throw is caught, and the notification is then built on the main looper. After starting that
 * thread, parseShipmentStatus queues the next run through startWorker, so each run schedules its
 * successor and checks repeat roughly every two hours while a network is connected.
 */
package ua.valretor.android.app.receiver

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import org.json.JSONException
import throwables.HttpException
import throwables.NotFound
import ua.valretor.android.app.model.Shipment
import ua.valretor.android.app.ui.main.tracking.TrackingActivity

@Singleton
class RefreshTrackingStatusTimerWorker(
    val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {
    /**
     * Returns success once parseShipmentStatus has started its thread and queued the next request;
     * the status checks run after this returns, so their errors never become a WorkManager retry
     * or failure.
     */
    override suspend fun doWork(): Result {
        parseShipmentStatus(context)
        return Result.success()
    }

    companion object {
        private const val WORKER_TAG = "WORKERTAG"
        /**
         * Cancelling everything tagged WORKER_TAG before enqueueing means repeated calls replace a
         * pending check instead of stacking more; the new one-time request waits 120 minutes and
         * then runs only when a connected network is available.
         */
        private fun startWorker(context: Context) {
            WorkManager.getInstance(context).cancelAllWorkByTag(WORKER_TAG)
            val workRequest =
                OneTimeWorkRequest.Builder(RefreshTrackingStatusTimerWorker::class.java)
                    .setConstraints(
                        Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                    )
                    .setInitialDelay(120, TimeUnit.MINUTES)
                    .addTag(WORKER_TAG)
                    .build()
            WorkManager.getInstance(context)
                .enqueue(workRequest)
        }

        /**
         * The loop runs on a newly started Thread, so this method returns without waiting for it
         * and the scheduling below happens alongside the checks.
         */
        fun parseShipmentStatus(context: Context) {
            object : Thread() {
                override fun run() {
                    val shipments: Array<Shipment> = Shipment.getShipments(context)
                    for (shipment in shipments) {
                        // Only shipments whose toTrack() is true are queried; the rest are skipped
                        // without any request.
                        if (shipment.toTrack()) {
                            try {
                                val result = Shipment.getTrackingInfo(context, shipment.barcode)
                                // The last element of the returned JSON array is taken as the
                                // current status; for an empty array result.length() - 1 is -1,
                                // getJSONObject(-1) throws JSONException, and the catch below logs
                                // it and moves to the next shipment.
                                val thisStatus = result.getJSONObject(result.length() - 1).getString(
                                    "eventName"
                                )
                                // notifyStatus reports a change by throwing
                                // Shipment.StatusChanged; a normal return means there is nothing
                                // to notify.
                                try {
                                    shipment.notifyStatus(context, thisStatus)
                                } catch (e: Shipment.StatusChanged) {
                                    // The icon is looked up by resource name at runtime;
                                    // getIdentifier returns 0 when no drawable of that name
                                    // exists.
                                    val icon: Int =
                                        context.getResources().getIdentifier(
                                            "logo_orange",
                                            "drawable",
                                            context.packageName
                                        )
                                    // Building and posting is handed to the main looper, so it
                                    // runs later while this loop goes on; thisStatus and shipment
                                    // are captured for that later run.
                                    val mainThread = Handler(context.mainLooper)
                                    mainThread.post {
                                        val mBuilder: Notification.Builder =
                                            Notification.Builder(context)
                                        mBuilder.setSmallIcon(icon)
                                        mBuilder.setContentTitle("Статус вашого відправлення змінився")
                                        mBuilder.setContentText(thisStatus)
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            // From Android O a notification with a channel id
                                            // whose channel does not exist is not shown.
                                            mBuilder.setChannelId("tracking_status")
                                        }
                                        val notificationIntent = Intent(
                                            context,
                                            TrackingActivity::class.java
                                        )
                                        notificationIntent.putExtra("barcode", shipment.barcode)
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                                            // A random suffix in 0..4095 gives most notifications
                                            // their own group, so they are normally not bundled
                                            // together; two can still share a key by chance.
                                            mBuilder.setGroup("group${(Math.random() * 4096).toInt()}")
                                        }
                                        mBuilder.setAutoCancel(true)
                                        // The random request code in 0..4095 keeps pending intents
                                        // for different barcodes from being treated as one, which
                                        // would reuse an earlier intent's extras; from Android S
                                        // the intent is immutable, below that it is one-shot.
                                        val resultPendingIntent: PendingIntent =
                                            PendingIntent.getActivity(
                                                context,
                                                (Math.random() * 4096).toInt(),
                                                notificationIntent,
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_ONE_SHOT
                                            )
                                        mBuilder.setContentIntent(resultPendingIntent)
                                        val notification: Notification = mBuilder.build()
                                        val mNotificationManager: NotificationManager =
                                            context.getSystemService(
                                                Context.NOTIFICATION_SERVICE
                                            ) as NotificationManager
                                        // Using notification.hashCode() as the id makes each post
                                        // a new notification rather than an update of an earlier
                                        // one for the same barcode.
                                        mNotificationManager.notify(
                                            notification.hashCode(),
                                            notification
                                        )
                                    }
                                }
                            } catch (e: HttpException) {
                                // HTTP, IO and JSON errors for one shipment are logged and the
                                // loop continues with the next; NotFound is swallowed without
                                // logging.
                                e.printStackTrace()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: NotFound) {
                            }
                        }
                    }
                }
            }.start()
            // scheduling next status check
            try {
                // Runs on the calling thread right after the check thread starts, so the
                // 120-minute delay counts from this call, not from the end of the checks.
                startWorker(context)
            } catch (e: HttpException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: NotFound) {
            }
        }
    }
}
