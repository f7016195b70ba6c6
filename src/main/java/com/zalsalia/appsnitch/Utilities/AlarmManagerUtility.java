/*
 * Schedules and cancels a single wake-up broadcast to AlarmReceiver. setAlarm first cancels any
 * pending alarm, then schedules a new one after the given delay. cancelAlarm builds a
 * PendingIntent with the same target, request code 1 and flags, so AlarmManager can match the
 * scheduled alarm and remove it.
 */
package com.zalsalia.appsnitch.Utilities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Utility class for managing the AlarmManager.
 */
public class AlarmManagerUtility {

    public static void setAlarm(Context context, long intervalFromNow) {
        Log.d("AlarmManagerUtility", "setAlarm");
        // Removes any earlier alarm before a new one is scheduled.
        cancelAlarm(context);
        Intent myIntent = new Intent(context, AlarmReceiver.class);

        AlarmManager alarmManager;
        PendingIntent pendingIntent;

        pendingIntent = PendingIntent.getBroadcast(context, 1, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // One-shot RTC_WAKEUP alarm at the wall-clock time now plus the delay in milliseconds; it
        // does not repeat, so the receiver has to schedule the next one.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalFromNow, pendingIntent);
    }

    public static void setAlarm(Context context){
        // Half a day when no delay is given.
        setAlarm(context, AlarmManager.INTERVAL_HALF_DAY);
    }
    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager;
        PendingIntent pendingIntent;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent myIntent = new Intent(context, AlarmReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(context, 1, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(pendingIntent);
    }
}
