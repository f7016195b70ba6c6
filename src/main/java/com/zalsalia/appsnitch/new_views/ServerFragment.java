/*
 * Builds the servers tab the same way as the countries tab: small server tiles across a horizontal
 * strip and a ranked table below. The loop adds every server's count into size. The table adapter
 * divides by size to turn each count into a whole-number percentage.
 */
package com.zalsalia.appsnitch.new_views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalsalia.appsnitch.R;
import com.zalsalia.appsnitch.model.AppObject;
import com.zalsalia.appsnitch.model.ServerObject;

import java.util.List;

public class ServerFragment extends Fragment {
    AppObject appObject;
    public void setAppObject(AppObject appObject) {
        this.appObject = appObject;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root =  inflater.inflate(R.layout.fragment_server, container, false);

        LinearLayout hScrollHolder = (LinearLayout) root.findViewById(R.id.hScrollHolder);
        // A recreated fragment takes the activity's app object.
        if (appObject == null)
            appObject = ((AppActivity) getActivity()).appObject;
        List<ServerObject> serverObjects = appObject.getServers(getContext());
        // For servers with counts 5 and 15, size ends at 20, which gives rows of 25 and 75
        // percent.
        int size = 0 ;
        for(ServerObject serverObject:serverObjects) {
            ServerViewSmall serverViewSmall = new ServerViewSmall(getContext());
            serverViewSmall.buildView(serverObject);
            hScrollHolder.addView(serverViewSmall.getConvertView());
            size+=serverObject.getCount();
        }

        ListView table = (ListView)root.findViewById(R.id.table);
        ServerTableAdapter serverTableAdapter = new ServerTableAdapter(getContext());
        // Setting the total before addAll means the rows are never drawn with the adapter's
        // default divisor.
        serverTableAdapter.setSize(size);
        table.setAdapter(serverTableAdapter);
        serverTableAdapter.addAll(serverObjects);
        return root;
    }
}
