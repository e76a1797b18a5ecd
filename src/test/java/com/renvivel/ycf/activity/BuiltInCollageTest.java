package com.renvivel.ycf.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.utility.ViewName;
import com.renvivel.ycf.widgetpool.collageBasicView.CollageBasicViewFragment;
import com.renvivel.ycf.widgetpool.toolbar.EditPhotoTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Collage job with the built-in templates: 2 and 3 picked photos are laid side by side, applied, and saved from the editor with each photo in its cell. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuiltInCollageTest {
    @After
    public void closeSessions() {
        StatusManager.getInstance().clearEditStates();
        ViewEngine.getInstance().reset();
    }

    @Test
    public void collagesOfTwoAndThreePhotosAreSavedWithEachPhotoInItsCell() throws Exception {
        EditPhotoTest.addPhoto(RuntimeEnvironment.getApplication(), "other.jpg");
        int[] colours = {0xffff0000, 0xff00ff00, 0xff0000ff};
        long[] ids = new long[3];
        for (int i = 0; i < 3; i++) {
            ids[i] = CollageViewActivityTest.photo("cell" + i + ".png", colours[i]);
        }
        for (int count = 2; count <= 3; count++) {
            Bitmap saved = saveCollage(ids, count);
            int cell = saved.getWidth() / count;
            for (int i = 0; i < count; i++) {
                int pixel = saved.getPixel(cell * i + cell / 2, saved.getHeight() / 2);
                assertTrue("photo " + i + " of " + count + " is not in its cell: " + Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(colours[i]))
                        + Math.abs(Color.green(pixel) - Color.green(colours[i])) + Math.abs(Color.blue(pixel) - Color.blue(colours[i])) < 40);
            }
        }
    }

    /** Opens the first photo in the editor, makes a collage of the first count photos and saves it from the editor. */
    private static Bitmap saveCollage(long[] ids, int count) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent edit = new Intent(app, LibraryPickerActivity.class)
                .putExtra(LibraryPickerActivity.INTENT_KEY_STATE, new LibraryPickerActivity.State(ViewName.editView));
        LibraryPickerActivity editPicker = Robolectric.buildActivity(LibraryPickerActivity.class, edit).setup().get();
        editPicker.finishWithItem(ids[0]);
        EditViewActivity editor = Robolectric.buildActivity(EditViewActivity.class, shadowOf(editPicker).getNextStartedActivity()).setup().get();
        EditPhotoTest.settle();

        Intent pick = new Intent(app, LibraryPickerActivity.class)
                .putExtra(LibraryPickerActivity.INTENT_KEY_STATE, new LibraryPickerActivity.State(1, 6, ViewName.collageView))
                .putExtra("BaseActivity_BACK_TARGET", ViewName.editCollageView);
        LibraryPickerActivity picker = Robolectric.buildActivity(LibraryPickerActivity.class, pick).setup().get();
        Long[] selection = new Long[count];
        for (int i = 0; i < count; i++) {
            selection[i] = ids[i];
        }
        picker.selectAndLaunch(selection);
        CollageViewActivity collage = Robolectric.buildActivity(CollageViewActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 200 && !((CollageBasicViewFragment) collage.getViewerFragment()).getCollageLayout().isReady(); i++) {
            CollageViewActivityTest.idle();
        }
        collage.findViewById(R.id.toolBarApplyBtn).performClick();
        for (int i = 0; i < 300 && !collage.isFinishing(); i++) {
            CollageViewActivityTest.idle();
        }
        assertTrue("the collage was not applied", collage.isFinishing());
        return EditPhotoTest.saveEdited(editor);
    }
}
