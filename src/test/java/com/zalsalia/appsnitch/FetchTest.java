/*
 * Robolectric tests that run the app's connection fetcher against this machine's real netstat and
 * check what lands in the history. setUp opens a loopback TCP connection, so there is an
 * established socket owned by the test's user, and tearDown closes all three sockets. Tests
 * install an app with this process's uid, so the fetcher can tie that socket to a package. Other
 * tests cover the fetch from the main screen, the missing-network and no-owner cases, the bundled
 * binary for older SDKs, the alarm set by a connectivity change, the insert rules, and the netstat
 * column parsing.
 */
package com.zalsalia.appsnitch;

import static com.zalsalia.appsnitch.AppStart.app;
import static com.zalsalia.appsnitch.AppStart.awaitLookups;
import static com.zalsalia.appsnitch.AppStart.findList;
import static com.zalsalia.appsnitch.AppStart.install;
import static com.zalsalia.appsnitch.AppStart.myUid;
import static com.zalsalia.appsnitch.AppStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.widget.ListView;

import com.zalsalia.appsnitch.Utilities.AlarmManagerUtility;
import com.zalsalia.appsnitch.Utilities.AppConfiguration;
import com.zalsalia.appsnitch.Utilities.UpdateTask;
import com.zalsalia.appsnitch.databases.HistoryConnectionsDBHelper;
import com.zalsalia.appsnitch.model.SocketObject;
import com.zalsalia.appsnitch.shell.ConnectionFetcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

/**
 * Recording this machine's real sockets (netstat through /system/bin/sh) for the app that owns
 * them: by UpdateTask from the main screen, and by the alarm that a connectivity change sets.
 */
@RunWith(RobolectricTestRunner.class)
public class FetchTest {

    /**
     * The package given to the app installed with this process's uid. Its connections are filed
     * under this name.
     */
    static final String LOCAL_USER = "com.example.localuser";

