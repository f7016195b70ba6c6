/*
 * Connections tab of AppActivity: a plain list of the app's stored connections shown through
 * NewSocketAdapter. The list is set through setSockets before the fragment is shown.
 */
package com.zalsalia.appsnitch.new_views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalsalia.appsnitch.R;
import com.zalsalia.appsnitch.model.SocketObject;

import java.util.List;

public class SocketFragment extends Fragment {

    List<SocketObject> sockets;
    public void setSockets(List<SocketObject> sockets) {
        this.sockets = sockets;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_socket, container, false);
        ListView listView = (ListView) root.findViewById(R.id.listView);
        NewSocketAdapter socketAdapter = new NewSocketAdapter(getContext());
        listView.setAdapter(socketAdapter);
        // A fragment that the system recreates gets no setSockets call; it takes the activity's.
        if (sockets == null)
            sockets = ((AppActivity) getActivity()).sockets;
        // addAll notifies the attached list, so adding the rows after setAdapter still shows them.
        socketAdapter.addAll(sockets);
        return root;
    }

}
