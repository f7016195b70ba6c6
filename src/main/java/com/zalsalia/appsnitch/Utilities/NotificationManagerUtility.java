/*
 * Decides whether a newly seen connection deserves an alert, and shows it. evaluate builds a
 * message from the connection's AppObject and SocketObject. It then drops connections to Google
 * hosts, from system processes or from this app's own package, as the settings say, and checks the
 * alert switches in AppConfiguration. A match is stored through ActivityDBHelper, but
 * showNotification runs only when more than five minutes have passed since latestTs.
 * showNotification creates a high-importance channel on Android O and later and posts under a
 * fixed id.
 */
package com.zalsalia.appsnitch.Utilities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zalsalia.appsnitch.MainActivity;
import com.zalsalia.appsnitch.R;
import com.zalsalia.appsnitch.databases.ActivityDBHelper;
import com.zalsalia.appsnitch.model.AppObject;
import com.zalsalia.appsnitch.model.SocketObject;

/**
 * Notification utility class for building and showing notifications.
 */
public class NotificationManagerUtility {

    /**
     * Time in ms of the last shown notification; zero until the first one. It is static, so it is
     * shared by all callers in the process and starts at zero again in a new process.
     */
    public static long latestTs = 0;

    public static void showNotification(Context context, String text) {
        // Fixed id, so a new notification replaces one still on screen instead of stacking.
        int NOTIFICATION_ID = 234;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String CHANNEL_ID = "01";
        CharSequence name = "Alerts";
        String Description = "Alerts about strange connections made by apps.";
        int importance;

        // Channels exist only from Android O; creating a channel with an id that already exists
        // does not duplicate it, so calling this each time keeps one channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(Description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_snitch_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text);

        Intent resultIntent = new Intent(context, MainActivity.class);
        // Adds MainActivity's declared parents to the back stack, so tapping the notification
        // opens MainActivity with normal back navigation.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void evaluate(Context context, String ip,
                                String port, long ts, String protocol, String packageName,
                                String service, String hostname, String tld,
                                String country, String country_code, boolean newConnection) {

        // Time since the last shown notification, used to limit how often notifications appear
        long diff = ts-latestTs;
        // Converts the difference from milliseconds to whole minutes.
        diff = (diff/1000)/60;
        Log.d("evaluate", "diff "+diff+"  "+newConnection+" "+packageName);

        ActivityDBHelper activityDBHelper = new ActivityDBHelper(context);

        if (newConnection) {

            AppObject appObject = new AppObject(context, packageName, ts, 0);
            SocketObject socketObject = new SocketObject(ip, port, ts,
                   protocol, packageName, service, hostname, tld, country,
                    country_code);

            // The label starts as the upper-cased service plus the port, e.g. HTTPS[443]. The
            // checks below overwrite it, and the last one that matches wins: unencrypted beats
            // local, and local beats irregular.
            String serviceType = service.toUpperCase()+"["+socketObject.getPort()+"]";

            if(socketObject.isIrregular()){
                serviceType = "irregular "+service.toUpperCase()+"["+socketObject.getPort()+"]";
            }
            if(socketObject.isLocalConnection()){
                // The local label drops both the service and the port.
                serviceType = "local ";
            }
            if(socketObject.isUnencrypted()){
                serviceType = "unencrypted "+service.toUpperCase();
            }

            String notificationMessage = (appObject.getAppName()) + " made a new "+serviceType+" connection to "+tld+ " in "+country+" ["+socketObject.getIp()+"]";

            // A Google host with the Google switch on, or a system process with the system switch
            // on, gets neither a record nor a notification.
            if ((tld.equals("1e100.net") && AppConfiguration.getNotificationGoogleSettings(context)) || (appObject.isSystemProcess() && AppConfiguration.getNotificationSystemSettings(context))) {
                // Google or system process, skipped by settings
            } else if (packageName.equals(context.getPackageName())) {
                // SELF
            } else {

                // The rules are checked in order and the first one that holds sets the flag, so a
                // connection is stored once even if several rules apply.
                boolean showNotification = false;
                // Save ALL
                if(AppConfiguration.getNotificationNewSettings(context) ) {
                    showNotification = true;
                }
                // Save unencrypted
                else if (AppConfiguration.getNotificationEncryptionSettings(context) && socketObject.isUnencrypted()) {
                    showNotification = true;
                }
                // Save local
                else if (AppConfiguration.getNotificationLocalSettings(context) && socketObject.isLocalConnection()) {
                    showNotification = true;
                }
                if(showNotification){
                    activityDBHelper.insert(notificationMessage, packageName, ts);
                    // diff is whole minutes since latestTs; e.g. a ts 600000 ms later gives 10,
                    // which is above 5, so the alert shows, while 5 min 59 s truncates to 5 and
                    // does not. The second test holds while latestTs is still 0, because diff then
                    // equals ts in minutes, so the first alert after start always shows.
                    if (diff>5 || diff==(ts/1000)/60) {
                        showNotification(context, notificationMessage);
                        // Updated only when an alert is shown, so stored but unshown matches do
                        // not extend the quiet window.
                        latestTs = ts;
                    }
                }
            }
        }
    }

}
