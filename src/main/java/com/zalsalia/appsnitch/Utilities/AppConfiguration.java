/*
 * Reads and writes typed values in the app's private SharedPreferences file, and wraps the
 * notification and data switches as named boolean keys with their own defaults. Each put commits
 * synchronously, so a later get sees the new value. Defaults differ by key: notifications for new
 * and for local connections are off, and the other switches are on.
 */
package com.zalsalia.appsnitch.Utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shortcuts for working with the application configuration.
 */
public class AppConfiguration {


    /**
     * Name of the preferences file used by every accessor here; it is a mutable public static, so
     * reassigning it would send later reads and writes to a different file.
     */
    public static String APP_PREFERENCES = "com.zalsalia.appsnitch";

    public static String getSavedString(Context context, String name, String defaultValue) {
        // An absent key returns defaultValue; a key stored with another type makes getString throw
        // ClassCastException.
        SharedPreferences sharedpreferences = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        return sharedpreferences.getString(name, defaultValue);
    }
    public static void putSavedString(Context context, String name, String value) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(name, value);
        // commit writes on the calling thread and blocks until done; its boolean result is
        // ignored.
        editor.commit();
    }

    public static int getSavedInt(Context context, String name, int defaultValue) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        return sharedpreferences.getInt(name, defaultValue);
    }
    public static void putSavedInt(Context context, String name, int value) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(name, value);
        editor.commit();
    }

    public static boolean getSavedBoolean(Context context, String name, boolean defaultValue) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        return sharedpreferences.getBoolean(name, defaultValue);
    }
    public static void putSavedBoolean(Context context, String name, boolean value) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    public static boolean getNotificationNewSettings(Context context) {
        // Off by default; when on, evaluate stores and notifies every new connection, not only
        // unencrypted or local ones.
        return getSavedBoolean(context, "notification_new_connections", false);
    }
    public static void setNotificationNewSettings(Context context, boolean value) {
        putSavedBoolean(context, "notification_new_connections", value);
    }
    public static boolean getNotificationEncryptionSettings(Context context) {
        // On by default, so unencrypted connections are reported even before any setting is saved.
        return getSavedBoolean(context, "notification_encryption_connections", true);
    }
    public static void setNotificationEncryptionSettings(Context context, boolean value) {
        putSavedBoolean(context, "notification_encryption_connections", value);
    }
    public static boolean getNotificationLocalSettings(Context context) {
        // Off by default; when on, connections that SocketObject marks as local are reported.
        return getSavedBoolean(context, "notification_local_connections", false);
    }
    public static void setNotificationLocalSettings(Context context, boolean value) {
        putSavedBoolean(context, "notification_local_connections", value);
    }

    public static void setNotificationSystemSettings(Context context, boolean enableSwitch) {
        putSavedBoolean(context, "notification_system", enableSwitch);
    }
    public static boolean getNotificationSystemSettings(Context context) {
        // On by default; in evaluate, true means connections from system processes are skipped,
        // not shown.
        return getSavedBoolean(context, "notification_system", true);
    }

    public static void setNotificationGoogleSettings(Context context, boolean enableSwitch) {
        putSavedBoolean(context, "notification_google", enableSwitch);
    }
    public static boolean getNotificationGoogleSettings(Context context) {
        // On by default; true makes evaluate skip connections whose tld is 1e100.net.
        return getSavedBoolean(context, "notification_google", true);
    }

    public static void setDataGoogleSettings(Context context, boolean enableSwitch) {
        putSavedBoolean(context, "data_google", enableSwitch);
    }
    public static boolean getDataGoogleSettings(Context context) {
        // Returns true until a value has been saved under data_google.
        return getSavedBoolean(context, "data_google", true);
    }

    public static void setDataSystemSettings(Context context, boolean enableSwitch) {
        putSavedBoolean(context, "data_system", enableSwitch);
    }
    public static boolean getDataSystemSettings(Context context) {
        // Returns true until a value has been saved under data_system.
        return getSavedBoolean(context, "data_system", true);
    }


}
