/*
 * Maps an IPv4 address string to a country using a bundled SQLite asset database of numeric
 * address ranges. getCountryByIP converts the dotted address to a number with ip2num and selects
 * the first row whose start and end columns enclose it. When nothing matches, the code and country
 * stay "Unknown"; the country becomes "Local" instead if isLocalConnection accepts the address.
 * The answer comes back as an inner IP2CountryObject.
 */
package com.zalsalia.appsnitch.databases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.regex.Pattern;

public class Ip2CountryDatabase extends SQLiteAssetHelper {

    public static final String TABLE_NAME = "ip2country";
    public static final String COL_CODE = "code";
    public static final String COL_COUNTRY = "country";
    public static final String COL_NIP_START = "nip_start";
    public static final String COL_NIP_END = "nip_end";
    public static final String UNKNOWN = "Unknown";

    public Ip2CountryDatabase(Context context) {
        // Opens the asset database file "ip2countryV7.db" through SQLiteAssetHelper at schema
        // version 7.
        super(context, "ip2countryV7.db", null, 7);
    }


    public IP2CountryObject getCountryByIP(String ip) {
        String code = UNKNOWN;
        String country = UNKNOWN;
        SQLiteDatabase db = getReadableDatabase();

        // The numeric address is written straight into the SQL text. The input must have four
        // dot-separated numeric parts, otherwise ip2num throws before any query runs.
        Cursor cursor =
                db.rawQuery("SELECT " + COL_COUNTRY + "," + COL_CODE + " from " + TABLE_NAME + " where " + ip2num(ip) + " between " + COL_NIP_START + " and " + COL_NIP_END + " LIMIT 1", null);

        // LIMIT 1 yields at most one row; with no match the loop body never runs and both values
        // remain "Unknown".
        while (cursor.moveToNext()) {
            code = cursor.getString(cursor.getColumnIndex(COL_CODE));
            country = cursor.getString(cursor.getColumnIndex(COL_COUNTRY));
        }

        // The cursor and database are closed on every call, so each lookup opens the database
        // again.
        cursor.close();
        db.close();

        //special cases
        if (country.equals(UNKNOWN) && isLocalConnection(ip)) {
            country = "Local";
        }


        return new IP2CountryObject(ip, code, country);

    }


    /**
     * Each octet must be 0–255 with at most three digits, so "010" is accepted. The pattern is
     * compiled anew on every call.
     */
    private static boolean validateIPv4(String ip) {
        Pattern PATTERN = Pattern.compile(
                "^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}" +
                        "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");

        return PATTERN.matcher(ip).matches();
    }


    public static boolean isLocalConnection(String ip) {
        return validateIPv4(ip) &&
                ((ip2num(ip) > ip2num("10.0.0.0") && ip2num(ip) < ip2num("10.255.255.255")) ||
                        (ip2num(ip) > ip2num("172.16.0.0") && ip2num(ip) < ip2num("172.31.255.255")) ||
                        (ip2num(ip) > ip2num("192.168.0.0") && ip2num(ip) < ip2num("192.168.255.255")) ||
                        (ip2num(ip) > ip2num("127.0.0.0") && ip2num(ip) < ip2num("127.255.255.255"))
                );
    }


    public static long ip2num(String ip) {
        String[] itemList = ip.split("\\.");
        //the result needs to be long since addresses above 127.255.255.255 don't fit in an int
        return ((Long.valueOf(itemList[0])) * 16777216)
                + (Integer.valueOf(itemList[1]) * 65536)
                + (Integer.valueOf(itemList[2]) * 256)
                + Integer.valueOf(itemList[3]);
    }


    /**
     * A non-static inner class, so every instance is tied to an enclosing database object.
     */
    public class IP2CountryObject {

        String ip;
        String code;
        String country;


        public IP2CountryObject(String ip, String code, String country) {
            this.ip = ip;
            this.code = code;
            this.country = country;
        }

        public String getIp() {
            return ip;
        }

        public String getCode() {
            return code;
        }

        public String getCountry() {
            return country;
        }


    }


}
