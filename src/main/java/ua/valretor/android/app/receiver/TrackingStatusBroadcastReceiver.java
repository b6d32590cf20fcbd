/*
 * Checks tracked shipments for new events on an hourly repeating alarm, and posts a notification
 * when a status changes. schedule registers the alarm once and aims it at this receiver. Each
 * delivery starts a background thread that fetches tracking data for each shipment and passes the
 * latest event name to Shipment.notifyStatus. A StatusChanged thrown from that call is the signal
 * to build a notification on the main thread.
 */
package ua.valretor.android.app.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

import throwables.HttpException;
import throwables.NotFound;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.Shipment;
import ua.valretor.android.app.ui.main.tracking.TrackingActivity;

public class TrackingStatusBroadcastReceiver extends BroadcastReceiver {

    /**
     * One hour in milliseconds: 1000 × 60 × 60 = 3,600,000.
     */
    private static final long TRACKING_STATUS_CHECK_INTERVAL = 1000 * 60 * 60;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The network calls run on this thread, so onReceive returns at once.
        new Thread() {
            @Override
            public void run() {
                for (final Shipment s : Shipment.getShipments(context))
                    if (s.toTrack()) {
                        try {
                            final JSONArray trackingInfo = Shipment.getTrackingInfo(context, s.barcode);
                            // The last element of the array is taken as the current event. An
                            // empty array throws JSONException here; it is logged and the loop
                            // moves on.
                            final String eventName = trackingInfo.getJSONObject(trackingInfo.length() - 1).getString("eventName");
                            try {
                                s.notifyStatus(context, eventName);
                            } catch (Shipment.StatusChanged e) {
                                new Handler(context.getMainLooper()).post(() -> {
                                    final Notification.Builder b = new Notification.Builder(context);
                                    b.setSmallIcon(R.drawable.logo_orange);
                                    b.setContentTitle("Статус вашого відправлення змінився");
                                    b.setContentText(eventName);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) b.setChannelId("tracking_status");
                                    final Intent showTrackingInfoIntent = new Intent(context, TrackingActivity.class);
                                    showTrackingInfoIntent.putExtra("barcode", s.barcode);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
                                        b.setGroup("group" + ((int) (Math.random() * 4096)));
                                    b.setAutoCancel(true);
                                    // A random request code keeps each shipment's PendingIntent
                                    // distinct. Intents that differ only in their barcode extra
                                    // would otherwise match an existing PendingIntent and reuse
                                    // its extras.
                                    final PendingIntent contentIntent = PendingIntent.getActivity(context, (int) (Math.random() * 4096),
                                            showTrackingInfoIntent, PendingIntent.FLAG_IMMUTABLE);
                                    b.setContentIntent(contentIntent);
                                    final Notification notification = b.build();
                                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                                            .notify(notification.hashCode(), notification);
                                });
                            }
                        } catch (HttpException e) {
                            // Failures are logged for the current shipment only, and the loop
                            // continues with the next one. A NotFound is dropped without logging.
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NotFound e) {
                        }
                    }
            }
        }.start();
    }

    public static void schedule(Context context) {
        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent i = new Intent("ua.valretor.android.app.TRACKING_STATUS");
        i.setComponent(new ComponentName(context, TrackingStatusBroadcastReceiver.class));
        // With FLAG_NO_CREATE the lookup returns a PendingIntent only if the alarm's intent
        // already exists. This way, repeated calls at app start and after boot do not reset the
        // schedule.
        if (PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE) != null) {
            return; // already created
        }
        // The first check fires immediately and then every hour, waking the device if needed.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), TRACKING_STATUS_CHECK_INTERVAL, PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_MUTABLE));
    }
}
