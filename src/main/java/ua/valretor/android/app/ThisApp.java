package ua.valretor.android.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.Streams;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import timber.log.Timber;

import ua.valretor.android.app.receiver.TrackingStatusBroadcastReceiver;

/**
 * The Application. It starts what no screen starts: logging, the hourly tracking status check,
 * the cache sweep and the channel that tracking status notifications are posted to.
 */
public class ThisApp extends Application {

    /**
     * Start of an office's LOCK_UA text when the office is closed for a while. Such an office is
     * shown as closed, with the lock text in place of its notes.
     */
    public static String temporarily = "Тимчасово";

    /**
     * The channel id that TrackingStatusBroadcastReceiver and RefreshTrackingStatusTimerWorker
     * post to.
     */
    private static final String TRACKING_STATUS_CHANNEL_ID = "tracking_status";

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new Timber.DebugTree());
        // From API 26 a notification needs an existing channel, or it is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(TRACKING_STATUS_CHANNEL_ID,
                    "Статус відправлень", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Зміни статусу відправлень, які ви відстежуєте");
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(channel);
        }
        TrackingStatusBroadcastReceiver.schedule(this);
        Streams.scheduleClearCache(this);
    }

    /**
     * Records a user action under its event name. No analytics service is served, so the event
     * goes to the log.
     */
    public static void logEvent(Context context, String event) {
        Timber.i("event: %s", event);
    }

    /**
     * Keeps warnings and errors only, e.g. failures that a crash report would carry, and writes
     * them to the system log.
     */
    public static class CrashReportingTree extends Timber.Tree {
        @Override
        protected boolean isLoggable(@Nullable String tag, int priority) {
            return priority >= Log.WARN;
        }

        @Override
        protected void log(int priority, @Nullable String tag, @NonNull String message, @Nullable Throwable t) {
            // The message already holds the stack trace of t, which Timber appends.
            Log.println(priority, tag != null ? tag : "ThisApp", message);
        }
    }
}
