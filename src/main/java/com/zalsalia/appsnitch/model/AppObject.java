/*
 * Wraps one installed package and answers questions about it from PackageManager, ActivityManager
 * and the connection history database. The constructor resolves the display label once. The icon,
 * debuggable flag and permissions are queried on every call, while the system-app and installer
 * checks, and the country and server lists, are cached after their first use. Dangerous
 * permissions are reduced to short group names by matching granted permission strings against two
 * fixed tables.
 */
package com.zalsalia.appsnitch.model;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.zalsalia.appsnitch.R;
import com.zalsalia.appsnitch.databases.HistoryConnectionsDBHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppObject {


    private boolean systemProcess;
    private boolean googleInstalled;
    private String packageName;
    private String appName;
    private Context context;
    private int count;
    private long timeStamp;

    /**
     * -1 means not yet computed; the matching boolean is valid only once its flag has been set to
     * 1.
     */
    private int googleInstalledFlag = -1;
    private int systemProcessFlag = -1;

    /**
     * These stay null until the first getCountries or getServers call. After that the same list is
     * returned even if the history database changes.
     */
    List<CountryObject> countryObjects;
    List<ServerObject> serverObjects;


    /**
     * Group names are matched as substrings of full permission names; for example, "CONTACTS"
     * occurs in "android.permission.READ_CONTACTS".
     */
    public final String[] permissionGroup = new String[]{
            "CONTACTS",
            "CALENDAR",
            "STORAGE",
            "LOCATION",
            "CALL_LOG",
            "CALL_PHONE",
            "SMS",
            "CAMERA",
            "RECORD_AUDIO"
    };


    /**
     * getDangerousPermission considers only granted permissions that appear in this list.
     */
    public final String[] dangerousPermissions =
            {"android.permission.READ_CONTACTS",
                    "android.permission.READ_CALENDAR",
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.SEND_SMS",
                    "android.permission.READ_CALL_LOG",
                    "android.permission.READ_SMS",
                    "android.permission.CAMERA",
                    "android.permission.CALL_PHONE",
                    "android.permission.RECORD_AUDIO",
                    "android.permission.READ_PHONE_STATE",};


    /**
     * context and packageName must be assigned before getApplicationName runs, because it reads
     * both.
     */
    public AppObject(Context context, String packageName, long timeStamp, int count) {

        this.context = context;
        this.packageName = packageName;
        this.appName = getApplicationName();
        this.count = count;
        this.timeStamp = timeStamp;

    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getPackageName() {
        return packageName;
    }


    public String getAppName() {
        return appName;
    }


    public int getCount() {
        return count;
    }


    /**
     * Falls back to the package name when the package is not installed.
     */
    private String getApplicationName() {
        String ApplicationName;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            ApplicationName = context.getPackageManager().getApplicationLabel(applicationInfo).toString();
        } catch (final PackageManager.NameNotFoundException e) {
            ApplicationName = packageName;
        }
        return ApplicationName;
    }

    /**
     * Returns false both for a non-debuggable app and for a package that cannot be found.
     */
    public boolean isDebugApp() {
        boolean isDebuggable = false;

        try {
            ApplicationInfo appinfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            isDebuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {
        }

        return isDebuggable;
    }

    /**
     * System apps that were never updated count as store-installed without asking for an
     * installer. Otherwise any non-empty installer name counts, and any exception yields false.
     * The result is cached; synchronized keeps the flag and value consistent between threads.
     */
    public synchronized boolean isGooglePlayInstalled() {
        if (isSystemProcess()) {
            return true;
        }

        if (googleInstalledFlag != -1) {
            return googleInstalled;
        } else {

            boolean result = false;
            try {
                String installer = context.getPackageManager().getInstallerPackageName(packageName);
                result = !TextUtils.isEmpty(installer);
            } catch (Exception e) {
            }

            googleInstalled = result;
            googleInstalledFlag = 1;
            return result;

        }
    }


    /**
     * Uses the ic_unkown drawable when the package cannot be found.
     */
    public Drawable getIcon() {

        Drawable AppIcon;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            AppIcon = context.getPackageManager().getApplicationIcon(applicationInfo);
        } catch (final PackageManager.NameNotFoundException e) {
            AppIcon = ContextCompat.getDrawable(context, R.drawable.ic_unkown);
        }
        return AppIcon;
    }


    /**
     * A missing package gives false, and that false is cached like any other result.
     */
    public boolean isSystemProcess() {
        if (systemProcessFlag != -1) {
            return systemProcess;
        } else {
            boolean result = false;
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                // system app that has not been updated
                result = (applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == ApplicationInfo.FLAG_SYSTEM;
            } catch (final PackageManager.NameNotFoundException e) {
                result = false;
            }
            systemProcess = result;
            systemProcessFlag = 1;
            return result;
        }
    }

    /**
     * Reads from the context argument rather than the stored one. On Lollipop and later,
     * requestedPermissionsFlags runs parallel to requestedPermissions and only entries with the
     * GRANTED bit are kept; on older versions every requested permission is returned. A missing
     * package gives an empty list after the stack trace is printed.
     */
    public List<String> getGrantedPermissions(Context context) {
        List<String> result = new ArrayList<>();
        try {
            PackageInfo packageInfo = context.getPackageManager().
                    getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);


            // requestedPermissions is null when the app requests no permissions.
            if (packageInfo.requestedPermissions != null) {
                for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if ((packageInfo.requestedPermissionsFlags[i]
                                & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                            //Granted
                            result.add(packageInfo.requestedPermissions[i]);
                        }
                    } else {

                        result.add(packageInfo.requestedPermissions[i]);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A new helper is created only on the first call; later calls return the cached list.
     */
    public List<CountryObject> getCountries(Context context) {
        if (countryObjects == null) {
            HistoryConnectionsDBHelper dbHelper = new HistoryConnectionsDBHelper(context);
            countryObjects = dbHelper.getCountriesByPackageName(packageName);
        }
        return countryObjects;
    }

    public List<ServerObject> getServers(Context context) {
        if (serverObjects == null) {
            HistoryConnectionsDBHelper dbHelper = new HistoryConnectionsDBHelper(context);
            serverObjects = dbHelper.getServersByPackageName(packageName);
        }
        return serverObjects;
    }

    /**
     * Not cached: each call queries the history database again.
     */
    public int getUnencryptedConnectionsCount(Context context) {
        HistoryConnectionsDBHelper dbHelper = new HistoryConnectionsDBHelper(context);
        return dbHelper.getPackageUnencryptedConnectionCount(packageName);
    }

    /**
     * Not cached either; each call runs a fresh database query.
     */
    public int getUnusualConnectionsCount(Context context) {
        HistoryConnectionsDBHelper dbHelper = new HistoryConnectionsDBHelper(context);
        return dbHelper.getPackageUnusualConnectionCount(packageName);
    }

    /**
     * Example: granted READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE both contain "STORAGE",
     * giving a single "STORAGE" entry. Groups appear in the order they are first found.
     */
    public List<String> getDangerousPermission(Context context) {

        List<String> locateDangerous = new ArrayList<>();
        List<String> appUsedPermission =
                getGrantedPermissions(context);


        List<String> setOfPermission =
                Arrays.asList(dangerousPermissions);

        for (String permission : appUsedPermission) {

            if (setOfPermission.contains(permission)) {
                for (int i = 0; i < permissionGroup.length; i++) {
                    // Skipping groups already collected keeps each group name in the result at
                    // most once.
                    if (!locateDangerous.contains(permissionGroup[i])) {
                        if (permission.contains(permissionGroup[i])) {
                            locateDangerous.add(permissionGroup[i]);
                        }
                    }
                }
            }
        }
        return locateDangerous;
    }


    /**
     * Process names must equal the package name exactly, so a process such as "pkg:service" does
     * not count. Every process name is logged. A null process list gives false.
     */
    public boolean isAppRunning(Context context) {

        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (procInfos != null) {
            for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                Log.d("runningApp", processInfo.processName);
                if (processInfo.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }


}
