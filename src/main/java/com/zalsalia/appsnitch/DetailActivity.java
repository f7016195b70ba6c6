/*
 * Shows the stored connections for either one country or one server domain picked on another
 * screen. onCreate builds a SocketAdapter and fills it once from HistoryConnectionsDBHelper, so
 * the list is not refreshed while the screen stays open.
 */
package com.zalsalia.appsnitch;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsalia.appsnitch.Adapters.SocketAdapter;
import com.zalsalia.appsnitch.databases.HistoryConnectionsDBHelper;

/**
 * The recorded connections of one country (extra "country") or one server (extra "tld").
 */
public class DetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        TextView title = (TextView) findViewById(R.id.title);
        ListView listView = (ListView) findViewById(R.id.list);
        SocketAdapter socketAdapter = new SocketAdapter(this);
        listView.setAdapter(socketAdapter);

        HistoryConnectionsDBHelper historyConnectionsDBHelper = new HistoryConnectionsDBHelper(getApplicationContext());
        String country = getIntent().getStringExtra("country");
        String tld = getIntent().getStringExtra("tld");
        // The country extra wins when both extras are present. With neither, tld is null and is
        // passed on as it is.
        if (country != null) {
            title.setText(country);
            socketAdapter.addAll(historyConnectionsDBHelper.getByCountry(country));
        } else {
            title.setText(tld);
            socketAdapter.addAll(historyConnectionsDBHelper.getByTLD(tld));
        }
    }
}
