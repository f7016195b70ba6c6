/*
 * Resolves an IPv4 address to a host name off the main thread. The public getHostName starts an
 * AsyncTask. Its background step does the blocking reverse lookup, and its completion step hands
 * the name to the listener on the main thread.
 */
package com.zalsalia.appsnitch.shell;

import android.os.AsyncTask;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Returns a hostname from a ip.
 */
public class HostNameService {


    public static void getHostName(String ip, HostNameRetrieveListener hostNameRetrieveListener)
    {
        new GetHostnameTask(ip,hostNameRetrieveListener).execute();
    }

    private static String getHostName(String ip) {
        InetAddress inetAddress = null;
        // Stays empty when the address cannot be resolved, so listeners receive "" rather than
        // null. With no reverse record, getHostName returns the address text itself.
        String hostName = "";
        try {
            inetAddress = InetAddress.getByName(ip);
            hostName = inetAddress.getHostName();
            Log.d("ListAdapterSocketObject", "Reverse DNS for " + ip + " is: " + hostName);
        } catch (UnknownHostException e) {
            Log.d("ListAdapterSocketObject", "" + ip + " has no reverse DNS record!");
        }

        return hostName;

    }

    public interface HostNameRetrieveListener {
        public void done(String hostName);
    }


    /**
     * AsyncTask that perform a reverse DNS lookup to retrieve the hostname of that ip.
     */
    private static  class GetHostnameTask extends AsyncTask<Void, Void, Void> {
        String ip;
        String hostname;
        HostNameRetrieveListener hostNameRetrieveListener;
        public GetHostnameTask(String ip, HostNameRetrieveListener hostNameRetrieveListener) {
            this.ip = ip;
            this.hostNameRetrieveListener = hostNameRetrieveListener;

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread, which keeps the blocking DNS query off the UI thread.
            hostname = getHostName(ip);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after doInBackground, so listener work such as database
            // inserts happens there.
            hostNameRetrieveListener.done(hostname);
        }


    }
}
