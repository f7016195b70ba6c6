/*
 * Feeds new connections into NotificationManagerUtility, either through HistoryConnectionsDBHelper
 * inserts or by calling its evaluate method directly. It then checks which connections become
 * activity messages and which become posted notifications. Messages are read back from
 * ActivityDBHelper and notifications from the NotificationManager shadow. AppConfiguration
 * switches for local, new, Google and encryption reports decide what is reported, and a shared
 * last-notification time limits how often a notification is posted.
 */
package com.zalsalia.appsnitch;

import static com.zalsalia.appsnitch.AppStart.app;
import static com.zalsalia.appsnitch.AppStart.install;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalsalia.appsnitch.Utilities.AppConfiguration;
import com.zalsalia.appsnitch.Utilities.NotificationManagerUtility;
import com.zalsalia.appsnitch.databases.ActivityDBHelper;
import com.zalsalia.appsnitch.databases.HistoryConnectionsDBHelper;
import com.zalsalia.appsnitch.model.NotificationActivityObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity messages and notifications about new connections, by the notification settings.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    Context context;
    long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        install(app("com.example.browser", "Browser", 10001));
        // The time of the last notification lives on in the process; each test starts anew.
        NotificationManagerUtility.latestTs = 0;
    }

    List<String> messages() {
        List<String> messages = new ArrayList<>();
        // getActivities returns the newest first, as the settings test's get(0) shows after each
        // new report.
        for (NotificationActivityObject activity : new ActivityDBHelper(context).getActivities()) {
            messages.add(activity.getMessage());
        }
        return messages;
    }

    Notification lastNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        // Null when nothing was posted; otherwise the most recently posted notification.
        return notifications.isEmpty() ? null : notifications.get(notifications.size() - 1);
    }

    void evaluate(String ip, String port, long ts, String packageName, String service, String tld, String country) {
        // tld fills both the domain argument and the top-level one, the country code is a fixed
        // "XX", and the last argument is true. The settings test calls evaluate directly with
        // false to show that such a connection is then not reported.
        NotificationManagerUtility.evaluate(context, ip, port, ts, "tcp", packageName, service, tld, tld, country, "XX", true);
    }

    @Test
    public void newUnencryptedConnectionIsStoredAndNotifiedOpeningMainScreen() {
        HistoryConnectionsDBHelper history = new HistoryConnectionsDBHelper(context);
        history.insertNonDuplicate("93.184.216.34", "80", now, "tcp", "com.example.browser", "http", "example.com", "example.com", "United States", "US");
        // The same address and port a second later counts as a duplicate, so the two inserts give
        // only one message and one notification.
        history.insertNonDuplicate("93.184.216.34", "80", now + 1000, "tcp", "com.example.browser", "http", "example.com", "example.com", "United States", "US");

        String message = "Browser made a new unencrypted HTTP connection to example.com in United States [93.184.216.34]";
        assertEquals(1, messages().size());
        assertEquals(message, messages().get(0));
        assertEquals(1, new ActivityDBHelper(context).getUnreadCount());
        Notification notification = lastNotification();
        assertEquals("AppSnitch", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(message, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's pending intent opens MainActivity as its last saved intent.
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), opened[opened.length - 1].getComponent().getClassName());
    }

    @Test
    public void settingsDecideWhichNewConnectionsAreReported() {
        // By default: local, usual and Google connections and the app's own are not reported.
        evaluate("192.168.1.20", "8080", now, "com.example.browser", "http-alt", "Local", "Local");
        evaluate("93.184.216.34", "443", now + 1, "com.example.browser", "https", "example.com", "United States");
        evaluate("142.250.0.1", "80", now + 2, "com.example.browser", "http", "1e100.net", "United States");
        evaluate("93.184.216.34", "80", now + 3, context.getPackageName(), "http", "example.com", "United States");
        // An unencrypted HTTP connection to example.com is reported later in this file with true
        // as the last argument, but here, with false, it is not.
        NotificationManagerUtility.evaluate(context, "93.184.216.34", "80", now + 4, "tcp", "com.example.browser", "http", "example.com", "example.com", "United States", "US", false);
        assertEquals(0, messages().size());

        AppConfiguration.setNotificationLocalSettings(context, true);
        evaluate("192.168.1.20", "8080", now + 5, "com.example.browser", "http-alt", "Local", "Local");
        // With local reports on, the local connection is stored. The expected text keeps two
        // spaces between "local" and "connection" and must match the message exactly.
        assertEquals("Browser made a new local  connection to Local in Local [192.168.1.20]", messages().get(0));

        AppConfiguration.setNotificationNewSettings(context, true);
        AppConfiguration.setNotificationGoogleSettings(context, false);
        // With new reports on and Google not excluded, port 22 to 1e100.net is reported as
        // irregular SSH with the port in brackets; get(0) is this newest message.
        evaluate("142.250.0.1", "22", now + 6, "com.example.browser", "ssh", "1e100.net", "United States");
        assertEquals("Browser made a new irregular SSH[22] connection to 1e100.net in United States [142.250.0.1]", messages().get(0));

        AppConfiguration.setNotificationEncryptionSettings(context, false);
        AppConfiguration.setNotificationNewSettings(context, false);
        // With encryption and new reports both off, an unencrypted HTTP connection adds no
        // message, so the count stays at 2.
        evaluate("93.184.216.34", "80", now + 7, "com.example.browser", "http", "example.com", "United States");
        assertEquals(2, messages().size());
    }

    @Test
    public void messagesWithinFiveMinutesAreStoredButNotifiedOnce() {
        evaluate("93.184.216.34", "80", now, "com.example.browser", "http", "example.com", "United States");
        // Same time stamp as the first and then one second later: both fall within five minutes of
        // the first notification, so they are stored but post no new notification.
        evaluate("93.184.216.35", "80", now, "com.example.browser", "http", "example.com", "United States");
        evaluate("93.184.216.36", "80", now + 1000, "com.example.browser", "http", "example.com", "United States");
        assertEquals(3, messages().size());
        assertEquals("Browser made a new unencrypted HTTP connection to example.com in United States [93.184.216.34]",
                lastNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Six minutes after the first is past the five-minute window, so this connection is
        // notified again.
        evaluate("93.184.216.37", "80", now + 6 * 60 * 1000, "com.example.browser", "http", "example.com", "United States");
        assertEquals("Browser made a new unencrypted HTTP connection to example.com in United States [93.184.216.37]",
                lastNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
