/*
 * Stand-in for com.nabinbhandari.android.permissions (not served here): checks the permissions
 * for real; calls onGranted when all are granted, else asks Android for the missing ones.
 */
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Permissions {
    public static final int REQUEST_CODE = 6739;

    public static void check(Context context, String[] permissions, String rationale, Options options,
                             PermissionHandler handler) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            handler.onGranted();
        } else if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public static class Options {
        public Options setRationaleDialogTitle(String title) {
            return this;
        }
    }
}
