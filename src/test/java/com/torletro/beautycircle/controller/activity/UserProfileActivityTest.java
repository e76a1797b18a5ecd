package com.torletro.beautycircle.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.OutputStream;

/** The profile editor: a new avatar taken with the camera app is written where the page reads it. */
@RunWith(AppTestRunner.class)
public class UserProfileActivityTest {

    @Rule
    public final TestRule mountAndSignOut = FeedTestSupport.mountAndSignOut();

    @Test
    public void theCameraForANewAvatarGetsAPlaceItMayWriteThePhotoTo() throws Exception {
        // The editor is built without intent extras. Touching the avatar opens the chooser dialog.
        UserProfileActivity page = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        page.findViewById(R.id.profile_avatar).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // the camera
        // Idling the main looper runs the work the item click posted, so the camera intent has
        // been started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(page).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // What Android does with an intent that leaves the app for an app of target SDK 24 and later.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        try {
            ReflectionHelpers.callInstanceMethod(camera, "migrateExtraStreamToClipData", ClassParameter.from(Context.class, page));
            ReflectionHelpers.callInstanceMethod(camera, "prepareToLeaveProcess", ClassParameter.from(Context.class, page));
        } finally {
            // Turned off in finally so the StrictMode setting does not carry into later tests.
            ReflectionHelpers.callStaticMethod(StrictMode.class, "disableDeathOnFileUriExposure");
        }
        // The camera app can store the photo only if the intent grants write access to the output
        // URI.
        assertEquals(Intent.FLAG_GRANT_WRITE_URI_PERMISSION, camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        // Writing through the content resolver shows the URI is writable by the app itself.
        try (OutputStream out = page.getContentResolver().openOutputStream(output)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Three bytes written give a file of length 3, named by the URI's last path segment, in
        // the external Pictures folder.
        assertEquals(3, new File(page.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()).length());
    }
}
