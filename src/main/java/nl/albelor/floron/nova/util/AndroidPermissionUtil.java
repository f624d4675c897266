/*
 * Checks runtime grants for fine location and external-storage writing, and reads the device's
 * ANDROID_ID. Both access checks go through hasPermission, which compares the ContextCompat result
 * with PERMISSION_GRANTED. The request codes and permission arrays are constants for callers that
 * issue permission requests, and nothing in this class uses them.
 */
package nl.albelor.floron.nova.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

public class AndroidPermissionUtil {

    /**
     * Distinct codes let a permission-result callback tell which request it is answering.
     */
    public final static int INITIAL_REQUEST = 100;
    public final static int ACCESS_FINE_LOCATION_REQUEST = 101;
    public final static int WRITE_EXTERNAL_STORAGE_REQUEST = 102;
    public final static int WRITE_EXTERNAL_STORAGE_REQUEST_BASE = 103;

    /**
     * Combines the two single-permission arrays for one request at startup.
     */
    public static final String[] INITIAL_PERMS = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] LOCATION_PERMS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static final String[] STORAGE_PERMS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private AndroidPermissionUtil() { //prevent instantiation
    }

    public static boolean canAccessLocation(Context context) {
        return (hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION));
    }

    public static boolean canAccessStorage(Context context) {
        return (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    /**
     * Returns true only for PERMISSION_GRANTED, so a denied permission gives false.
     */
    private static boolean hasPermission(Context context, String perms) {
        return (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, perms));
    }

    /**
     * Suppresses the lint warning about reading a hardware identifier.
     */
    @SuppressLint("HardwareIds")
    public static String getUnique(Context context) {
        // On API 26 and higher, ANDROID_ID differs per app signing key and user, and it can change
        // after a factory reset.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
