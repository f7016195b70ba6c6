/*
 * Tells whether the device has a connected active network, using ConnectivityManager.
 */
package com.zalsalia.appsnitch.Utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks.
 */
public class NetworkUtility {

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A null active network, as when no network is up, gives false.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
