/*
 * Base activity for the app's screens, adding one helper that checks a runtime permission and
 * starts the system request when it is missing.
 */
package com.jaltanex.celeb.activity;

import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Base class of the app's screens.
 */
public class RazrActivity extends AppCompatActivity {

    /**
     * True when the permission is already granted; otherwise asks for it and returns false, so the
     * caller goes on from onRequestPermissionsResult with the same request code.
     */
    public boolean checkAndRequestPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The answer arrives later in onRequestPermissionsResult, so false here means "pending",
        // not "denied".
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        return false;
    }
}