    Context context;
    HistoryConnectionsDBHelper history;
    ServerSocket server;
    Socket client;
    Socket accepted;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        history = new HistoryConnectionsDBHelper(context);
        // Port 0 lets the system choose a free port, and a backlog of 1 is enough for the single
        // client. Binding to loopback keeps the connection on this machine.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        client = new Socket("127.0.0.1", server.getLocalPort());
        // accept completes the connection, so both ends exist before any fetch runs.
        accepted = server.accept();
    }

    @After
    public void tearDown() throws Exception {
        client.close();
        accepted.close();
        server.close();
    }

    /** The recorded rows of the client side of this test's connection. */
    int rowsToServer() {
        int rows = 0;
        for (SocketObject socket : history.getByPackageName(LOCAL_USER)) {
            // Only the client side has the server port as its remote port. The accepted side's
            // remote port is the client's own port, so it is not counted.
            if (socket.getPort().equals("" + server.getLocalPort())) {
                assertEquals("127.0.0.1", socket.getIp());
                assertEquals("tcp", socket.getProtocol());
                // Loopback addresses are filed under the country Local.
                assertEquals("Local", socket.getCountry());
                rows++;
            }
        }
        return rows;
    }

    @Test
    public void mainScreenFetchRecordsConnectionsOfTheirApp() throws Exception {
        install(app(LOCAL_USER, "Local user", myUid()));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the fetch that MainActivity started, then stops the periodic task so no later
        // run changes the rows during the assertions.
        AppStart.stopFetching();
        assertEquals(1, rowsToServer());

        main.get().findViewById(R.id.tab_apps).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView apps = findList(main.get().findViewById(R.id.container));
        // The Apps tab's first row starts with the installed app's label.
        assertTrue(texts(apps.getAdapter().getView(0, null, apps)).startsWith("Local user | "));

        // Fetching again refreshes the row instead of adding one.
        new ConnectionFetcher(context).fetchAndFill();
        awaitLookups();
        assertEquals(1, rowsToServer());
        // Takes the activity through its end so it does not carry into the next test.
        main.pause().stop().destroy();
    }

    @Test
    public void noAppForTheUidOrNoNetworkRecordsNothing() throws Exception {
        // No installed app owns this machine's sockets.
        new ConnectionFetcher(context).fetchAndFill();
        awaitLookups();
        assertEquals(0, history.getApps().size());

        install(app(LOCAL_USER, "Local user", myUid()));
        // No active network is set, so the network check fails and the task's run records none of
        // this test's connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UpdateTask.startTask(context);
        AppStart.stopFetching();
        assertEquals(0, rowsToServer());
    }

    @Test
    public void bundledNetstatBelowAndroid7SkipsAShortRowAndRecordsTheNext() throws Exception {
        install(app("com.example.browser", "Browser", 10001));
        // The bundled binary's output: a header, a blank line, then a row naming its package.
        File binary = new File(context.getApplicationInfo().dataDir, "binaries/netstat4");
        binary.getParentFile().mkdirs();
        Files.write(binary.toPath(), ("#!/bin/sh\nprintf 'Proto Recv-Q Send-Q Local Foreign State Package\\n\\n"
                + "tcp 0 0 127.0.0.1:40000 127.0.0.1:8080 ESTABLISHED com.example.browser\\n'\n").getBytes());
        int sdk = Build.VERSION.SDK_INT;
        // SDK 23 makes the fetcher take the bundled-binary path. The real value is restored in
        // finally so later tests are not affected, even if the fetch throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            new ConnectionFetcher(context).fetchAndFill();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        awaitLookups();
        // Exactly one row is stored: the blank line is skipped without ending the parse, and the
        // next line is recorded.
        assertEquals(1, history.getByPackageName("com.example.browser").size());
    }

    @Test
    public void connectivityChangeSetsAlarmWhoseFetchRecordsAndSetsTheNext() throws Exception {
        install(app(LOCAL_USER, "Local user", myUid()));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers both broadcasts to their receiver before the alarms are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // The second change replaces the first one's alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The alarm is set to wake the device 15 × 60 × 1000 ms = 15 minutes ahead, with a
        // 10-second tolerance for the time the test takes.
        assertEquals(System.currentTimeMillis() + 15 * 60 * 1000, alarm.getTriggerAtMs(), 10000);

        // Firing the alarm runs its fetch. Idling and awaitLookups let the host-name lookups
        // finish and store their rows.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        awaitLookups();
        assertEquals(1, rowsToServer());
        // There is still one alarm after firing, because the fetch set the next one.
        assertEquals(1, alarms.getScheduledAlarms().size());

        AlarmManagerUtility.cancelAlarm(context);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void recordingRefreshesRepeatsAndSkipsGoogleAndSystemAppsBySettings() {
        PackageInfo system = app("com.example.system", "Phone service", 10002);
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        install(system);
        long now = System.currentTimeMillis();
        history.insertNonDuplicate("93.184.216.34", "443", now - 60000, "tcp", "com.example.app", "https", "example.com", "example.com", "United States", "US");
        // Same address, port, protocol and package as the row above, so the first row's timestamp
        // is moved to now instead of a row being added.
        history.insertNonDuplicate("93.184.216.34", "443", now, "tcp", "com.example.app", "https", "example.com", "example.com", "United States", "US");
        // Only the protocol differs here, so this is a new row. That makes two rows, both stamped
        // now.
        history.insertNonDuplicate("93.184.216.34", "443", now, "udp", "com.example.app", "https", "example.com", "example.com", "United States", "US");
        List<SocketObject> rows = history.getByPackageName("com.example.app");
        assertEquals(2, rows.size());
        assertEquals(now, rows.get(0).getTimestamp());
        assertEquals(now, rows.get(1).getTimestamp());

        history.insertNonDuplicate("142.250.0.1", "443", now, "tcp", "com.example.google", "https", "x.1e100.net", "1e100.net", "United States", "US");
        history.insertNonDuplicate("1.2.3.4", "443", now, "tcp", "com.example.system", "https", "a.example.org", "example.org", "Australia", "AU");
        // With the default settings, neither the Google-host row nor the system app's row is
        // stored. Only com.example.app is counted.
        assertEquals(1, history.getApps().size());
        AppConfiguration.setDataGoogleSettings(context, false);
        AppConfiguration.setDataSystemSettings(context, false);
        history.insertNonDuplicate("142.250.0.1", "443", now, "tcp", "com.example.google", "https", "x.1e100.net", "1e100.net", "United States", "US");
        history.insertNonDuplicate("1.2.3.4", "443", now, "tcp", "com.example.system", "https", "a.example.org", "example.org", "Australia", "AU");
        // With both settings off, the same two inserts are stored, which gives three apps.
        assertEquals(3, history.getApps().size());
    }

    @Test
    public void netstatColumnsAreCleaned() {
        ConnectionFetcher fetcher = new ConnectionFetcher(context);
        assertEquals("127.0.0.1", fetcher.findIp("::ffff:127.0.0.1:8080"));
        // The IPv4-mapped prefix is stripped down to the plain address. An address with no host,
        // as in a listening wildcard, gives null.
        assertNull(fetcher.findIp(":::*"));
        assertEquals("8080", fetcher.findPort("::ffff:127.0.0.1:8080"));
        assertEquals("tcp", fetcher.cleanProtocol("tcp6"));
        // The package column loses its uid suffix and the shared-uid prefix. The shared Google uid
        // maps to its services package, and a comma-separated list keeps its first name.
        assertEquals("system", fetcher.cleanPackage("android.uid.system:1000"));
        assertEquals("com.google.android.gms", fetcher.cleanPackage("com.google.uid.shared:10012"));
        assertEquals("com.example.a", fetcher.cleanPackage("com.example.a,com.example.b"));
    }
}
