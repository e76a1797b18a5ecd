/*
 * Checks how the camera's result screens and the rate-us dialog close, building each screen with
 * Robolectric and idling the main looper after each action. The photo result comes from
 * ShareMoreTest.photoResult; the video result is built from an intent carrying a VideoSaveInfo for
 * a small file in the cache directory. The rate-us helper makes three photo results so the dialog
 * appears, clears the activities they started, and checks its buttons' words, layout and contrast
 * before each use.
 */
package com.renvivel.ycf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.masteraccess.Exporter;
import com.renvivel.ycf.widgetpool.dialogs.RateUsDialog;
import com.renvivel.ycf.widgetpool.toolbar.FrameUndoSaveTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/**
 * Retake and the back key leave the camera's result screens (the photo's FunGifActivity, the video's FunPlayActivity);
 * Later and Rate (whose word reads on its button) leave the rate-us dialog the third result shows.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraResultBackTest {
    @Before
    public void setUp() {
        // Every test starts with external storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void retakeClosesThePhotoResult() {
        FunGifActivity result = ShareMoreTest.photoResult();
        // performClick returns true only when a click listener ran, so the assertion also proves
        // Retake has one.
        assertTrue(result.findViewById(R.id.retakeButton).performClick());
        ShadowLooper.idleMainLooper();
        assertTrue("Retake left the photo result open", result.isFinishing());
    }

    @Test
    public void backKeyClosesTheVideoResult() throws Exception {
        File recording = new File(RuntimeEnvironment.getApplication().getCacheDir(), "back.mp4");
        // The file only needs to exist at the path; its 1000 bytes match the size given to
        // VideoSaveInfo, with a duration of 3000 ms.
        Files.write(recording.toPath(), new byte[1000]);
        Exporter.VideoSaveInfo info = new Exporter.VideoSaveInfo.Builder().setPath(recording.getPath())
                .setDuration(3000).setTimestamp(System.currentTimeMillis()).setSize(1000).build();
        FunPlayActivity result = Robolectric.buildActivity(FunPlayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FunPlayActivity.class).putExtra("INTENT_VIDEO_SAVE_INFO", info))
                .setup().get();
        ShadowLooper.idleMainLooper();

        // Both the down and the up event are sent, making one full back-key press.
        result.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        result.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue("the back key left the video result open", result.isFinishing());
    }

    /** The third photo result's rate-us dialog: its buttons Later (left) and Rate, each with its word beside the other. */
    private static Dialog rateUsOfThirdResult() {
        for (int i = 0; i < 3; i++) {
            ShareMoreTest.photoResult();
        }
        // Clearing here means the later getNextStartedActivity checks see only what the dialog
        // itself starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // what the results started
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no rate-us dialog after the third result", dialog instanceof RateUsDialog && dialog.isShowing());
        TextView later = dialog.findViewById(R.id.MessageDialogButton2);
        TextView rate = dialog.findViewById(R.id.MessageDialogButton1);
        assertEquals("Later", later.getText().toString());
        assertEquals("Rate", rate.getText().toString());
        Rect laterRect = new Rect();
        Rect rateRect = new Rect();
        // getGlobalVisibleRect returns false when no part of a view is visible, so both buttons
        // must be on screen before their widths are compared.
        assertTrue(later.getGlobalVisibleRect(laterRect) && rate.getGlobalVisibleRect(rateRect));
        assertTrue("Later is cut", laterRect.width() >= later.getPaint().measureText("Later"));
        assertTrue("Rate is cut", rateRect.width() >= rate.getPaint().measureText("Rate"));
        assertFalse("the buttons lie over each other", Rect.intersects(laterRect, rateRect));
        // Rate's text must reach a contrast ratio of at least 4.5 against its button, as measured
        // by FrameUndoSaveTest.contrast.
        assertTrue("Rate reads faintly on its button (WCAG contrast below 4.5:1)", FrameUndoSaveTest.contrast(rate) >= 4.5f);
        return dialog;
    }

    @Test
    public void rateUsClosesOnLaterAndOpensTheStoreOnRate() {
        // Each half gets a fresh dialog from three more results; Later must close it and start
        // nothing.
        Dialog dialog = rateUsOfThirdResult();
        assertTrue(dialog.findViewById(R.id.MessageDialogButton2).performClick());
        assertFalse("Later left the dialog open", dialog.isShowing());
        assertNull("Later opened something", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        dialog = rateUsOfThirdResult();
        assertTrue(dialog.findViewById(R.id.MessageDialogButton1).performClick());
        assertFalse("Rate left the dialog open", dialog.isShowing());
        // Rate must close the dialog and start a VIEW intent for the store's details page of this
        // app's package name.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(), store.getDataString());
    }
}
