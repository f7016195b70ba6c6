/*
 * Records each network connection observed per app (ip, port, protocol, host, tld, country,
 * service) in one SQLite table and serves grouped summaries and filtered lists from it. New
 * connections go through insertNonDuplicate, which first applies the user settings. It then either
 * refreshes the time stamp of a matching row found by connectionExists or inserts a new row, and
 * finally hands the event to NotificationManagerUtility with a flag telling whether the row was
 * new. The read methods either group rows by package, tld or country or filter on one of them, and
 * map cursor rows to model objects. Every method, the private helpers included, opens the database
 * and closes it before returning, so one insertNonDuplicate call opens it twice in sequence.
 */
package com.zalsalia.appsnitch.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zalsalia.appsnitch.Utilities.AppConfiguration;
import com.zalsalia.appsnitch.Utilities.NotificationManagerUtility;
import com.zalsalia.appsnitch.model.AppObject;
import com.zalsalia.appsnitch.model.CountryObject;
import com.zalsalia.appsnitch.model.ServerObject;
import com.zalsalia.appsnitch.model.SocketObject;

import java.util.ArrayList;
import java.util.List;

public class HistoryConnectionsDBHelper extends SQLiteOpenHelper {
    /**
     * Used to build AppObject and CountryObject instances and to read AppConfiguration settings.
     */
    Context context;
    // If you change the database schema, you must increment the database
// version.
    public static final int DATABASE_VERSION = 7;
    public static final String DATABASE_NAME = "HistoryV7.db";
    public static final String ID = "id";

    public static final String COL_PACKAGE_NAME = "package_name";
    public static final String COL_IP = "ip";
    public static final String COL_PORT = "port";
    public static final String COL_PROTOCOL = "protocol";
    public static final String COL_TIME_STAMP = "time_stamp";
    public static final String COL_HOST_NAME = "host_name";
    public static final String COL_HOST_TLD = "tld";
    public static final String COL_COUNTRY = "country";
    public static final String COL_COUNTRY_CODE = "country_code";
    public static final String COL_SERVICE = "service";

    public static final String TABLE_NAME = "connection";
    /**
     * Port is stored as TEXT, so the port filters below compare against quoted strings such as
     * '80'. The LONG type name gets NUMERIC affinity in SQLite, so integer timestamps sort
     * numerically.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
            " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + COL_PACKAGE_NAME + " TEXT," + COL_IP + " TEXT," + COL_PORT + " TEXT," + COL_PROTOCOL + " TEXT," + COL_TIME_STAMP + " LONG ," + COL_HOST_NAME + " TEXT ," + COL_HOST_TLD + " TEXT ," + COL_COUNTRY + " TEXT ," + COL_COUNTRY_CODE + " TEXT, " + COL_SERVICE + " TEXT )";


    String s = "(select count(id) from "+TABLE_NAME+" where "+COL_PORT+" not in ('443'))";
    String s2= "(select count(id) from "+TABLE_NAME+" where "+COL_PORT+" in ('80'))";
    String s3= "(select count(id) from "+TABLE_NAME+" where tdl in ('1e100.net'))";
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;
    private static final String TRUNCATE_ENTRIES =
            "DELETE FROM  " + TABLE_NAME;


    public HistoryConnectionsDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Removes every row but keeps the table. The listener is called synchronously after the
     * database is closed and must not be null.
     */
    public void deleteAllValues(final OnDoneListener onDoneListener) {
        final SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(TRUNCATE_ENTRIES);
        db.close();
        onDoneListener.done();
    }

