/*
 * Lists notification activity entries read from ActivityDBHelper, with one control that marks
 * every entry seen and one that deletes them all. Both controls and onResume end in refill. refill
 * reloads the whole list from the database on the UI thread, then asks the host MainActivity to
 * update its counter. The adapter and database helper are created in onCreateView and used by
 * refill, so refill relies on the view having been created first.
 */
package com.zalsalia.appsnitch.new_views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zalsalia.appsnitch.MainActivity;
import com.zalsalia.appsnitch.R;
import com.zalsalia.appsnitch.databases.ActivityDBHelper;

import java.util.ArrayList;

public class NotificationActivityFragment extends Fragment {

    NotificationActivityAdapter notificationActivityAdapter;
    ActivityDBHelper activityDBHelper;
    public NotificationActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_notification_activity, container, false);
        ListView listView = (ListView)root.findViewById(R.id.list);

        LinearLayout clean = (LinearLayout)root.findViewById(R.id.clean);
        LinearLayout mark = (LinearLayout)root.findViewById(R.id.mark);

        notificationActivityAdapter = new NotificationActivityAdapter(getContext());
        listView.setAdapter(notificationActivityAdapter);
        activityDBHelper = new ActivityDBHelper(getContext());
        mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every entry is marked seen in the database before the list is reloaded, so the
                // highlighted unseen rows lose their highlight.
                activityDBHelper.updateSeen();
                refill();
            }
        });
        clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion reports back through the callback; the toast and reload run only after
                // done is called.
                activityDBHelper.deleteAllValues(new ActivityDBHelper.OnDoneListener() {
                    @Override
                    public void done() {
                        // Any exception from the toast or the reload is caught and dropped, so it
                        // never leaves the delete callback.
                        try {
                            Toast.makeText(getContext(), "Cleaned", Toast.LENGTH_SHORT).show();
                            refill();
                        }catch (Exception ignored){}
                    }
                });
            }
        });
        return root;
    }
    public void refill(){
        // Posting to the UI thread lets refill be called from the delete callback as well as from
        // UI events, since the adapter may only be changed on that thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notificationActivityAdapter.clear();
                // The query result is copied into a new list before it is handed to the adapter.
                notificationActivityAdapter.addAll(new ArrayList<>(activityDBHelper.getActivities()));
                notificationActivityAdapter.notifyDataSetChanged();
                ((MainActivity)getActivity()).updateCounter();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume shows entries stored while the fragment was hidden.
        refill();
    }
}
