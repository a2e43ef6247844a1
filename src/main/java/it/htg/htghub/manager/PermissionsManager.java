/*
 * Static helpers pair each request code with a fixed permission array. The has methods check the
 * array synchronously through ContextCompat. The request methods pass the same array and its code
 * to ActivityCompat, so the user's answer comes later through the activity callback rather than as
 * a return value.
 */
package it.htg.htghub.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks and requests. The answer reaches the activity's
 * onRequestPermissionsResult with the request code used here (see PermissionActivity).
 */
public class PermissionsManager {

    /**
     * SplashActivity.permissionsKO shows the phone-permission error for request code 1 only.
     */
    public static final int CAMERA_PERMISSIONS_REQUEST = 0;
    public static final int PHONE_PERMISSIONS_REQUEST = 1;

    /**
     * Each array holds one permission. PermissionActivity reports success only when every entry of
     * the result is granted, so an entry added here becomes required.
     */
    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    private static final String[] PHONE_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    public static boolean hasCameraPermissions(Context context) {
        return hasPermissions(context, CAMERA_PERMISSIONS);
    }

    /**
     * Returns at once, and nothing is granted yet. The outcome reaches permissionsOK or
     * permissionsKO with request code 0.
     */
    public static void requestCameraPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, CAMERA_PERMISSIONS_REQUEST);
    }

    public static boolean hasPhonePermissions(Context context) {
        return hasPermissions(context, PHONE_PERMISSIONS);
    }

    public static void requestPhonePermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, PHONE_PERMISSIONS, PHONE_PERMISSIONS_REQUEST);
    }

    /**
     * Stops at the first permission that is not granted. An empty array would give true.
     */
    private static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
