/*
 * On Android 6.0 and later, checks storage read and write permissions, requests whichever are
 * missing with request code 777 and returns false, so the caller must wait for the activity's
 * permission result before using storage. Returns true when both are granted, or on older versions
 * where install-time grants apply.
 */
package com.jaltanex.celeb.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class RunTimePermission {

    public static boolean checkStoragePermissions( Activity activity) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

            List<String> permissionsRequired = new ArrayList<>();

            int permissionRead = activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int permissionWrite = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionRead != PackageManager.PERMISSION_GRANTED) {
                permissionsRequired.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (permissionWrite != PackageManager.PERMISSION_GRANTED) {
                permissionsRequired.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!permissionsRequired.isEmpty()) {
                ActivityCompat.requestPermissions(activity,
                        permissionsRequired.toArray(new String[permissionsRequired.size()]),
                        777);
                return false;
            }
        }
        return true;
    }
}
