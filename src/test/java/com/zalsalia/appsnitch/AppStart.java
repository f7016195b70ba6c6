package com.zalsalia.appsnitch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsalia.appsnitch.Utilities.UpdateTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs AppSnitch in Robolectric, its host here, as a phone would. It plays the phone's
 * part (the installed app that owns this machine's sockets), starts MainActivity, waits for its
 * first fetch and prints what each tab shows. Run alone: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** The stand-in app: the user running this command owns every socket it records. */
    static final String STAND_IN_PACKAGE = "com.example.localuser";
    static final String STAND_IN_LABEL = "Local user";

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The running user's uid, so this machine's sockets listed by netstat map to an installed
        // app.
        install(app(STAND_IN_PACKAGE, STAND_IN_LABEL, myUid()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tabs are read only after the first fetch has stored its rows.
        awaitFirstFetch();

        int[] tabs = {R.id.tab_apps, R.id.tab_countries, R.id.tab_servers, R.id.tab_activity};
        for (int tab : tabs) {
            TextView tabView = (TextView) activity.findViewById(tab);
            tabView.performClick();
            // The fragment change is posted, so the looper is idled before the list is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = findList(activity.findViewById(R.id.container));
            System.out.println("== " + tabView.getText() + " (" + list.getAdapter().getCount() + " rows)");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // A null convertView makes getView build a fresh row each time.
                System.out.println("  " + texts(list.getAdapter().getView(i, null, list)));
            }
        }
        NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("== Notifications posted");
        for (Notification notification : shadowOf(notificationManager).getAllNotifications()) {
            System.out.println("  " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        System.out.println("== Unread counter: " + ((TextView) activity.findViewById(R.id.counter)).getText());
        // Stops the later runs so the test can end.
        UpdateTask.stopTask();
    }

    /** Lets the fetch that MainActivity started end within this run, then stops the next ones. */
    static void stopFetching() throws Exception {
        awaitFirstFetch();
        UpdateTask.stopTask();
    }

    /** The uid of the user running this, who owns this machine's sockets that netstat lists. */
    static int myUid() throws Exception {
        // Reads the owner of /proc/self, which works only on a Linux host whose file system
        // supports the unix attribute view.
        return (Integer) Files.getAttribute(Paths.get("/proc/self"), "unix:uid");
    }

    /** An installed app of the phone, for Robolectric's package manager. */
    static PackageInfo app(String packageName, String label, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The label the package manager returns, with no resource behind it.
        info.applicationInfo.nonLocalizedLabel = label;
        // This uid is what ties netstat rows to this package.
        info.applicationInfo.uid = uid;
        return info;
    }

    static void install(PackageInfo info) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Waits until UpdateTask's first fetch (started by MainActivity) and the host-name lookups that
     * it handed on are over, and their results are stored.
     */
    static void awaitFirstFetch() throws Exception {
        // The fetch runs on UpdateTask's own thread; once a run is over the next one is due.
        Field taskHandler = UpdateTask.class.getDeclaredField("taskHandler");
        taskHandler.setAccessible(true);
        // A static field, hence get(null). It is null unless startTask has already run, and then
        // the loop below throws.
        ScheduledFuture<?> task = (ScheduledFuture<?>) taskHandler.get(null);
        // The delay turns positive only after a run ends and the next time is set. Until then the
        // run is still due or underway.
        while (task.getDelay(TimeUnit.MILLISECONDS) <= 0) {
            Thread.sleep(50);
        }
        awaitLookups();
    }

    /**
     * Host-name lookups run one after another on AsyncTask's executor, then store their connection
     * on the main thread.
     */
    static void awaitLookups() throws InterruptedException {
        // A marker queued behind the lookups. The serial executor runs it only after every earlier
        // task ends; lookups queued later are not awaited.
        final CountDownLatch lookupsDone = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                lookupsDone.countDown();
            }
        });
        lookupsDone.await();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListView findList(View view) {
        // Depth-first: the first ListView found wins, and null means there is none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** The texts of a row's shown views, in layout order. */
    static String texts(View view) {
        // A hidden or gone view adds nothing, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // Each text ends with " | ", so a row reads like "2 | Germany | 1 | 33% | ".
            return ((TextView) view).getText() + " | ";
        }
        StringBuilder text = new StringBuilder();
        // Views that are neither text nor a group, such as images, add nothing.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