    public void onCreate(SQLiteDatabase db) {
        Log.d("database", "history database being created");
        db.execSQL(SQL_CREATE_TABLE);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
// Upgrade policy: discard the data and start over
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    /**
     * Overwrites only the time stamp of the row with the given id, so a connection seen again is
     * refreshed instead of being stored twice.
     */
    private void updateTimeStamp(int id, long time_stamp) {
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = ID+" = ? ";
        ContentValues data=new ContentValues();
        data.put(COL_TIME_STAMP,time_stamp);
           db.update(TABLE_NAME, data, whereClause, new String[]{Integer.toString(id)});
        db.close();
    }

    /**
     * Returns the id of a row matching all four of ip, port, package and protocol, or -1 when none
     * matches. Host, country and service are not part of the match, so the same ip and port under
     * another protocol counts as a separate connection. LIMIT 1 means the loop runs at most once.
     */
    private  int connectionExists(String ip, String port, String packageName, String protocol) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res;
        res = db.rawQuery("SELECT * from " + TABLE_NAME + " where "
                + COL_IP + "= ? and "
                + COL_PORT + "= ? and "
                + COL_PACKAGE_NAME + "= ? and "
                + COL_PROTOCOL + "= ? LIMIT 1", new String[]{String.valueOf(ip), String.valueOf(port), String.valueOf(packageName), String.valueOf(protocol)});
        int exist = -1;
        while (res.moveToNext()) {

            exist = res.getInt(res.getColumnIndex(ID));
        }
        res.close();
        db.close();
        return exist;
    }

