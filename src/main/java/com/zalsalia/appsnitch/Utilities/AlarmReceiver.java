/*
 * Handles each fired alarm by fetching connections through ConnectionFetcher. It then schedules
 * the next one-shot alarm fifteen minutes later, which keeps the chain of alarms going.
 */
package com.zalsalia.appsnitch.Utilities;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalsalia.appsnitch.shell.ConnectionFetcher;

/**
 * Receives when the AlarmManager fires, fetches connections and reschedules the alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectionFetcher connectionFetcher = new ConnectionFetcher(context);
        connectionFetcher.fetchAndFill();

        // Runs after the fetch; without this call no further alarm would fire.
        AlarmManagerUtility.setAlarm(context, AlarmManager.INTERVAL_FIFTEEN_MINUTES);
    }
}
