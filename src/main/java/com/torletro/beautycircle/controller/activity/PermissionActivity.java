/*
 * Asks for runtime permissions on behalf of a caller and then routes to a success or fail screen.
 * It reads the must-have and nice-to-have permission lists, the target classes, an optional
 * success intent and a hint string from the launching intent's extras. These lists go to a
 * PermissionHelper along with a granted callback and a rationale callback. Permission and activity
 * results are forwarded to the helper. The helper is attached in onCreate and detached in
 * onDestroy, and an analytics session runs from onStart to onStop.
 */
package com.torletro.beautycircle.controller.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torletro.beautycircle.R;
import com.renvivel.analytics.AnalyticsTracker;
import com.renvivel.utility.PermissionHelper;

import java.util.ArrayList;

@SuppressLint("Registered")
public class PermissionActivity extends Activity{

    private Intent successIntent;
    private Class successClass;
    private Class failClass;
    private ArrayList<String> mustHavePermissions;
    private ArrayList<String> niceToHavePermissions;
    private String hintMessage;
    private PermissionHelper permissionHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bc_activity_dialog_transparent);

        permissionHelper = new PermissionHelper();
        permissionHelper.attach(this);

        // getExtras() is used without a null check, so callers must always start this activity
        // with extras set.
        mustHavePermissions = getIntent().getExtras().getStringArrayList("PermissionMustHaveList");
        niceToHavePermissions = getIntent().getExtras().getStringArrayList("PermissionNiceToHaveList");
        successClass = (Class) getIntent().getExtras().getSerializable("PermissionSuccessClass");
        failClass = (Class) getIntent().getExtras().getSerializable("PermissionFailClass");
        // Optional; when present, launchSuccess copies it so the caller's own extras reach the
        // success screen.
        successIntent = getIntent().getParcelableExtra("PermissionSuccessIntent");
        hintMessage = getIntent().getExtras().getString("PermissionHintString");

        // The flag defaults to false; when true, the background is set to a fully transparent
        // colour (alpha 0).
        if(getIntent().getExtras().getBoolean("PermissionTransparent" , false)) {
            View view = findViewById(R.id.permission_background);
            view.setBackgroundColor(0x00000000);
        }
        // The callbacks read mustHavePermissions, hintMessage and the target classes, all of which
        // are assigned above this call.
        permissionHelper.init(mustHavePermissions, niceToHavePermissions, new GrantedRunnable(), new RationaleRunnable());
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.startSession(this, getApplicationContext().getString(R.string.share_flurry_app_key));
        AnalyticsTracker.trackSessionStart();
    }

    @Override
    protected void onStop() {

        AnalyticsTracker.endSession(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Matches the attach in onCreate, so the helper no longer holds this activity after it is
        // destroyed.
        permissionHelper.attach(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(permissionHelper != null)
            permissionHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The default handling runs only when there is no helper or the helper reports that it did
        // not handle this request code.
        if(!(permissionHelper != null && permissionHelper.handlePermissionResult(requestCode)))
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Starts successClass only when one was given, using a copy of successIntent or an empty
     * intent. In either case the same intent becomes the RESULT_OK result for a caller using
     * startActivityForResult.
     */
    private void launchSuccess() {
        Intent intent;
        if (successIntent != null)
            intent = new Intent(successIntent);
        else
            intent = new Intent();

        if (successClass != null) {
            intent.setClass(getApplicationContext(), successClass);
            startActivity(intent);
        }
        setResult(RESULT_OK, intent);
    }

    /**
     * Unlike the success path, this always starts from an empty intent, so no caller extras are
     * carried to the fail screen.
     */
    private void launchFail() {
        Intent intent = new Intent();
        if (failClass != null) {
            intent.setClass(getApplicationContext(), failClass);
            startActivity(intent);
        }
        setResult(RESULT_CANCELED, intent);
    }

    private class GrantedRunnable implements Runnable {
        @Override
        public void run() {
            launchSuccess();
            finish();
        }
    }

    private class RationaleRunnable implements Runnable {
        @Override
        public void run() {
            // If the helper reports that no dialog was shown, the fail path runs at once.
            // Otherwise the outcome is left to the SuccessRunnable and FailRunnable passed in.
            if(!permissionHelper.showPermissionDialog(mustHavePermissions, hintMessage, getString(R.string.bc_button_go_to_app_setting) ,getString(R.string.bc_button_go_to_leave), new SuccessRunnable(), new FailRunnable())) {
                launchFail();
                finish();
            }
        }
    }

    private class SuccessRunnable implements Runnable {
        @Override
        public void run() {
            launchSuccess();
            finish();
        }
    }

    private class FailRunnable implements Runnable {
        @Override
        public void run() {
            launchFail();
            finish();
        }
    }
}
