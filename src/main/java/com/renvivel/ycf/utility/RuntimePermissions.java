package com.renvivel.ycf.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.renvivel.ycf.activity.PermissionActivity;
import com.pf.common.objects.ObjectHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * a simple helper class to ask android M permissions
 */
public enum RuntimePermissions {;

    /**
     * Builds one intent for PermissionActivity. Each setter stores an extra under a fixed key, so
     * calling it again replaces the earlier value. Setters return this so calls can chain.
     */
    public static final class PermissionRequest {
        private final Activity activity;
        final private Intent intent = new Intent();

        public PermissionRequest(final Activity activity) {
            // A null activity fails here, not later at start.
            ObjectHelper.checkNotNullWithMessage(activity, "activity == null");
            this.activity = activity;

            intent.setClass(activity, PermissionActivity.class);
        }

        /**
         * Set the fail activity to execute if permission not established.
         */
        public PermissionRequest setFailureClass(Class<?> cls) {
            intent.putExtra("PermissionFailClass", cls);
            return this;
        }

        /**
         * Set the hint string shown by the permission activity.
         */
        public PermissionRequest setHintString(String hintString) {
            intent.putExtra("PermissionHintString", hintString);
            return this;
        }

        /**
         * Set the list of permissions that are nice to have.
         */
        public PermissionRequest setNiceToHaveList(ArrayList<String> niceToHaveList) {
            intent.putStringArrayListExtra("PermissionNiceToHaveList", niceToHaveList);
            return this;
        }

        /**
         * Set the list of permissions that must be granted.
         */
        public PermissionRequest setMustHaveList(ArrayList<String> mustHaveList) {
            intent.putStringArrayListExtra("PermissionMustHaveList", mustHaveList);
            return this;
        }

        public void start() {
            activity.startActivity(intent);
        }

        public void startForResult() {
            // The result returns to the activity's onActivityResult with request code 1000.
            activity.startActivityForResult(intent, PERMISSION_REQUEST_CODE);
        }

        /**
         * Set the success activity to execute if permission established.
         */
        public PermissionRequest setSuccessClass(Class<?> cls) {
            intent.putExtra("PermissionSuccessClass", cls);
            return this;
        }

        /**
         * Set the intent to execute when successed.
         * */
        public PermissionRequest setSuccessIntent(Intent intent) {
            // The given intent is stored as an extra, not started here.
            this.intent.putExtra("PermissionSuccessIntent", intent);
            return this;
        }
    }

    private static final int PERMISSION_REQUEST_CODE = 1000;

    public static PermissionRequest request(Activity context) {
        return new PermissionRequest(context);
    }

    /**
     * Determine whether all specified permissions have been granted for the current app context.
     */
    public static boolean hasPermissions(Context context, Iterable<String> permissions) {
        // An empty iterable gives true.
        ObjectHelper.checkNotNullWithMessage(context, "context == null");
        ObjectHelper.checkNotNullWithMessage(permissions, "permissions == null");

        for (String permission : permissions) {
            // Stops at the first permission not equal to PERMISSION_GRANTED.
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Determine whether all specified permissions have been granted for the current app context.
     */
    public static boolean hasAllPermissions(Context context, String... permissions) {
        // With no arguments this returns true.
        return hasPermissions(context, Arrays.asList(permissions));
    }
}
