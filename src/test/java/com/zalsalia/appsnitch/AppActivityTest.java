/*
 * Robolectric tests of AppActivity for one installed app. setUp registers a debuggable browser
 * that requests three permissions and stores three of its connections: two to United States hosts
 * under one domain and one to a German host. Each test opens the screen with the package as an
 * extra and checks the status texts, the country and server rankings, the connection rows, the
 * help link and the close button. The helpers open the activity, read a TextView's text by id, and
 * click a tab and then drain the main looper so the new fragment is attached before its views are
 * read.
 */
package com.zalsalia.appsnitch;

import static com.zalsalia.appsnitch.AppStart.app;
import static com.zalsalia.appsnitch.AppStart.findList;
import static com.zalsalia.appsnitch.AppStart.install;
import static com.zalsalia.appsnitch.AppStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsalia.appsnitch.Utilities.AppConfiguration;
import com.zalsalia.appsnitch.databases.HistoryConnectionsDBHelper;
import com.zalsalia.appsnitch.new_views.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * One app's screen: header, Status, Countries, Servers and Connections tabs, info and close.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    Context context;
    HistoryConnectionsDBHelper history;
    /**
     * Taken once per test instance, so every inserted timestamp is offset from the same moment and
     * the rows keep a fixed order.
     */
    long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        history = new HistoryConnectionsDBHelper(context);
        PackageInfo browser = app("com.example.browser", "Browser", 10001);
        // Only the debuggable flag is set. The expected status therefore flags debug with a
        // warning and reports the app as not a system app.
        browser.applicationInfo.flags = ApplicationInfo.FLAG_DEBUGGABLE;
        browser.requestedPermissions = new String[]{"android.permission.INTERNET", "android.permission.READ_CONTACTS", "android.permission.CAMERA"};
        // Flags pair with permissions by index: INTERNET and CAMERA are granted and READ_CONTACTS
        // is only requested. The expected status line names CAMERA alone.
        browser.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED, 0, PackageInfo.REQUESTED_PERMISSION_GRANTED};
        install(browser);
        // This is the oldest of the three rows, on port 22. The Connections tab puts it at index
        // 2, marks it Unusual, and it alone makes up "Found 1 unusual ports".
        history.insertNonDuplicate("81.169.145.1", "22", now - 2 * 3600 * 1000, "tcp", "com.example.browser", "ssh", "h.strato.de", "strato.de", "Germany", "DE");
        history.insertNonDuplicate("93.184.216.34", "443", now - 60 * 60 * 1000, "tcp", "com.example.browser", "https", "a.example.com", "example.com", "United States", "US");
        // This is the newest row, on port 80. It is first in the Connections list and is the one
        // counted as unencrypted.
        history.insertNonDuplicate("93.184.216.35", "80", now - 2 * 60 * 1000, "tcp", "com.example.browser", "http", "b.example.com", "example.com", "United States", "US");
    }

    AppActivity open(String packageName) {
        Intent intent = new Intent(context, AppActivity.class).putExtra("package", packageName);
        // setup() takes the activity through create, start and resume, so its views and first tab
        // exist before the test reads them.
        return Robolectric.buildActivity(AppActivity.class, intent).setup().get();
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    String text(AppActivity activity, int id) {
        return text(activity.findViewById(android.R.id.content), id);
    }

    ViewGroup openTab(AppActivity activity, int tab) {
        activity.findViewById(tab).performClick();
        // Idling runs the fragment transaction that the click posted. Without it the container
        // would still hold the previous tab's views.
        shadowOf(Looper.getMainLooper()).idle();
        return (ViewGroup) activity.findViewById(R.id.container);
    }

    @Test
    public void statusOfFlaggedAppWithItsButtons() {
        AppActivity activity = open("com.example.browser");
        assertEquals("Browser", text(activity, R.id.app_name));
        assertEquals("com.example.browser", text(activity, R.id.app_package));
        assertEquals("⚠️ Access to CAMERA", text(activity, R.id.permissionStatus));
        assertEquals("⚠️ Not installed from Google store.", text(activity, R.id.sourceText));
        assertEquals("✅ No.", text(activity, R.id.systemText));
        assertEquals("⚠️ Yes.", text(activity, R.id.debugText));
        assertEquals("⚠️ Found 1 unusual ports.", text(activity, R.id.unusualText));
        assertEquals("⛔️ Found 1 unencrypted connections.", text(activity, R.id.unencryptedText));

        // The permissions button starts the system app-details settings for this package,
        // addressed by a package: URI.
        activity.findViewById(R.id.btn_permissions).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.browser", settings.getDataString());
        activity.findViewById(R.id.btn_store).performClick();
        assertEquals("market://details?id=com.example.browser", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void statusOfPlainSystemApp() {
        PackageInfo system = app("com.example.system", "Phone service", 10002);
        // Only the system flag is set and no permissions are requested. The status should read no
        // sensitive access and hide both the permissions and store buttons.
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        install(system);
        // With this setting on, the history skips system apps' rows. Turning it off lets the row
        // below be stored, so the port and encryption lines have a connection to judge.
        AppConfiguration.setDataSystemSettings(context, false);
        history.insertNonDuplicate("8.8.8.8", "443", now, "tcp", "com.example.system", "https", "dns.google", "dns.google", "United States", "US");

        AppActivity activity = open("com.example.system");
        assertEquals("✅ No access to sensitive data.", text(activity, R.id.permissionStatus));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_permissions).getVisibility());
        assertEquals("ℹ️ Shipped with the phone by factory.", text(activity, R.id.sourceText));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_store).getVisibility());
        assertEquals("ℹ️ Yes.", text(activity, R.id.systemText));
        assertEquals("✅ No.", text(activity, R.id.debugText));
        assertEquals("✅ No unusual ports.", text(activity, R.id.unusualText));
        assertEquals("✅ No unencrypted connections.", text(activity, R.id.unencryptedText));
    }

    @Test
    public void countriesAndServersTabsRankSharesAndOpenDetail() {
        AppActivity activity = open("com.example.browser");
        ViewGroup countries = openTab(activity, R.id.tab_countries);
        ListView table = findList(countries);
        // Shares are whole percentages of the app's three connections. 2 of 3 gives 66 and 1 of 3
        // gives 33, so the value is truncated, not rounded.
        assertEquals("1 | United States | 2 | 66% | ", texts(table.getAdapter().getView(0, null, table)));
        assertEquals("2 | Germany | 1 | 33% | ", texts(table.getAdapter().getView(1, null, table)));
        // The horizontal strip holds one flag per ranked entry. Index 1 is Germany, matching the
        // table's second rank.
        ViewGroup strip = (ViewGroup) countries.findViewById(R.id.hScrollHolder);
        assertEquals(2, strip.getChildCount());
        strip.getChildAt(1).findViewById(R.id.icon_flag).performClick();
        // The detail screen is started through the application context, so the application's
        // shadow holds the intent.
        assertEquals("Germany", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("country"));

        ViewGroup servers = openTab(activity, R.id.tab_servers);
        table = findList(servers);
        assertEquals("1 | example.com | 2 | 66% | ", texts(table.getAdapter().getView(0, null, table)));
        assertEquals("2 | strato.de | 1 | 33% | ", texts(table.getAdapter().getView(1, null, table)));
        strip = (ViewGroup) servers.findViewById(R.id.hScrollHolder);
        // On the Servers tab the same strip opens DetailActivity with a tld extra instead of a
        // country.
        strip.getChildAt(0).findViewById(R.id.icon_flag).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("example.com", detail.getStringExtra("tld"));
    }

    @Test
    public void connectionsTabExpandsCopiesAndOpensApp() {
        AppActivity activity = open("com.example.browser");
        ListView list = findList(openTab(activity, R.id.tab_connections));
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The top part shows the country, the domain, the upper-cased protocol with the address,
        // and the upper-cased service with the port.
        assertEquals("United States | example.com | TCP 93.184.216.35 | HTTP 80 | ", texts(row.findViewById(R.id.lyt_top)));

        // Tapping the top part shows the detail part and turns the arrow up. A second tap hides it
        // again.
        row.findViewById(R.id.lyt_top).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.lyt_detail).getVisibility());
        ImageView indicator = (ImageView) row.findViewById(R.id.indecator);
        assertEquals(R.drawable.ic_keyboard_arrow_up_black_24dp, shadowOf(indicator.getDrawable()).getCreatedFromResId());
        assertEquals("Remote", text(row, R.id.moreDestination));
        assertEquals("unencrypted", text(row, R.id.lockText));
        // The service text lists the service name with its description.
        assertTrue(text(row, R.id.moreService).contains("HTTP World Wide Web HTTP"));
        row.findViewById(R.id.lyt_top).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.lyt_detail).getVisibility());

        // Each copy button puts its value on the clipboard and shows a toast. The second click
        // replaces the first clip.
        row.findViewById(R.id.copyIp).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("93.184.216.35", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("IP address copied to clipboard", ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.copyHost).performClick();
        assertEquals("b.example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Index 2 is the port 22 row, the oldest.
        View unusual = list.getAdapter().getView(2, null, list);
        assertEquals("Unusual", text(unusual, R.id.lockText));
        // Tapping the app name starts an activity with the row's package as the extra.
        row.findViewById(R.id.appName).performClick();
        assertEquals("com.example.browser", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("package"));
    }

    @Test
    public void everyTabIsRebuiltWhenTheSystemRecreatesTheScreen() {
        Intent intent = new Intent(context, AppActivity.class).putExtra("package", "com.example.browser");
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        // After each tab is opened the activity is recreated, so the rebuild is checked whichever
        // tab was showing when it happened.
        for (int tab : new int[]{R.id.tab_status, R.id.tab_countries, R.id.tab_servers, R.id.tab_connections}) {
            openTab(controller.get(), tab);
            // recreate destroys and rebuilds the activity as a configuration change would. Idling
            // lets the restored fragments finish attaching before the status is read.
            controller.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("⚠️ Access to CAMERA", text(controller.get(), R.id.permissionStatus));
        }
    }

    @Test
    public void infoOpensHelpAndCloseLeaves() {
        AppActivity activity = open("com.example.browser");
        // The info icon starts FAQActivity. Building that activity from the same intent checks
        // that the help text is really shown.
        activity.findViewById(R.id.info_icon).performClick();
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FAQActivity.class.getName(), help.getComponent().getClassName());
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class, help).setup().get();
        assertTrue(texts(faq.findViewById(android.R.id.content)).contains("What is an unencrypted connection?"));

        activity.findViewById(R.id.close_icon).performClick();
        // The close icon only finishes the screen.
        assertTrue(activity.isFinishing());
    }
}
