/*
 * Drives the main screen under Robolectric against a fixed history of three connections from one
 * installed app: one to strato.de in Germany two hours ago, and two to example.com in the United
 * States stamped now. Each test builds the activity through start(). It switches tabs with
 * openTab, which idles the main looper so posted list work finishes, and reads rendered rows as
 * text through row. Expected row strings list a row's texts, each followed by " | ". tearDown
 * stops AppStart's fetching and then tears down the controller that start stored.
 */
package com.zalsalia.appsnitch;

import static com.zalsalia.appsnitch.AppStart.app;
import static com.zalsalia.appsnitch.AppStart.findList;
import static com.zalsalia.appsnitch.AppStart.install;
import static com.zalsalia.appsnitch.AppStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsalia.appsnitch.Utilities.AppConfiguration;
import com.zalsalia.appsnitch.databases.ActivityDBHelper;
import com.zalsalia.appsnitch.databases.HistoryConnectionsDBHelper;
import com.zalsalia.appsnitch.new_views.AppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen's four lists as a user opens them: Apps, Countries, Servers and Activity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    Context context;
    HistoryConnectionsDBHelper history;
    /**
     * One clock reading is shared by setUp and the tests, so "Now" and "2 hours ago" are worked
     * out from the same instant as the stored stamps.
     */
    long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        history = new HistoryConnectionsDBHelper(context);
        install(app("com.example.browser", "Browser", 10001));
        // Stamped two hours before now; both the Apps row and the strato.de server row show this
        // age.
        history.insertNonDuplicate("81.169.145.1", "443", now - 2 * 3600 * 1000, "tcp", "com.example.browser", "https", "h.strato.de", "strato.de", "Germany", "DE");
        // Two connections to different addresses under the one domain example.com. The Servers tab
        // groups them into one row with count 2, and the Countries tab gives the United States 2
        // of the 3 connections.
        history.insertNonDuplicate("93.184.216.34", "443", now, "tcp", "com.example.browser", "https", "a.b.example.com", "example.com", "United States", "US");
        history.insertNonDuplicate("93.184.216.35", "443", now, "tcp", "com.example.browser", "https", "c.example.com", "example.com", "United States", "US");
    }

    /**
     * Set only by start(). tearDown dereferences it, so every test must call start() or tearDown
     * fails.
     */
    ActivityController<MainActivity> main;

    @After
    public void tearDown() throws Exception {
        // Stops AppStart's fetching first, then runs the activity through pause, stop and destroy
        // in lifecycle order.
        AppStart.stopFetching();
        main.pause().stop().destroy();
    }

    MainActivity start() {
        // setup() takes the activity through create, start and resume, so the first tab's list is
        // already filled when a test reads it without idling.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    ListView openTab(MainActivity activity, int tab) {
        activity.findViewById(tab).performClick();
        // The tab click may post work to the main looper; idling runs that work so the new tab's
        // list is in the container before findList reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return findList(activity.findViewById(R.id.container));
    }

    String row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so each call shows the data as
        // it is at that moment rather than a reused view.
        return texts(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void startShowsAppsTabUnreadCountAndSwitchesTabs() {
        // One unread activity entry, which the counter badge reads as "1" once the screen starts.
        new ActivityDBHelper(context).insert("Browser made a new connection", "com.example.browser", now);
        MainActivity activity = start();

        assertEquals("1", ((TextView) activity.findViewById(R.id.counter)).getText().toString());
        assertTrue(activity.findViewById(R.id.tab_apps).isSelected());
        ListView apps = findList(activity.findViewById(R.id.container));
        // Three connections in all. The age shown is two hours, the oldest of the three stamps,
        // not the newest one.
        assertEquals("Browser | 2 hours ago | 3 | ", row(apps, 0));

        ListView servers = openTab(activity, R.id.tab_servers);
        assertTrue(activity.findViewById(R.id.tab_servers).isSelected());
        assertFalse(activity.findViewById(R.id.tab_apps).isSelected());
        // strato.de comes first with its two-hour age, and example.com counts its two addresses as
        // 2.
        assertEquals("strato.de | 2 hours ago | 1 | ", row(servers, 0));
        assertEquals("example.com | Now | 2 | ", row(servers, 1));
    }

    @Test
    public void appsListBadgesAndTapOpensApp() {
        PackageInfo system = app("com.example.system", "Phone service", 10002);
        // Marks the app as a system app, which drives the system badge checked below.
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        install(system);
        install(app("com.example.store", "Store app", 10003));
        // Recorded as installed by the Play Store installer package, so this app gets neither
        // badge.
        context.getPackageManager().setInstallerPackageName("com.example.store", "com.android.vending");
        // With this setting off, the system app still appears as one of the three listed apps.
        AppConfiguration.setDataSystemSettings(context, false);
        history.insertNonDuplicate("8.8.8.8", "443", now - 3 * 60 * 1000, "tcp", "com.example.system", "https", "dns.google", "dns.google", "United States", "US");
        history.insertNonDuplicate("8.8.4.4", "443", now - 4 * 60 * 1000, "tcp", "com.example.store", "https", "dns.google", "dns.google", "United States", "US");

        ListView apps = findList(start().findViewById(R.id.container));
        // Three apps, in the order of the ages their rows show: Phone service at 3 minutes, Store
        // app at 4 minutes, then Browser at 2 hours.
        assertEquals(3, apps.getAdapter().getCount());
        View phoneService = apps.getAdapter().getView(0, null, apps);
        View store = apps.getAdapter().getView(1, null, apps);
        View browser = apps.getAdapter().getView(2, null, apps);
        assertEquals("Phone service | 3 minutes ago | 1 | ", texts(phoneService));
        // Not from a store: only the store badge; system app: only the system badge; store app: none.
        assertEquals(View.GONE, browser.findViewById(R.id.system).getVisibility());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.google).getVisibility());
        assertEquals(View.VISIBLE, phoneService.findViewById(R.id.system).getVisibility());
        assertEquals(View.GONE, phoneService.findViewById(R.id.google).getVisibility());
        assertEquals(View.GONE, store.findViewById(R.id.system).getVisibility());
        assertEquals(View.GONE, store.findViewById(R.id.google).getVisibility());

        browser.findViewById(R.id.lst_item).performClick();
        // The started activity from the row click is read from the application's shadow.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.example.browser", next.getStringExtra("package"));
    }

    @Test
    public void countriesListShowsSharesAndOpensCountryDetail() {
        MainActivity activity = start();
        ListView countries = openTab(activity, R.id.tab_countries);
        // Countries rank by connection count. The shares are 2 of 3 and 1 of 3, shown as 66% and
        // 33%, so the percentage is cut down rather than rounded up to 67%.
        assertEquals("1 | United States | 2 | 66% | ", row(countries, 0));
        assertEquals("2 | Germany | 1 | 33% | ", row(countries, 1));

        // Position 1 is the second row, Germany. A null view and id 0 are enough for the item
        // click here.
        countries.performItemClick(null, 1, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Germany", intent.getStringExtra("country"));
        // The detail screen is built from the very intent the list started, so it receives the
        // same "country" extra.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals("Germany", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        ListView connections = (ListView) detail.findViewById(R.id.list);
        assertEquals(1, connections.getAdapter().getCount());
        View row = connections.getAdapter().getView(0, null, connections);
        assertEquals("81.169.145.1", ((TextView) row.findViewById(R.id.ip_adress)).getText().toString());
        // The extra details start hidden; a click on the row root reveals them, including the host
        // name.
        assertEquals(View.GONE, row.findViewById(R.id.extraView).getVisibility());
        row.findViewById(R.id.root).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.extraView).getVisibility());
        assertEquals("h.strato.de", ((TextView) row.findViewById(R.id.hostName)).getText().toString());
    }

    @Test
    public void serversListOpensServerDetail() {
        MainActivity activity = start();
        ListView servers = openTab(activity, R.id.tab_servers);
        // Position 1 is example.com. Its "tld" extra opens a detail screen that lists both of its
        // connections.
        servers.performItemClick(null, 1, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("example.com", intent.getStringExtra("tld"));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals("example.com", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals(2, ((ListView) detail.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void activityListHighlightsUnseenMarksAndCleans() {
        ActivityDBHelper activityDB = new ActivityDBHelper(context);
        // Stamped now, so the row shows "Now"; the entry is still unread when the screen opens.
        activityDB.insert("Browser made a new unencrypted HTTP connection", "com.example.browser", now);
        MainActivity activity = start();
        ListView list = openTab(activity, R.id.tab_activity);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Browser | Browser made a new unencrypted HTTP connection | Now | ", texts(row));
        // An unread entry's card gets the lighter card color.
        int lighter = context.getResources().getColor(R.color.DarkCardLighter);
        assertEquals(lighter, ((ColorDrawable) row.findViewById(R.id.holder).getBackground()).getColor());

        row.findViewById(R.id.holder).performClick();
        assertEquals("com.example.browser", shadowOf(activity).getNextStartedActivity().getStringExtra("package"));

        // Marking all as read resets the counter to 0. Once the row is rebuilt, its background
        // color is 0 as well.
        activity.findViewById(R.id.mark).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", ((TextView) activity.findViewById(R.id.counter)).getText().toString());
        row = list.getAdapter().getView(0, null, list);
        assertEquals(0, ((ColorDrawable) row.findViewById(R.id.holder).getBackground()).getColor());

        // Cleaning confirms with a "Cleaned" toast and empties both the activity table and the
        // ListView read earlier.
        activity.findViewById(R.id.clean).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cleaned", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, activityDB.getActivities().size());
    }
}
