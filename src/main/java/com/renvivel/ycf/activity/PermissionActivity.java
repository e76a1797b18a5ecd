/*
 * Requests permissions on a transparent screen, then routes to a follow-up activity. onCreate
 * reads the permission lists, target classes, hint text and window style from the launching
 * intent. It hands the lists and two callbacks to PermissionHelper, which also receives this
 * activity's permission and activity results. SuccessRunnable starts the success class with a copy
 * of the optional success intent. PermissionDialogRunnable shows a settings-or-leave dialog that
 * picks the success or fail route. Each route sets a result for the caller and finishes.
 */
package com.renvivel.ycf.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renvivel.utility.PermissionHelper;
import com.renvivel.ycf.R;

import java.util.ArrayList;

@SuppressLint("Registered")
public class PermissionActivity extends Activity {
    private PermissionHelper permissionHelper = null;

    private ArrayList<String> mustHaveList, niceToHaveList;
    private Class successClass, failClass;
    private String hintString;
    private Intent successIntent;

    /**
     * Starts failClass without a transition if one was given, and always reports RESULT_CANCELED,
     * passing the empty intent as data when there is no class.
     */
    private void launchFailClass() {
        Intent failIntent = new Intent();

        if (failClass != null) {
            failIntent.setClass(this, failClass);
            startActivity(failIntent);

            // disable transition animation
            overridePendingTransition(0, 0);
        }

        setResult(Activity.RESULT_CANCELED, failIntent);
    }

    /**
     * Copying successIntent carries its extras and action over without altering the stored intent.
     * A failed start reports RESULT_CANCELED instead of RESULT_OK. With no successClass, only
     * RESULT_OK is set.
     */
    private void launchSuccessClass() {
        Intent intent;
        if (successIntent != null) {
            intent = new Intent(successIntent);
        } else {
            intent = new Intent();
        }
        if (successClass != null) {
            try {
                intent.setClass(this, successClass);
                startActivity(intent);

                // disable transition animation
                overridePendingTransition(0, 0);
            } catch (Exception e) {
                setResult(Activity.RESULT_CANCELED, intent);
                return;
            }
        }
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (permissionHelper != null) {
            permissionHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            boolean categoryStyle = bundle.getBoolean("PermissionTitleBar", false);

            // Unless the extra asks for a title bar, the window is made fullscreen with no title.
            // requestWindowFeature has to run before setContentView below.
            if (!categoryStyle) {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            mustHaveList = bundle.getStringArrayList("PermissionMustHaveList");
            niceToHaveList = bundle.getStringArrayList("PermissionNiceToHaveList");
            successClass = (Class)bundle.getSerializable("PermissionSuccessClass");
            failClass = (Class)bundle.getSerializable("PermissionFailClass");
            hintString = bundle.getString("PermissionHintString");
        }

        setContentView(R.layout.bc_activity_dialog_transparent);

        permissionHelper = new PermissionHelper();
        // Attached before init so the helper has an activity to work through; onDestroy detaches
        // it by passing null.
        permissionHelper.attach(this);

        // Read outside the bundle check; when absent, launchSuccessClass starts from an empty
        // intent.
        successIntent = (Intent) getIntent().getParcelableExtra("PermissionSuccessIntent");

        permissionHelper.init(mustHaveList, niceToHaveList, new SuccessRunnable(), new PermissionDialogRunnable());

        // make the background transparent
        View backgroundView = findViewById(R.id.permission_background);
        backgroundView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDestroy() {
        permissionHelper.attach(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Falls back to default handling when there is no helper or the helper does not claim the
        // request code.
        if (permissionHelper == null || !permissionHelper.handlePermissionResult(requestCode)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private class SuccessRunnable implements Runnable {
        @Override
        public void run() {
            launchSuccessClass();
            finish();
        }
    }

    private class PermissionDialogRunnable implements Runnable {

        @Override
        public void run() {
            // Only mustHaveList goes to the dialog. Going to settings takes the success route and
            // leaving takes the fail route, and both finish this activity.
            boolean shown = permissionHelper.showPermissionDialog(mustHaveList, hintString, getString(R.string.bc_button_go_to_app_setting), getString(R.string.bc_button_go_to_leave), new GoToSettingsRunnable(), new LeaveRunnable());

            // failed to show dialog, launch fail class
            if (!shown) {
                launchFailClass();
                finish();
            }
        }
    }

    private class GoToSettingsRunnable implements Runnable {

        @Override
        public void run() {
            launchSuccessClass();
            finish();
        }
    }

    private class LeaveRunnable implements Runnable {

        @Override
        public void run() {
            launchFailClass();
            finish();
        }
    }
}