    /**
     * Groups rows by tld and returns one ServerObject per tld with its row count, ordered by tld
     * text descending. time_stamp and ip are bare columns in an aggregate query, so SQLite takes
     * them from an arbitrary row of each group. Example: three a.com rows and one b.com row give
     * b.com with 1, then a.com with 3.
     */
    public List<ServerObject> getServers() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res;
        res = db.rawQuery("SELECT count("+ID+") as count,"+COL_HOST_TLD+","+COL_TIME_STAMP+","+COL_IP+" from " + TABLE_NAME + " group by "+ COL_HOST_TLD + " order by "+COL_HOST_TLD+" desc", null);
        List<ServerObject> appObjects = new ArrayList<>();
        while (res.moveToNext()) {

            ServerObject appObject = new ServerObject(res.getString(res.getColumnIndex(COL_HOST_TLD)), res.getLong(res.getColumnIndex(COL_TIME_STAMP)), res.getInt(res.getColumnIndex("count")), res.getString(res.getColumnIndex(COL_IP)));
            appObjects.add(appObject);
        }
        res.close();
        db.close();
        return appObjects;
    }
    /**
     * Same grouping as getServers, but ranked by row count and cut to the ten largest tld groups.
     */
    public List<ServerObject> getTopServers() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res;
        res = db.rawQuery("SELECT count("+ID+") as count,"+COL_HOST_TLD+","+COL_TIME_STAMP+","+COL_IP+" from " + TABLE_NAME + " group by "+ COL_HOST_TLD + " order by count desc limit 10", null);
        List<ServerObject> appObjects = new ArrayList<>();
        while (res.moveToNext()) {

            ServerObject appObject = new ServerObject(res.getString(res.getColumnIndex(COL_HOST_TLD)), res.getLong(res.getColumnIndex(COL_TIME_STAMP)), res.getInt(res.getColumnIndex("count")), res.getString(res.getColumnIndex(COL_IP)));
            appObjects.add(appObject);
        }
        res.close();
        db.close();
        return appObjects;
    }

    /**
     * Applies the tld grouping to one package's rows only, ranked by count with no limit. An
     * unknown package gives an empty list.
     */
    public List<ServerObject> getServersByPackageName(String packageName) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res;
        res = db.rawQuery("SELECT count("+ID+") as count,"+COL_HOST_TLD+","+COL_TIME_STAMP+","+COL_IP+" from " + TABLE_NAME + " where "+ COL_PACKAGE_NAME + "=? group by "+ COL_HOST_TLD + " order by count desc", new String[]{String.valueOf(packageName)});
        List<ServerObject> appObjects = new ArrayList<>();
        while (res.moveToNext()) {

            ServerObject appObject = new ServerObject(res.getString(res.getColumnIndex(COL_HOST_TLD)), res.getLong(res.getColumnIndex(COL_TIME_STAMP)), res.getInt(res.getColumnIndex("count")), res.getString(res.getColumnIndex(COL_IP)));
            appObjects.add(appObject);
        }
        res.close();
        db.close();
        return appObjects;
    }

    /**
     * Returns one CountryObject per country value with its row count. Groups are ordered by the
     * time_stamp SQLite takes from an arbitrary row of each group, and country_code is also a bare
     * column.
     */
    public List<CountryObject> getCountries() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res;
        res = db.rawQuery("SELECT count("+ID+") as count,"+COL_COUNTRY+","+COL_COUNTRY_CODE+","+COL_TIME_STAMP+" from " + TABLE_NAME + " group by "+ COL_COUNTRY + " order by "+COL_TIME_STAMP+" desc", null);
        List<CountryObject> appObjects = new ArrayList<>();
        while (res.moveToNext()) {

            CountryObject appObject = new CountryObject(context,res.getString(res.getColumnIndex(COL_COUNTRY)),res.getString(res.getColumnIndex(COL_COUNTRY_CODE)), res.getLong(res.getColumnIndex(COL_TIME_STAMP)), res.getInt(res.getColumnIndex("count")));
            appObjects.add(appObject);
        }
        res.close();
        db.close();
        return appObjects;
    }

    /**
     * Returns the ten countries with the most rows, highest count first.
     */
    public List<CountryObject> getTopCountries() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res;
        res = db.rawQuery("SELECT count("+ID+") as count,"+COL_COUNTRY+","+COL_COUNTRY_CODE+","+COL_TIME_STAMP+" from " + TABLE_NAME + " group by "+ COL_COUNTRY + " order by count desc limit 10", null);
        List<CountryObject> appObjects = new ArrayList<>();
        while (res.moveToNext()) {

            CountryObject appObject = new CountryObject(context,res.getString(res.getColumnIndex(COL_COUNTRY)),res.getString(res.getColumnIndex(COL_COUNTRY_CODE)), res.getLong(res.getColumnIndex(COL_TIME_STAMP)), res.getInt(res.getColumnIndex("count")));
            appObjects.add(appObject);
        }
        res.close();
        db.close();
        return appObjects;
    }

    /**
     * Applies the country grouping to one package's rows only, highest count first, with no limit.
     */
    public List<CountryObject> getCountriesByPackageName(String packageName) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res;
        res = db.rawQuery("SELECT count("+ID+") as count,"+COL_COUNTRY+","+COL_COUNTRY_CODE+","+COL_TIME_STAMP+" from " + TABLE_NAME + " where "+ COL_PACKAGE_NAME + "=? group by "+ COL_COUNTRY + " order by count desc", new String[]{String.valueOf(packageName)});
        List<CountryObject> appObjects = new ArrayList<>();
        while (res.moveToNext()) {

            CountryObject appObject = new CountryObject(context,res.getString(res.getColumnIndex(COL_COUNTRY)),res.getString(res.getColumnIndex(COL_COUNTRY_CODE)), res.getLong(res.getColumnIndex(COL_TIME_STAMP)), res.getInt(res.getColumnIndex("count")));
            appObjects.add(appObject);
        }
        res.close();
        db.close();
        return appObjects;
    }

    /**
     * Builds one result row per package from correlated subqueries on the same table and only
     * writes the values to the debug log under separate tags. Nothing is returned or stored.
     */
    public void getAlarms() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res;
        String query = "select c."+COL_PACKAGE_NAME+", " +
                "(select count("+ID+") from "+TABLE_NAME+" where  "+COL_PACKAGE_NAME+"=c."+COL_PACKAGE_NAME+") as connections, " +
                "(select count("+COL_COUNTRY+") from "+TABLE_NAME+" where  "+COL_PACKAGE_NAME+"=c."+COL_PACKAGE_NAME+" group by "+COL_COUNTRY+") as countries, " +
                "(select count("+COL_HOST_TLD+") from "+TABLE_NAME+" where  "+COL_PACKAGE_NAME+"=c."+COL_PACKAGE_NAME+" group by "+COL_HOST_TLD+") as servers, " +
                "(select count("+COL_PORT+") from "+TABLE_NAME+" where  "+COL_PACKAGE_NAME+"=c."+COL_PACKAGE_NAME+" group by "+COL_PORT+") as ports, " +
                "(select count("+ID+") from "+TABLE_NAME+" where "+COL_PORT+" in ('80') and "+COL_PACKAGE_NAME+"=c."+COL_PACKAGE_NAME+") as no_secure, " +
                "(select count("+ID+") from "+TABLE_NAME+" where "+COL_PORT+" not in ('443') and "+COL_PACKAGE_NAME+"=c."+COL_PACKAGE_NAME+") as unusual from "+TABLE_NAME+" c group by c."+COL_PACKAGE_NAME+"";
        res = db.rawQuery(query, null);


        while (res.moveToNext()) {

           Log.d("Alarmp", res.getString(res.getColumnIndex(COL_PACKAGE_NAME)));
           Log.d("Alarmcs", ""+res.getInt(res.getColumnIndex("connections")));
           Log.d("Alarmc", ""+res.getInt(res.getColumnIndex("countries")));
           Log.d("Alarmsr", ""+res.getInt(res.getColumnIndex("servers")));
           Log.d("Alarmsp", ""+res.getInt(res.getColumnIndex("ports")));
           Log.d("Alarms", ""+res.getInt(res.getColumnIndex("no_secure")));
           Log.d("Alarmu", ""+res.getInt(res.getColumnIndex("unusual")));


        }
        res.close();
        db.close();

    }

    /**
     * Counts a package's rows whose port text is '80'. Example: rows on ports 443, 80, 80 and 8080
     * give 2.
     */
    public int getPackageUnencryptedConnectionCount(String package_name) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res;
        String query= "select count("+ID+") as cc from "+TABLE_NAME + " where "+COL_PORT+" in ('80') and "+COL_PACKAGE_NAME+"=?";
        res = db.rawQuery(query, new String[]{String.valueOf(package_name)});
     // A count query always returns one row, so this 0 is only a fallback.
     int count = 0;
        while (res.moveToNext()) {

            count = res.getInt(res.getColumnIndex("cc"));
        }
        res.close();
        db.close();
        return count;
    }
    /**
     * Counts a package's rows on any port other than '443' and '80'. With the rows 443, 80, 80 and
     * 8080 this gives 1, the 8080 row.
     */
    public int getPackageUnusualConnectionCount(String package_name) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res;
        String query= "select count("+ID+") as cc from "+TABLE_NAME + " where "+COL_PORT+" not in ('443','80') and "+COL_PACKAGE_NAME+"=?";
        res = db.rawQuery(query, new String[]{String.valueOf(package_name)});
        int count = 0;
        while (res.moveToNext()) {

            count = res.getInt(res.getColumnIndex("cc"));
        }
        res.close();
        db.close();
        return count;
    }



    /**
     * Returns one AppObject per package with its row count. Groups are ordered by the time_stamp
     * SQLite takes from an arbitrary row of each group.
     */
    public List<AppObject> getApps() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res;
        res = db.rawQuery("SELECT count(" + ID + ") as count," + COL_PACKAGE_NAME + "," + COL_TIME_STAMP + " from " + TABLE_NAME + " group by " + COL_PACKAGE_NAME + " order by " + COL_TIME_STAMP + " desc", null);
        List<AppObject> appObjects = new ArrayList<>();
        while (res.moveToNext()) {

            AppObject appObject = new AppObject(context,res.getString(res.getColumnIndex(COL_PACKAGE_NAME)),res.getLong(res.getColumnIndex(COL_TIME_STAMP)),res.getInt(res.getColumnIndex("count")));
            appObjects.add(appObject);
        }
        res.close();
        db.close();
        return appObjects;
    }



    /**
     * Returns the ten packages with the most rows, highest count first.
     */
    public List<AppObject> getTopApps() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res;
        res = db.rawQuery("SELECT count(" + ID + ") as count," + COL_PACKAGE_NAME + "," + COL_TIME_STAMP + " from " + TABLE_NAME + " group by " + COL_PACKAGE_NAME + " order by count desc limit 10", null);
        List<AppObject> appObjects = new ArrayList<>();
        while (res.moveToNext()) {

            AppObject appObject = new AppObject(context,res.getString(res.getColumnIndex(COL_PACKAGE_NAME)),res.getLong(res.getColumnIndex(COL_TIME_STAMP)),res.getInt(res.getColumnIndex("count")));
            appObjects.add(appObject);
        }
        res.close();
        db.close();
        return appObjects;
    }

    /**
     * Builds one comma-separated line per row, newest first, with no header line. Fields come in
     * this order: time stamp, package, ip, port, protocol, service, host name, tld, country. id
     * and country_code are left out. A null text column becomes the word null through string
     * concatenation. The listener is called after close and before the return, so an empty table
     * still triggers it and yields an empty string.
     */
    public String getCsvData(final OnDoneListener onDoneListener) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res;
        res = db.rawQuery("SELECT * from " + TABLE_NAME + " order by " + COL_TIME_STAMP + " desc ", null);
        String csv_data = "";
        while (res.moveToNext()) {

            csv_data += res.getLong(res.getColumnIndex(COL_TIME_STAMP)) + "," +
                    res.getString(res.getColumnIndex(COL_PACKAGE_NAME)) + "," +
                    res.getString(res.getColumnIndex(COL_IP)) + "," +
                    res.getString(res.getColumnIndex(COL_PORT)) + "," +
                    res.getString(res.getColumnIndex(COL_PROTOCOL)) + "," +
                    res.getString(res.getColumnIndex(COL_SERVICE)) + "," +
                    res.getString(res.getColumnIndex(COL_HOST_NAME)) + "," +
                    res.getString(res.getColumnIndex(COL_HOST_TLD)) + "," +
                    res.getString(res.getColumnIndex(COL_COUNTRY))+
                    "\n";
        }
        res.close();
        db.close();
        onDoneListener.done();
        return csv_data;
    }

    /**
     * Returns all rows for one package, newest first, each mapped to a SocketObject carrying every
     * column except id.
     */
    public List<SocketObject> getByPackageName(String packageName) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res;
        res = db.rawQuery("SELECT * from " + TABLE_NAME + " where " + COL_PACKAGE_NAME + "=?  order by " + COL_TIME_STAMP + " desc ", new String[]{String.valueOf(packageName)});
        List<SocketObject> socketObjects = new ArrayList<>();
        while (res.moveToNext()) {

            SocketObject socketObject = new SocketObject(res.getString(res.getColumnIndex(COL_IP)), res.getString(res.getColumnIndex(COL_PORT)), res.getLong(res.getColumnIndex(COL_TIME_STAMP)),
                    res.getString(res.getColumnIndex(COL_PROTOCOL)), res.getString(res.getColumnIndex(COL_PACKAGE_NAME)), res.getString(res.getColumnIndex(COL_SERVICE)),
                    res.getString(res.getColumnIndex(COL_HOST_NAME)), res.getString(res.getColumnIndex(COL_HOST_TLD)), res.getString(res.getColumnIndex(COL_COUNTRY)), res.getString(res.getColumnIndex(COL_COUNTRY_CODE)));
            socketObjects.add(socketObject);
        }
        res.close();
        db.close();
        return socketObjects;
    }

    /**
     * Uses the same mapping as getByPackageName, filtered on exact country text.
     */
    public List<SocketObject> getByCountry(String country) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res;
        res = db.rawQuery("SELECT * from " + TABLE_NAME + " where " + COL_COUNTRY + "=?  order by " + COL_TIME_STAMP + " desc", new String[]{String.valueOf(country)});
        List<SocketObject> socketObjects = new ArrayList<>();
        while (res.moveToNext()) {

            SocketObject socketObject = new SocketObject(res.getString(res.getColumnIndex(COL_IP)), res.getString(res.getColumnIndex(COL_PORT)), res.getLong(res.getColumnIndex(COL_TIME_STAMP)),
                    res.getString(res.getColumnIndex(COL_PROTOCOL)), res.getString(res.getColumnIndex(COL_PACKAGE_NAME)), res.getString(res.getColumnIndex(COL_SERVICE)),
                    res.getString(res.getColumnIndex(COL_HOST_NAME)), res.getString(res.getColumnIndex(COL_HOST_TLD)), res.getString(res.getColumnIndex(COL_COUNTRY)), res.getString(res.getColumnIndex(COL_COUNTRY_CODE)));
            socketObjects.add(socketObject);
        }
        res.close();
        db.close();
        return socketObjects;
    }

    /**
     * Uses the same mapping as getByPackageName, filtered on exact tld text.
     */
    public List<SocketObject> getByTLD(String tld) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res;
        res = db.rawQuery("SELECT * from " + TABLE_NAME + " where " + COL_HOST_TLD + "=?  order by " + COL_TIME_STAMP + " desc", new String[]{String.valueOf(tld)});
        List<SocketObject> socketObjects = new ArrayList<>();
        while (res.moveToNext()) {

            SocketObject socketObject = new SocketObject(res.getString(res.getColumnIndex(COL_IP)), res.getString(res.getColumnIndex(COL_PORT)), res.getLong(res.getColumnIndex(COL_TIME_STAMP)),
                    res.getString(res.getColumnIndex(COL_PROTOCOL)), res.getString(res.getColumnIndex(COL_PACKAGE_NAME)), res.getString(res.getColumnIndex(COL_SERVICE)),
                    res.getString(res.getColumnIndex(COL_HOST_NAME)), res.getString(res.getColumnIndex(COL_HOST_TLD)), res.getString(res.getColumnIndex(COL_COUNTRY)), res.getString(res.getColumnIndex(COL_COUNTRY_CODE)));
            socketObjects.add(socketObject);
        }
        res.close();
        db.close();
        return socketObjects;
    }

    /**
     * Handles a newly observed connection. It returns without touching the database when the tld
     * is 1e100.net and getDataGoogleSettings is on, or when the package is a system process and
     * getDataSystemSettings is on. Otherwise a matching row only gets its time stamp refreshed,
     * while an unmatched one is inserted. In both cases evaluate receives the details, with true
     * only for an insert. tld must not be null because equals is called on it.
     */
    public void insertNonDuplicate(String ip, String port, long timestamp, String protocol, String packageName, String service, String hostname, String tld, String country, String country_code) {
        if (tld.equals("1e100.net")){

            // Skip Google hosts when the user chose to hide them
           if (AppConfiguration.getDataGoogleSettings(context)){return;}
        }
        // This AppObject, with a count of 0, is built only to ask whether the package is a system
        // process.
        AppObject appObject = new AppObject(context, packageName,timestamp, 0);
        if (appObject.isSystemProcess() && AppConfiguration.getDataSystemSettings(context)){
            return;
        }
       int is_new=-1;

        // A result of -1 means no stored row has this ip, port, package and protocol.
        int existingId = connectionExists(ip,port,packageName,protocol);
        if (existingId != -1){
            updateTimeStamp(existingId,timestamp);
            is_new=-1;
        }else {
            insert(ip,port, timestamp, protocol,packageName,service,hostname,tld,country,country_code);
            is_new=1;
        }
        // is_new equals 1 only on the insert branch, so the last argument tells evaluate whether
        // this connection is new.
        NotificationManagerUtility.evaluate(context,ip,port,timestamp,protocol,packageName,service,hostname,tld,country,country_code,is_new==1);


    }

    /**
     * Writes every column except id, which SQLite assigns, for a connection that connectionExists
     * did not find.
     */
    private void insert(String ip, String port, long timestamp, String protocol, String packageName, String service, String hostname, String tld, String country, String country_code) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_PACKAGE_NAME, packageName);
        values.put(COL_IP, ip);
        values.put(COL_PORT, port);
        values.put(COL_PROTOCOL, protocol);
        values.put(COL_TIME_STAMP, timestamp);
        values.put(COL_HOST_NAME, hostname);
        values.put(COL_HOST_TLD, tld);
        values.put(COL_COUNTRY, country);
        values.put(COL_COUNTRY_CODE, country_code);
        values.put(COL_SERVICE,service);
        db.insert(
                TABLE_NAME,
                null,
                values);
        db.close();

    }

    public interface OnDoneListener {
        void done();
    }
}
