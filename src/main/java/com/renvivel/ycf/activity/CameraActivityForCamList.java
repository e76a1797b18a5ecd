/*
 * Runs the camera screen in list mode: it sets camListMode before the parent builds its
 * controller, and it listens to status-panel events only while resumed. A result from a child
 * activity is passed on, and the activity closes on OK or FIRST_USER. Back simply finishes instead
 * of relaunching the fun-cam task.
 */
package com.renvivel.ycf.activity;

import android.content.Intent;
import android.os.Bundle;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.utility.ViewName;

public class CameraActivityForCamList
extends CameraActivity
implements StatusManager.PanelListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because CameraActivity reads the flag when it
        // constructs CameraCtrl.
        this.camListMode = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the child's result code up unchanged. Other codes, such as RESULT_CANCELED, leave
        // this screen open.
        this.setResult(resultCode);
        if (resultCode == RESULT_OK || resultCode == RESULT_FIRST_USER) {
            this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusManager.getInstance().setCurrentImageId(-8L);
        // Registered after super.onResume and removed in onPause, so the listener is active only
        // while resumed.
        StatusManager.getInstance().addPanelListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatusManager.getInstance().removePanelListener(this);
        Globals.getInstance().setCurrentViewName((ViewName) null);
    }

    @Override
    public void onPanelChanged(StatusManager.Panel panel) {
    }

    @Override
    public void onSelectedId(Long panelId) {
    }

    @Override
    public boolean goBack() {
        // Calls CameraActivity.finish, which clears the exception guard. It skips the task
        // relaunch done by the parent's goBack.
        super.finish();
        return true;
    }
}
