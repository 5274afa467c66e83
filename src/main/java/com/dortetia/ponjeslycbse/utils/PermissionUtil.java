package com.dortetia.ponjeslycbse.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks and asks for the runtime permissions the notes, gallery and circular screens need.
 */
public class PermissionUtil {

    private static final int REQUEST_PERMISSIONS = 100;

    /**
     * True when the storage permissions are granted; asks for nothing.
     */
    public static boolean isAllPermissionGranted_status(Activity activity) {
        return missing(activity, ConstValue.ALL_REQUIRED_PERMISSION).isEmpty();
    }

    /**
     * True when the storage permissions are granted; otherwise asks the user for the missing
     * ones and returns false (the caller's action can be tried again once they are given).
     */
    public static boolean isAllPermissionGranted(Activity activity) {
        return askIfMissing(activity, ConstValue.ALL_REQUIRED_PERMISSION);
    }

    /**
     * Same as isAllPermissionGranted for the camera and the storage permissions, which picking or
     * taking a picture needs.
     */
    public static boolean isCamPermissionGranted(Activity activity) {
        String[] permissions = new String[ConstValue.ALL_REQUIRED_PERMISSION.length + 1];
        permissions[0] = Manifest.permission.CAMERA;
        System.arraycopy(ConstValue.ALL_REQUIRED_PERMISSION, 0, permissions, 1, ConstValue.ALL_REQUIRED_PERMISSION.length);
        return askIfMissing(activity, permissions);
    }

    private static boolean askIfMissing(Activity activity, String[] permissions) {
        List<String> missing = missing(activity, permissions);
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        return false;
    }

    private static List<String> missing(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
