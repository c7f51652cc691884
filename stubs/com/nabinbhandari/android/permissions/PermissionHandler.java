/*
 * Stand-in for com.nabinbhandari.android.permissions (not served here): told when every asked
 * permission is granted.
 */
package com.nabinbhandari.android.permissions;

public abstract class PermissionHandler {
    public abstract void onGranted();
}
