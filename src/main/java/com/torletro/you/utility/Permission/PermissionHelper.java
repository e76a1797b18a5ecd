/*
 * Wraps runtime permissions for the app: it builds hint dialogs through the PermissionRequest
 * builder, checks whether a permission is held, and passes requests on to the app's base activity
 * classes. Below API level M, hasPermission returns true without checking anything, whatever the
 * activity type. From M upward, hasPermission accepts only BaseActivity or BaseFragmentActivity
 * and throws IllegalArgumentException for any other activity. requestPermission applies the same
 * type rule at every API level.
 */
package com.torletro.you.utility.Permission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.torletro.you.BaseActivity;
import com.torletro.you.BaseFragmentActivity;
import com.torletro.you.StringIds2;
import com.google.common.collect.ImmutableList;
import com.pf.common.permission.PermissionRequest;
import com.pf.common.rx.SingleObservers;

import io.reactivex.Single;

public class PermissionHelper
{
    public static void showStoragePermissionDialog(Activity activity, final Runnable runnable)
    {
        PermissionRequest.Builder builder = createPermissionDialog(activity, StringIds2.u_permission_storage_fail_toast);
        builder.setPermissions(ImmutableList.of(Permission.STORAGE.getAndroidName()));
        // The builder starts with the storage-failure hint, and setPermissions lists the single
        // manifest name that Permission.STORAGE maps to.
        builder.enableFinish();
        PermissionRequest request = builder.build();
        // The request observable is wrapped as a Single, and only onGranted is overridden, so the
        // runnable runs only after the permission is granted.
        Single.fromObservable(request.requestObservable()).subscribe(SingleObservers.singleObserver(new PermissionRequest.PermissionCallback(request) {
            public void onGranted()
            {
                runnable.run();
            }
        }));
    }

    /**
     * checkSelfPermission exists only from API 23, and the lint warning is suppressed because
     * isBelowMarshmallow returns before that call on older devices.
     */
    @SuppressLint("NewApi")
    public static boolean hasPermission(Permission permission, Activity currentActivity) {
        if (isBelowMarshmallow()) {
            return true;
        }
        if (currentActivity instanceof BaseActivity || currentActivity instanceof BaseFragmentActivity) {
            if (currentActivity.checkSelfPermission(permission.getAndroidName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                return true;
            }
        }
        throw new IllegalArgumentException("wrong type of currentActivity:" + currentActivity.getClass().getName());
    }

    private static boolean isBelowMarshmallow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * Returns the builder without building it, so callers can set the permissions and options
     * first, as showStoragePermissionDialog does.
     */
    public static PermissionRequest.Builder createPermissionDialog(Activity activity, int hintId){
        PermissionRequest.Builder builder = PermissionRequest.with(activity);
        builder.setHintText(activity.getString(hintId));
        builder.setGoToSettingsText(activity.getString(StringIds2.u_button_go_to_app_setting));
        builder.setLeaveText(activity.getString(StringIds2.u_button_go_to_leave));
        return builder;
    }

    /**
     * Unlike hasPermission, this does not check the API level; the request always goes to the
     * activity's own requestPermission.
     */
    public static void requestPermission(Permission permission, PermissionCallback callback, Activity currentActivity) {
        if (currentActivity instanceof BaseActivity) {
            ((BaseActivity) currentActivity).requestPermission(permission, callback);
        } else if (currentActivity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) currentActivity).requestPermission(permission, callback);
        } else
            throw new IllegalArgumentException("wrong type of currentActivity:" + currentActivity.getClass().getName());
    }
}
