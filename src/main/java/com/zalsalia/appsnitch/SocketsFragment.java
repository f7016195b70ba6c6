/*
 * Shows one of three history lists (apps, countries or servers) in a ListView. The data is read
 * from HistoryConnectionsDBHelper, and the list is chosen by a flag that a static factory sets.
 * Each list variant registers a listener with UpdateTask that reloads its adapter from the
 * database on the UI thread, and onDestroy sets that listener back to null. Tapping a country or
 * server row opens DetailActivity with the country name or tld as an extra.
 */
package com.zalsalia.appsnitch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalsalia.appsnitch.Adapters.AppAdapter;
import com.zalsalia.appsnitch.Adapters.CountryAdapter;
import com.zalsalia.appsnitch.Adapters.ServerAdapter;
import com.zalsalia.appsnitch.Utilities.UpdateTask;
import com.zalsalia.appsnitch.databases.HistoryConnectionsDBHelper;
import com.zalsalia.appsnitch.model.AppObject;
import com.zalsalia.appsnitch.model.CountryObject;
import com.zalsalia.appsnitch.model.ServerObject;

import java.util.ArrayList;

public class SocketsFragment extends Fragment {

    /**
     * These flags are set only by the factory methods below. onCreateView checks the app, country
     * and server flags in that order and builds only the first match.
     */
    private boolean isAppInstance = false;
    private boolean isCountryInstance = false;
    private boolean isServerInstance = false;
    private boolean isAlarmInstance = false;

    public static Fragment newAppInstance() {
        SocketsFragment instance = new SocketsFragment();
        instance.isAppInstance = true;
        return instance;
    }

    public static Fragment newCountryInstance() {
        SocketsFragment instance = new SocketsFragment();
        instance.isCountryInstance = true;
        return instance;
    }

    public static Fragment newServerInstance() {
        SocketsFragment instance = new SocketsFragment();
        instance.isServerInstance = true;
        return instance;
    }

    public static Fragment newAlarmInstance() {
        SocketsFragment instance = new SocketsFragment();
        instance.isAlarmInstance = true;
        return instance;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sockets, container, false);
        ListView listView = (ListView) root.findViewById(R.id.listView);
        // One helper is created per view, and the update closures below capture it so every reload
        // queries through it.
        final HistoryConnectionsDBHelper historyConnectionsDBHelper = new HistoryConnectionsDBHelper(getContext());
        if (isAppInstance) {
            final AppAdapter appAdapter = new AppAdapter(getContext());
            listView.setAdapter(appAdapter);
            // The first fill happens synchronously while the view is being created, before any
            // update arrives.
            appAdapter.addAll(historyConnectionsDBHelper.getApps());
            // The listener is registered through a static UpdateTask method, so it is not scoped
            // to this fragment instance. onDestroy passes null to the same method.
            UpdateTask.setDatabaseUpdateListener(new UpdateTask.DatabaseUpdateListener() {
                @Override
                public void onUpdate() {
                    // The reload is posted to the UI thread because ArrayAdapter and ListView may
                    // only be changed there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            appAdapter.clear();
                            // The adapter is cleared and refilled from a fresh ArrayList copy of
                            // the query result, and notifyDataSetChanged then redraws the list.
                            appAdapter.addAll(new ArrayList<AppObject>(historyConnectionsDBHelper.getApps()));
                            appAdapter.notifyDataSetChanged();
                            ((MainActivity)getActivity()).updateCounter();
                        }
                    });
                }
            });
        } else if (isCountryInstance) {
            final CountryAdapter countryAdapter = new CountryAdapter(getContext());
            listView.setAdapter(countryAdapter);
            // The tapped row's country name is sent to DetailActivity under the "country" extra.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getContext(), DetailActivity.class);
                    intent.putExtra("country", ((CountryObject) countryAdapter.getItem(position)).getCountryName());
                    getActivity().startActivity(intent);
                }
            });
            countryAdapter.addAll(historyConnectionsDBHelper.getCountries());
            UpdateTask.setDatabaseUpdateListener(new UpdateTask.DatabaseUpdateListener() {
                @Override
                public void onUpdate() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            countryAdapter.clear();
                            countryAdapter.addAll(new ArrayList<CountryObject>(historyConnectionsDBHelper.getCountries()));
                            countryAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        } else if (isServerInstance) {
            final ServerAdapter serverAdapter = new ServerAdapter(getContext());
            listView.setAdapter(serverAdapter);
            // The tapped row's tld is sent to DetailActivity under the "tld" extra.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getContext(), DetailActivity.class);
                    intent.putExtra("tld", ((ServerObject) serverAdapter.getItem(position)).getTld());
                    getActivity().startActivity(intent);
                }
            });
            serverAdapter.addAll(historyConnectionsDBHelper.getServers());
            // Reloads the server list the same way as the app list, but without updating the
            // activity's counter.
            UpdateTask.setDatabaseUpdateListener(new UpdateTask.DatabaseUpdateListener() {
                @Override
                public void onUpdate() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            serverAdapter.clear();
                            serverAdapter.addAll(new ArrayList<ServerObject>(historyConnectionsDBHelper.getServers()));
                            serverAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
        return root;
    }

    @Override
    public void onDestroy() {
        // Clearing the listener stops later database updates from calling getActivity() on a
        // destroyed fragment, where it would return null.
        UpdateTask.setDatabaseUpdateListener(null);
        super.onDestroy();
    }
}
