/*
 * Main screen that puts the list fragment of the tapped tab into the container and shows the
 * unread activity count next to the tabs. onCreate links each tab's click to setTab by its index,
 * opens the first tab, fills the counter and starts UpdateTask with the application context, so
 * the fetch is not tied to this activity. onResume reads the count again from ActivityDBHelper
 * each time the screen comes back.
 */
package com.zalsalia.appsnitch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zalsalia.appsnitch.Utilities.UpdateTask;
import com.zalsalia.appsnitch.databases.ActivityDBHelper;
import com.zalsalia.appsnitch.new_views.NotificationActivityFragment;

/**
 * Launcher: the Apps, Countries, Servers and Activity lists as tabs, with the unread activity
 * count beside the last one. Starts the periodic fetch.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Order matters here. A view's index in this array is the position that setTab switches on: 0
     * is apps and 3 is activity.
     */
    TextView[] tabs;
    TextView counter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        counter = (TextView) findViewById(R.id.counter);
        tabs = new TextView[]{
                (TextView) findViewById(R.id.tab_apps),
                (TextView) findViewById(R.id.tab_countries),
                (TextView) findViewById(R.id.tab_servers),
                (TextView) findViewById(R.id.tab_activity)};
        for (int i = 0; i < tabs.length; i++) {
            // The index is copied into a final local so each anonymous listener keeps its own
            // value.
            final int tab = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTab(tab);
                }
            });
        }
        setTab(0);
        updateCounter();
        UpdateTask.startTask(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateCounter();
    }

    /**
     * Shows a new fragment of the tab, so its list is read anew from the history.
     */
    public void setTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = SocketsFragment.newAppInstance();
                break;
            case 1:
                fragment = SocketsFragment.newCountryInstance();
                break;
            case 2:
                fragment = SocketsFragment.newServerInstance();
                break;
            // Any position other than 0 to 2, including 3 and values out of range, ends on the
            // activity fragment.
            default:
                fragment = new NotificationActivityFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public void updateCounter() {
        // The count is turned into text by concatenation, because setText with a plain int would
        // be read as a resource id.
        counter.setText("" + new ActivityDBHelper(this).getUnreadCount());
    }
}
