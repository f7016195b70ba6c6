/*
 * Describes one remote server by its domain suffix and IP address, with a count and timestamp
 * stored as given, and chooses a logo drawable for it.
 */
package com.zalsalia.appsnitch.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.zalsalia.appsnitch.R;

public class ServerObject {


    private String tld;
    private long timeStamp;
    private int count;
    private String ip;



    public ServerObject(String tld, long timeStamp, int count, String ip) {
        this.tld = tld;
        this.timeStamp = timeStamp;
        this.count = count;
        this.ip = ip;

    }

    public String getTld() {
        return tld;
    }

    public Drawable getIcon(Context context) {

        return !tld.equals("amazonaws.com") && !tld.equals("cloudfront.net") ?

                !tld.equals("1e100.net") && !tld.equals("googleusercontent.com") ?

                        !tld.equals("fbcdn.net") && !tld.equals("facebook.com") ?

                                tld.equals("akamaitechnologies.com") ? ContextCompat.getDrawable(context, R.drawable.akamai_logo) :

                                        tld.equals("wikimedia.org") ? ContextCompat.getDrawable(context, R.drawable.wikimedia_logo) :


                                                !ip.equals("192.168.1.1") && !tld.equals("dsldevice.lan") ?

                                                        tld.equals("Chromecast.lan") ? ContextCompat.getDrawable(context, R.drawable.cast_logo) :

                                                                        (tld.equals("Local") || tld.equals("localhost")) ? ContextCompat.getDrawable(context, R.drawable.local_connection_icon) :

                                                                                ContextCompat.getDrawable(context, R.drawable.server_logo) :

                                                        ContextCompat.getDrawable(context, R.drawable.router_logo) :

                                        ContextCompat.getDrawable(context, R.drawable.facebook_logo) :

                                ContextCompat.getDrawable(context, R.drawable.google_logo) :

                        ContextCompat.getDrawable(context, R.drawable.amazon_logo);
    }


    public long getTimeStamp() {
        return timeStamp;
    }

    public int getCount() {
        return count;
    }


}
