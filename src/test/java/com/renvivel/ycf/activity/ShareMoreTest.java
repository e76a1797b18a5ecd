package com.renvivel.ycf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.funcam.ShareDialog2;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/** "More" on the photo result's share panel opens the share chooser; an app picked there gets the exported photo. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareMoreTest {
    /** An installed app of the package and label whose activity takes a shared image or text; that activity. */
    public static ComponentName installSender(String packageName, String label) throws Exception {
        // The activity name is the package plus ".ShareActivity", for example
        // com.example.notes.ShareActivity.
        ComponentName sender = new ComponentName(packageName, packageName + ".ShareActivity");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // addActivityIfNotPresent returns the ActivityInfo, and the label set on it is what the
        // app shows as the target's name; if the activity is already there, its label is replaced.
        shadowOf(pm).addActivityIfNotPresent(sender).nonLocalizedLabel = label;
        // The filter takes ACTION_SEND for images and plain text; the DEFAULT category is needed
        // for the activity to match implicit intents started with startActivity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        filter.addDataType("text/plain");
        shadowOf(pm).addIntentFilterForActivity(sender, filter);
        return sender;
    }

    /** The camera's photo result screen, as the camera opens it with its red photo. */
    static FunGifActivity photoResult() {
        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ImageBufferWrapper buffer = new ImageBufferWrapper();
        buffer.attachBitmap(photo);
        // The buffer is registered under id -7 before the activity is built, so it is already in
        // place when the screen starts.
        ViewEngine.getInstance().setImageBuffer(-7L, buffer);
        buffer.release();
        FunGifActivity result = Robolectric.buildActivity(FunGifActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FunGifActivity.class)).setup().get();
        // One idle lets the screen's posted startup work run before the caller starts clicking.
        ShadowLooper.idleMainLooper();
        return result;
    }

    @Test
    public void shareTargetsShowTheirWordsOnOneLine() throws Exception {
        // Installs the two senders whose buttons the loop below checks.
        installSender("com.instagram.android", "Instagram");
        installSender("com.facebook.katana", "Facebook");
        FunGifActivity result = photoResult();
        // performClick returns true only when a click listener handled the click.
        assertTrue(result.findViewById(R.id.shareButton).performClick());
        ShadowLooper.idleMainLooper();
        for (int id : new int[]{R.id.instagramButton, R.id.facebookButton}) {
            TextView word = result.findViewById(id).findViewById(R.id.appNameTextView);
            assertTrue(word.getText() + " is not shown", word.isShown());
            // The line count comes from the laid-out text, so a label that wraps gives a count
            // above 1.
            assertEquals(word.getText() + " is broken", 1, word.getLineCount());
        }
    }

    @Test
    public void moreOpensTheChooserThatSharesThePhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Mounted storage, both storage permissions and a media provider give the exported photo
        // somewhere to be written and later read back.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildContentProvider(CameraResultSaveTest.MediaProvider35.class).create(MediaStore.AUTHORITY);
        // The only sender installed in this test, so the chooser should list exactly this one app.
        ComponentName notes = installSender("com.example.notes", "Notes");
        FunGifActivity result = photoResult();
        assertTrue(result.findViewById(R.id.shareButton).performClick());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the screen's click throttle
        assertTrue(result.findViewById(R.id.moreButton).performClick());
        // The chooser may appear only after background work finishes, so each round advances the
        // looper 100 ms and also sleeps 30 ms of real time, for up to 100 rounds.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof ShareDialog2); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }

        assertTrue("no share chooser", ShadowDialog.getLatestDialog() instanceof ShareDialog2);
        ShareDialog2 chooser = (ShareDialog2) ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        RecyclerView apps = chooser.findViewById(R.id.shareRecyclerView);
        assertEquals("the chooser lists the app", 1, apps.getAdapter().getItemCount());
        // The view holder exists only for a laid-out row; clicking it stands in for the user
        // picking the app.
        apps.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent sent = shadowOf(result).getNextStartedActivity();
        assertNotNull("the picked app was not started", sent);
        assertEquals(notes, sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The EXTRA_STREAM URI is opened through the content resolver, so the bytes come from
        // wherever the export stored them.
        try (InputStream in = app.getContentResolver().openInputStream((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM))) {
            Bitmap shared = BitmapFactory.decodeStream(in);
            // Width 80 matches the source photo. The centre pixel (40, 30) is tested with
            // thresholds instead of an exact value, red above 200 and blue below 60, so small
            // colour changes from encoding still pass.
            assertEquals(80, shared.getWidth());
            int pixel = shared.getPixel(40, 30);
            assertTrue("the shared image is not the photo", Color.red(pixel) > 200 && Color.blue(pixel) < 60);
        }
    }
}
