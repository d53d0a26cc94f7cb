package com.yf.qinkeshi.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions. The request codes are the ones the screens switch on: 1 GET_ACCOUNTS,
 * 2 CAMERA, 7 READ_EXTERNAL_STORAGE, 8 WRITE_EXTERNAL_STORAGE, and 100 for all of them asked
 * together.
 */
public class PermissionUtils {

    public static final int CODE_GET_ACCOUNTS = 1;
    public static final int CODE_CAMERA = 2;
    public static final int CODE_READ_EXTERNAL_STORAGE = 7;
    public static final int CODE_WRITE_EXTERNAL_STORAGE = 8;
    public static final int CODE_MULTI_PERMISSION = 100;

    private static final String[] MULTI_PERMISSIONS = new String[]{
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Called with the request code once its permissions are held.
     */
    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    /**
     * Asks for whichever of the permissions are not held yet, under CODE_MULTI_PERMISSION. When
     * all are held already (always so before Android 6, where they are granted at install)
     * grant is told at once.
     */
    public static void checkPermissions(Activity activity, PermissionGrant grant) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            grant.onPermissionGranted(CODE_MULTI_PERMISSION);
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : MULTI_PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            grant.onPermissionGranted(CODE_MULTI_PERMISSION);
        } else {
            activity.requestPermissions(missing.toArray(new String[missing.size()]), CODE_MULTI_PERMISSION);
        }
    }

    /**
     * Hands an onRequestPermissionsResult on: grant hears the code when every permission asked
     * for was granted; otherwise a toast says the permission was refused.
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                int[] grantResults, PermissionGrant grant) {
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            grant.onPermissionGranted(requestCode);
        } else {
            T.showShort(activity, "Permission denied: " + denied);
        }
    }
}
