package com.zalsalia.appsnitch.Utilities;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the AlarmManager when a connectivity broadcast is received.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Any connectivity broadcast schedules a fetch 15 minutes later, replacing any pending alarm.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        AlarmManagerUtility.setAlarm(context, AlarmManager.INTERVAL_FIFTEEN_MINUTES);
    }
}
