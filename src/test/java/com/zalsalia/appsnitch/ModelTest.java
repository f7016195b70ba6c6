/*
 * Checks model helpers directly: how a time stamp's age is worded, how a socket's address and port
 * classify it, which permission groups an app holds, and whether the app is running. Packages come
 * from AppStart's app and install helpers, and running processes are set on Robolectric's
 * ActivityManager shadow.
 */
package com.zalsalia.appsnitch;

import static com.zalsalia.appsnitch.AppStart.app;
import static com.zalsalia.appsnitch.AppStart.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.zalsalia.appsnitch.model.AppObject;
import com.zalsalia.appsnitch.model.SocketObject;
import com.zalsalia.appsnitch.model.TimeStampHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/**
 * The rules the lists rest on: age of a time stamp, kinds of connection, an app's permissions and
 * whether it runs.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readableAge() {
        long now = System.currentTimeMillis();
        assertEquals("Now", TimeStampHelper.readable(now));
        // 90 seconds reads as 1 minute, so partial minutes are dropped.
        assertEquals("1 minute ago", TimeStampHelper.readable(now - 90 * 1000));
        assertEquals("2 hours ago", TimeStampHelper.readable(now - 2 * 3600 * 1000));
        assertEquals("3 days ago", TimeStampHelper.readable(now - 3 * 24 * 3600 * 1000));
        // Eight days is past one week and reads as 1 week, not 8 days.
        assertEquals("1 week ago", TimeStampHelper.readable(now - 8L * 24 * 3600 * 1000));
    }

    SocketObject socket(String ip, String port) {
        // Only ip and port vary; a time stamp of 0 and empty text fields are enough for the
        // classifying methods tested here.
        return new SocketObject(ip, port, 0, "tcp", "com.example.app", "", "", "", "", "");
    }

    @Test
    public void kindsOfConnection() {
        // Port 80 counts as unencrypted but not irregular, 443 is regular, and 8443 is irregular.
        assertTrue(socket("93.184.216.34", "80").isUnencrypted());
        assertFalse(socket("93.184.216.34", "80").isIrregular());
        assertFalse(socket("93.184.216.34", "443").isIrregular());
        assertTrue(socket("93.184.216.34", "8443").isIrregular());
        assertFalse(socket("93.184.216.34", "443").isLocalConnection());
        assertTrue(socket("192.168.1.1", "443").isLocalConnection());
        assertTrue(socket("172.20.0.5", "443").isLocalConnection());
        assertFalse(socket("172.32.0.5", "443").isLocalConnection());
        assertTrue(socket("127.0.0.1", "443").isLocalConnection());
        // The IPv6 loopback text is expected not to count as local.
        assertFalse(socket("::1", "443").isLocalConnection());
    }

    @Test
    public void grantedDangerousPermissionsByGroupAndRunningState() {
        PackageInfo info = app("com.example.app", "App", 10001);
        info.requestedPermissions = new String[]{"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION", "android.permission.SEND_SMS", "android.permission.READ_SMS"};
        int granted = PackageInfo.REQUESTED_PERMISSION_GRANTED;
        // Flags pair with requested permissions by index; the 0 at index 3 leaves
        // ACCESS_FINE_LOCATION not granted.
        info.requestedPermissionsFlags = new int[]{granted, granted, granted, 0, granted, granted};
        install(info);
        AppObject app = new AppObject(context, "com.example.app", 0, 0);
        // The two storage and the two SMS permissions each collapse to one group name, in request
        // order. Location is absent because it is not granted. READ_PHONE_STATE, though granted,
        // adds no entry.
        assertEquals(Arrays.asList("STORAGE", "SMS"), app.getDangerousPermission(context));

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = "com.example.app:remote";
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The test later renames this same process object, and the second check sees the new name.
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));
        // A process whose name ends in ":remote" does not count; only the exact package name does.
        assertFalse(app.isAppRunning(context));
        process.processName = "com.example.app";
        assertTrue(app.isAppRunning(context));
    }
}
