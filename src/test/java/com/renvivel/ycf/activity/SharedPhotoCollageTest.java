package com.renvivel.ycf.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.collageComposer.CollageLayout;
import com.renvivel.ycf.kernelctrl.collageComposer.CollageTemplateParser;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.pages.librarypicker.PickedFragment;
import com.renvivel.ycf.widgetpool.collageBasicView.CollageBasicViewFragment;
import com.renvivel.ycf.widgetpool.toolbar.EditPhotoTest;
import com.renvivel.ycf.widgetpool.toolbar.PickPhotoTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** A gallery photo shared into the app's photo picker arrives picked for a collage; a second photo touched in the grid joins it. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedPhotoCollageTest {
    @After
    public void closeSessions() {
        StatusManager.getInstance().clearEditStates();
        StatusManager.getInstance().setImageIds(null, null);
        StatusManager.getInstance().setSelectedId(-1);
        ViewEngine.getInstance().reset();
        // The test's media store and photos, which no other test should see.
        RuntimeEnvironment.getApplication().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null);
        for (String name : new String[]{"shared-red.jpg", "shared-blue.jpg"}) {
            new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name).delete();
        }
    }

    @Test
    public void sharedPhotoArrivesPickedAndASecondTouchedJoinsItInTheCollage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap pixels = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        pixels.eraseColor(Color.RED);
        long red = EditPhotoTest.addPhoto(app, "shared-red.jpg", pixels); // in a new media store
        pixels.eraseColor(Color.BLUE);
        long blue = EditPhotoTest.storePhoto(app, "shared-blue.jpg", pixels, 999, 7); // in the same album
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, red));
        assertTrue("the share chooser offers no photo picker", app.getPackageManager().queryIntentActivities(share, 0).stream()
                .anyMatch(offer -> offer.activityInfo.name.equals(LibraryPickerActivity.class.getName())));
        share.setClass(app, LibraryPickerActivity.class); // the user picks it
        for (long[] picks : new long[][]{{red}, {red, blue}}) {
            LibraryPickerActivity picker = Robolectric.buildActivity(LibraryPickerActivity.class, share).setup().get();
            EditPhotoTest.settle();
            PickedFragment strip = (PickedFragment) picker.getFragmentManager().findFragmentById(R.id.fragment_picker_picked);
            assertArrayEquals("the shared photo is not picked", new long[]{red}, strip.getPickedIds());
            assertEquals("Apply does not show", 1, PickPhotoTest.shownWords(picker, R.string.collage_tool_bar_apply).size());
            if (picks.length == 2) {
                EditPhotoTest.tapPhoto(picker, blue);
                EditPhotoTest.settle(); // the picker takes no other touch for 400 ms after one
            }
            assertArrayEquals("the strip does not hold the photos picked, in order", picks, strip.getPickedIds());
            assertEquals("the strip does not show them", picks.length, ((ViewGroup) picker.findViewById(R.id.pickedItemContainer)).getChildCount());
            FunCamActivityTest.touch(picker.getWindow().getDecorView(), picker.findViewById(R.id.topToolBarApplyBtnContainer));
            Intent open = shadowOf(picker).getNextStartedActivity();
            assertEquals("Apply did not open the collage", CollageViewActivity.class.getName(), open.getComponent().getClassName());
            CollageViewActivity page = Robolectric.buildActivity(CollageViewActivity.class, open).setup().get();
            CollageLayout cells = ((CollageBasicViewFragment) page.getViewerFragment()).getCollageLayout();
            for (int i = 0; i < 200 && !cells.isReady(); i++) {
                CollageViewActivityTest.idle();
            }
            Bitmap shot = EditPhotoTest.screenshot(page, "SharedPhotoCollage-" + picks.length);
            int cell = 0;
            for (int i = 0; i < cells.getChildCount(); i++) {
                View view = cells.getChildAt(i);
                if (view.getTag() instanceof CollageTemplateParser.Collage.Image) {
                    int[] at = new int[2];
                    view.getLocationInWindow(at);
                    int pixel = shot.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
                    long shown = Color.red(pixel) > 200 && Color.blue(pixel) < 60 ? red : Color.blue(pixel) > 200 && Color.red(pixel) < 60 ? blue : -1;
                    assertEquals("cell " + cell + " shows " + Integer.toHexString(pixel), picks[cell++], shown);
                }
            }
            assertEquals("the collage has not one cell a photo", picks.length, cell);
        }
    }
}
