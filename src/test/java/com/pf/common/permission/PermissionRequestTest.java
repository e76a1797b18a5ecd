/*
 * Tests PermissionRequest for the camera permission on Robolectric activities. Without the
 * permission, request() shows an AlertDialog with the hint text: the negative button completes the
 * future with false and finishes the activity, while the positive button opens the app's settings
 * page for a result and completes the future with true once that result comes back. With the
 * permission granted, hasPermissionsGranted is true and the observable yields true.
 */
package com.pf.common.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.common.util.concurrent.ListenableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/** Camera and storage pages ask for permissions: a refused permission shows the hint dialog, which leads to settings or out of the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionRequestTest {
    /**
     * Builds a fresh request bound to the given activity, so the dialog and any finish apply to
     * that activity.
     */
    private static PermissionRequest cameraRequest(Activity activity) {
        return PermissionRequest.with(activity).setPermissions(Collections.singletonList(Manifest.permission.CAMERA))
                .setHintText("Camera is needed").setGoToSettingsText("Settings").setLeaveText("Leave")
                .enableFinish().build();
    }

    @Test
    public void refusedPermissionOffersSettingsOrLeavesThePage() throws Exception {
        Activity leaving = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionRequest request = cameraRequest(leaving);
        // Robolectric grants nothing unless told to, so the camera permission starts out missing.
        assertFalse(request.hasPermissionsGranted());
        ListenableFuture<Boolean> left = request.request();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Camera is needed", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles the main looper so work posted by the click runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(left.get());
        assertTrue(leaving.isFinishing());

        Activity staying = Robolectric.buildActivity(Activity.class).setup().get();
        ListenableFuture<Boolean> returned = cameraRequest(staying).request();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings page is started for a result, with the app's package as its data URI.
        Intent settings = shadowOf(staying).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + staying.getPackageName(), settings.getDataString());
        // The future stays open while the settings page is away.
        assertFalse(returned.isDone());
        // Coming back with RESULT_CANCELED still completes the future with true, and the activity
        // is not finished.
        shadowOf(staying).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(returned.get());
        assertFalse(staying.isFinishing());
    }

    @Test
    public void grantedPermissionNeedsNoPrompt() {
        // Grants CAMERA on the shadow application before the request is built.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionRequest request = cameraRequest(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(request.hasPermissionsGranted());
        // Blocks for the observable's first value, which must be true.
        assertTrue(request.requestObservable().blockingFirst());
    }
}
