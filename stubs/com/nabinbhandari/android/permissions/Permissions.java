/*
 * Stand-in for com.nabinbhandari.android.permissions (not served here): checks the permissions
 * for real; calls onGranted when all are granted, else asks for the missing ones from
 * PermissionsActivity, which calls onGranted once the user grants them all.
 */
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Permissions {
    public static final int REQUEST_CODE = 6739;

    /**
     * The rationale and options are ignored here; the library shows them in a dialog.
     */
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
        } else {
            PermissionsActivity.handler = handler;
            context.startActivity(new Intent(context, PermissionsActivity.class)
                    .putExtra(PermissionsActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0]))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static class Options {
        public Options setRationaleDialogTitle(String title) {
            return this;
        }
    }
}
