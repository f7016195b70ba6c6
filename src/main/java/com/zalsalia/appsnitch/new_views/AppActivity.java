/*
 * Shows one app's recorded network history behind four tabs: status, countries, servers and
 * connections. onCreate sets up the close, info and tab buttons. It then loads the app's stored
 * connections by the package name from the launching intent and takes the app details from the
 * first connection. onResume reloads those connections and calls setTab, so the first fragment
 * appears on resume rather than in onCreate. setTab restyles the four tab labels and swaps in a
 * new fragment through replaceFragment; recreated fragments read appObject and sockets from this
 * activity, so those fields must be set before any fragment view is built.
 */
package com.zalsalia.appsnitch.new_views;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsalia.appsnitch.FAQActivity;
import com.zalsalia.appsnitch.R;
import com.zalsalia.appsnitch.databases.HistoryConnectionsDBHelper;
import com.zalsalia.appsnitch.model.AppObject;
import com.zalsalia.appsnitch.model.SocketObject;

import java.util.List;

public class AppActivity extends AppCompatActivity {

    /**
     * Index of the shown tab, 0 to 3 in the order status, countries, servers, connections;
     * onResume shows this tab again whenever the activity comes back to the foreground.
     */
    int currentTab = 0;

    TextView tab_status, tab_countries, tab_servers, tab_connections;
    String packageName;
    HistoryConnectionsDBHelper historyConnectionsDBHelper;
    List<SocketObject> sockets;
    AppObject appObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);

        ImageView close_icon = (ImageView) findViewById(R.id.close_icon);
        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView info_icon = (ImageView) findViewById(R.id.info_icon);
        info_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), FAQActivity.class));
            }
        });

        ImageView app_icon = (ImageView) findViewById(R.id.app_icon);
        TextView app_name = (TextView) findViewById(R.id.app_name);
        TextView app_package = (TextView) findViewById(R.id.app_package);

        tab_status = (TextView) findViewById(R.id.tab_status);
        // Each label gets a listener bound to its fixed index, and these indexes must match the
        // cases in setTab.
        tab_status.setOnClickListener(getOnClickListener(0));
        tab_countries = (TextView) findViewById(R.id.tab_countries);
        tab_countries.setOnClickListener(getOnClickListener(1));
        tab_servers = (TextView) findViewById(R.id.tab_servers);
        tab_servers.setOnClickListener(getOnClickListener(2));
        tab_connections = (TextView) findViewById(R.id.tab_connections);
        tab_connections.setOnClickListener(getOnClickListener(3));


        // The package name comes from the "package" extra, as NotificationViewHolder sets it. The
        // lookup needs at least one stored connection for that package, since the header data is
        // taken from element 0.
        packageName = getIntent().getStringExtra("package");
        historyConnectionsDBHelper = new HistoryConnectionsDBHelper(getApplicationContext());
        sockets = historyConnectionsDBHelper.getByPackageName(packageName);
        appObject = sockets.get(0).getAppObject(getApplicationContext());

        app_icon.setImageDrawable(appObject.getIcon());
        app_name.setText(appObject.getAppName());
        app_package.setText(appObject.getPackageName());


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up connections recorded while the activity was in the background,
        // before the current tab is rebuilt with them.
        sockets = historyConnectionsDBHelper.getByPackageName(packageName);
        appObject = sockets.get(0).getAppObject(getApplicationContext());
        setTab(currentTab);
    }

    /**
     * The tab index is captured as a final value, so each listener shows its own tab.
     */
    View.OnClickListener getOnClickListener(final int tab) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTab(tab);
            }
        };
    }

    public void setTab(int position) {
        // All four labels are reset first so that only the chosen one ends up styled as selected;
        // an index outside 0 to 3 resets them all and leaves the current fragment in place.
        currentTab = position;
        initTextView(tab_status);
        initTextView(tab_countries);
        initTextView(tab_servers);
        initTextView(tab_connections);
        switch (position) {
            case 0:
                selectTextView(tab_status);
                // A new fragment is built on every call, so switching tabs or resuming rebuilds
                // the view from the current appObject or sockets.
                StatusFragment statusFragment = new StatusFragment();
                statusFragment.setAppObject(appObject);
                replaceFragment(statusFragment);

                break;
            case 1:
                selectTextView(tab_countries);
                CountriesFragment countriesFragment = new CountriesFragment();
                countriesFragment.setAppObject(appObject);
                replaceFragment(countriesFragment);
                break;
            case 2:
                selectTextView(tab_servers);
                ServerFragment serverFragment = new ServerFragment();
                serverFragment.setAppObject(appObject);
                replaceFragment(serverFragment);
                break;
            case 3:
                selectTextView(tab_connections);
                SocketFragment socketFragment = new SocketFragment();
                socketFragment.setSockets(sockets);
                replaceFragment(socketFragment);
                break;

        }
    }

    public void initTextView(TextView textView) {
        textView.setTypeface(null, Typeface.NORMAL);
        textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.Grey500));
        // setBackground exists from Jelly Bean on; older versions use setBackgroundDrawable with
        // the same effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            textView.setBackground(null);
        else
            textView.setBackgroundDrawable(null);
    }

    public void selectTextView(TextView textView) {
        textView.setTypeface(null, Typeface.BOLD);
        textView.setTextColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            textView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.under_line));
        else
            textView.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.under_line));
    }

    /**
     * Clears any back stack entries, then swaps the container's fragment without adding the swap
     * to the back stack, so tab changes leave no entries for Back to step through.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        // Popping from the first entry with POP_BACK_STACK_INCLUSIVE removes that entry and every
        // entry above it, which empties the stack.
        if (manager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
            manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.commit();
    }
}
