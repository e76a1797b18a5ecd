package com.torletro.you;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.torletro.you.utility.Permission.Permission;
import com.torletro.you.utility.Permission.PermissionCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the chat module's pages: asks for runtime permissions and hands each answer to the
 * callback given for it (see PermissionHelper).
 */
public class BaseActivity extends FragmentActivity {
    private final Map<Integer, PermissionCallback> permissionCallbacks = new HashMap<>();

    /** This page as an Activity, for anonymous classes that need a Context. */
    public android.app.Activity asActivity() {
        return this;
    }

    /** Asks the user for the permission; the callback hears whether it was granted. */
    public void requestPermission(Permission permission, PermissionCallback callback) {
        if (ActivityCompat.checkSelfPermission(this, permission.getAndroidName()) == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
            return;
        }
        permissionCallbacks.put(permission.getCode(), callback);
        ActivityCompat.requestPermissions(this, new String[]{permission.getAndroidName()}, permission.getCode());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionCallback callback = permissionCallbacks.remove(requestCode);
        if (callback != null) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        }
    }
}
