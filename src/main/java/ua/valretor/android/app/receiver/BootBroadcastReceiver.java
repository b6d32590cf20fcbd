package ua.valretor.android.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver {
    /**
     * Does nothing with the broadcast, so no tracking checks are scheduled here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
