package com.renvivel.ycf.widgetpool.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.activity.LibraryPickerActivity;
import com.renvivel.ycf.kernelctrl.status.StatusManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Picking a photo for the editor: the photo tapped in the library picker is the image the editor opens on, with its edit state. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickPhotoTest {
    @Test
    public void pickedPhotoOpensInEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long picked = EditPhotoTest.addPhoto(app, "picked.jpg");

        EditViewActivity editor = EditPhotoTest.pickAndEdit(app, picked);
        assertFalse("the editor gave up on the photo", editor.isFinishing());
        assertEquals(picked, StatusManager.getInstance().getCurrentImageId());
        assertEquals("the photo has no edit state", 320L, StatusManager.getInstance().getImageState(picked).width);
    }

    @Test
    public void pickerShowsItsPhotosBelowItsTopBar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditPhotoTest.addPhoto(app, "album.jpg");
        LibraryPickerActivity picker = EditPhotoTest.openPicker(app);
        Bitmap shot = EditPhotoTest.screenshot(picker, "LibraryPickerActivity-albums");

        Rect bar = new Rect();
        assertTrue(picker.findViewById(R.id.fragment_top_bar).getGlobalVisibleRect(bar));
        assertTrue("the top bar takes the screen", bar.height() < shot.getHeight() / 4);
        // The album list, or the photos of the album the picker was last left on.
        AdapterView<?> list = picker.findViewById(R.id.AlbumView);
        if (!list.isShown()) {
            list = picker.findViewById(R.id.PhotoView);
        }
        Rect room = new Rect();
        assertTrue("neither albums nor photos show", list.isShown() && list.getGlobalVisibleRect(room));
        assertTrue("the list lies under the top bar", room.top >= bar.bottom);
        assertTrue("the list does not take the room left", room.height() > shot.getHeight() / 2);
        View item = list.getChildAt(list.getChildCount() - 1);
        Rect itemRect = new Rect();
        assertTrue("no album or photo shows", item != null && item.isShown() && item.getGlobalVisibleRect(itemRect) && itemRect.height() > 0);
    }
}
