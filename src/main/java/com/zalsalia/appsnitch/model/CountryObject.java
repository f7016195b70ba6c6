/*
 * Holds one country seen in connection data, with a count and timestamp stored as given, and
 * resolves its flag image by resource name. The country name "Local" gets a dedicated icon; codes
 * without a matching flag resource fall back to the unknown icon.
 */
package com.zalsalia.appsnitch.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.zalsalia.appsnitch.R;

import java.util.Locale;

public class CountryObject {


    private String countryName;
    private String countryCode;
    private int count;
    private Context context;
    private long timeStamp;


    public CountryObject(Context context, String countryName, String countryCode, long timeStamp, int count) {
        this.context = context;
        this.countryName = countryName;
        this.countryCode = countryCode;
        this.timeStamp = timeStamp;
        this.count = count;


    }


    /**
     * Example: code "DE" looks up drawable "flag_de". getIdentifier returns 0 when no such
     * resource exists, which selects ic_unkown. The "Local" check comes first, so it wins whatever
     * the code. A null code throws at toLowerCase.
     */
    public Drawable getFlag() {
        int id = context.getResources().getIdentifier("flag_" + countryCode.toLowerCase(Locale.ROOT), "drawable", context.getPackageName());
        return countryName.equals("Local") ? ContextCompat.getDrawable(context, R.drawable.local_connection_icon) : id == 0 ?

                ContextCompat.getDrawable(context, R.drawable.ic_unkown) :

                ContextCompat.getDrawable(context, id);

    }


    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }


    public long getTimeStamp() {
        return timeStamp;
    }

    public int getCount() {
        return count;
    }
}
