package com.renvivel.utility;

import android.Manifest;
import android.app.Activity;

import com.pf.common.permission.PermissionRequest;
import com.torletro.you.utility.Permission.PermissionHelper;

import java.util.Collections;
import java.util.List;

/**
 * Permission requests of the community pages: the request's dialog texts (hint, go to settings,
 * leave) as the shared helper sets them, asking for storage unless the caller sets other
 * permissions.
 */
public final class PermissionHelperEx {
    private PermissionHelperEx() {
    }

    /** What saving or reading photos needs. */
    public static List<String> getStoragePermissions() {
        return Collections.singletonList(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** An unbuilt request with the hint text hintId that asks for the storage permissions. */
    public static PermissionRequest.Builder createRequestBuilder(Activity activity, int hintId) {
        return PermissionHelper.createPermissionDialog(activity, hintId).setPermissions(getStoragePermissions());
    }
}
