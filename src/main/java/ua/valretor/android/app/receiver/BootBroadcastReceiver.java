package ua.valretor.android.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver {
    /**
     * Schedules the hourly tracking checks again after a reboot, as the app does at its start.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        TrackingStatusBroadcastReceiver.schedule(context);
    }
}
