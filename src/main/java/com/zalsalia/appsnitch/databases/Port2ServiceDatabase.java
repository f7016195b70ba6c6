/*
 * Looks up service names for a port and protocol in a bundled SQLite asset table. getServiceName
 * returns the name from the first matching row, or a single space when there is none.
 * getAllPossibleServiceNames returns every matching row as an inner ServicePortObject carrying
 * name and description. Both methods open a readable database and close it, with the cursor,
 * before returning.
 */
package com.zalsalia.appsnitch.databases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.List;

public class Port2ServiceDatabase extends SQLiteAssetHelper {

    public static final String TABLE_NAME = "services";
    public static final String COL_PORT = "port";
    public static final String COL_NAME = "name";
    public static final String COL_DESCRIPTION = "description";
    public static final String COL_PROTOCOL = "protocol";


    public Port2ServiceDatabase(Context context) {
        super(context, "port2serviceV7.db", null, 7);
    }

    public String getServiceName(String port, String protocol) {
        String serviceName = null;
        SQLiteDatabase db = getReadableDatabase();

        // Port and protocol are bound as selection arguments, so both must match the stored text
        // exactly. The description column is fetched but not read here.
        Cursor cursor =
                db.query(TABLE_NAME, new String[]{COL_NAME, COL_DESCRIPTION}, COL_PORT + "=? and " + COL_PROTOCOL + "=?", new String[]{port, protocol}, null, null, null);


        // When several rows share the port and protocol, only the first is used. There is no ORDER
        // BY, so SQLite decides which row comes first.
        if (cursor.getCount() > 0) {

            cursor.moveToFirst();

            serviceName = cursor.getString(cursor.getColumnIndex(COL_NAME));
        }

        cursor.close();
        db.close();

        // Returns a single space instead of null when no row matched or the name column was null,
        // so callers can show it without a null check.
        if (serviceName == null) {
            serviceName = " ";
        }

        return serviceName;
    }

    public List<ServicePortObject> getAllPossibleServiceNames(String port, String protocol) {
        List<ServicePortObject> servicePortObjects = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor =
                db.query(TABLE_NAME, new String[]{COL_NAME, COL_DESCRIPTION}, COL_PORT + "=? and " + COL_PROTOCOL + "=?", new String[]{port, protocol}, null, null, null);

        // Port and protocol come from the arguments, not the row. No rows gives an empty list,
        // never null.
        while (cursor.moveToNext()) {
            String serviceName = cursor.getString(cursor.getColumnIndex(COL_NAME));
            String description = cursor.getString(cursor.getColumnIndex(COL_DESCRIPTION));

            servicePortObjects.add(new ServicePortObject(port, serviceName, protocol, description));

        }

        cursor.close();
        db.close();

        return servicePortObjects;
    }


    /**
     * Holds one matching service row together with the port and protocol it was looked up by.
     */
    public class ServicePortObject {

        String port;
        String serviceName;
        String protocol;
        String description;


        public ServicePortObject(String port, String serviceName, String protocol, String description) {
            this.port = port;
            this.serviceName = serviceName;
            this.protocol = protocol;
            this.description = description;
        }


        public String getPort() {
            return port;
        }

        public String getServiceName() {
            return serviceName;
        }

        public String getProtocol() {
            return protocol;
        }

        public String getDescription() {
            return description;
        }


    }


}
