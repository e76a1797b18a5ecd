package com.renvivel.ycf.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.KeyEvent;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.masteraccess.Exporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** Retake and the back key leave the camera's result screens (the photo's FunGifActivity, the video's FunPlayActivity). */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraResultBackTest {
    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void retakeClosesThePhotoResult() {
        // What the camera does with its photo before it opens the result screen.
        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ImageBufferWrapper buffer = new ImageBufferWrapper();
        buffer.attachBitmap(photo);
        ViewEngine.getInstance().setImageBuffer(-7L, buffer);
        buffer.release();
        FunGifActivity result = Robolectric.buildActivity(FunGifActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FunGifActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();

        assertTrue(result.findViewById(R.id.retakeButton).performClick());
        ShadowLooper.idleMainLooper();
        assertTrue("Retake left the photo result open", result.isFinishing());
    }

    @Test
    public void backKeyClosesTheVideoResult() throws Exception {
        File recording = new File(RuntimeEnvironment.getApplication().getCacheDir(), "back.mp4");
        Files.write(recording.toPath(), new byte[1000]);
        Exporter.VideoSaveInfo info = new Exporter.VideoSaveInfo.Builder().setPath(recording.getPath())
                .setDuration(3000).setTimestamp(System.currentTimeMillis()).setSize(1000).build();
        FunPlayActivity result = Robolectric.buildActivity(FunPlayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FunPlayActivity.class).putExtra("INTENT_VIDEO_SAVE_INFO", info))
                .setup().get();
        ShadowLooper.idleMainLooper();

        result.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        result.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue("the back key left the video result open", result.isFinishing());
    }
}
