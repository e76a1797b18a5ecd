package com.torletro.you.utility.Permission;

/**
 * Result of a runtime permission request made through PermissionHelper.requestPermission.
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied();
}
