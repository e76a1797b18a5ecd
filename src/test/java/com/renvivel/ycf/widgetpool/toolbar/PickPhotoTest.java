package com.renvivel.ycf.widgetpool.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.CollageViewActivity;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.activity.FunCamActivity;
import com.renvivel.ycf.activity.FunCamActivityTest;
import com.renvivel.ycf.activity.LibraryPickerActivity;
import com.renvivel.ycf.kernelctrl.status.StatusManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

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

    /** A picker left on an album with a long name: its title keeps clear of Back, so Back on the album list returns to the camera. */
    @Test
    public void backUnderALongAlbumNameReturnsToTheCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditPhotoTest.addPhoto(app, "holiday.jpg");
        ContentValues name = new ContentValues();
        name.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Summer holiday in Portugal 2024");
        app.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name, null, null);
        StatusManager.getInstance().setSelectedId(7); // the photos' album, as addPhoto files them
        LibraryPickerActivity picker = EditPhotoTest.openPicker(app);
        FunCamActivityTest.pressBack(picker);
        assertTrue("the album list does not show", picker.findViewById(R.id.AlbumView).isShown());
        TextView title = picker.findViewById(R.id.moduleTitle);
        assertEquals("Summer holiday in Portugal 2024", title.getText().toString());
        assertTrue("the title is not one line cut short", title.getLineCount() == 1 && title.getLayout().getEllipsisCount(0) > 0);
        FunCamActivityTest.touch(picker.getWindow().getDecorView(), picker.findViewById(R.id.zoomTopToolBarBackCameraContainer));
        Intent back = shadowOf(picker).getNextStartedActivity();
        assertTrue("Back on the albums did not return to the camera", back != null && back.getComponent().getClassName().equals(FunCamActivity.class.getName()));
    }

    /** The picker's Apply says Apply, whole, while several photos may be picked (a photo shared into it for a collage) and, a photo picked, opens the collage; a picker of one photo shows no Apply. */
    @Test
    public void applySaysApplyOnlyWhenSeveralPhotosArePicked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long photo = EditPhotoTest.addPhoto(app, "shared.jpg");
        Intent share = new Intent(app, LibraryPickerActivity.class).setAction(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo));
        LibraryPickerActivity collage = Robolectric.buildActivity(LibraryPickerActivity.class, share).setup().get();
        EditPhotoTest.settle();
        List<View> words = shownWords(collage, R.string.collage_tool_bar_apply);
        assertEquals("Apply shows no word", 1, words.size());
        TextView word = (TextView) words.get(0);
        assertTrue("the Apply word is cut", word.getPaint().measureText(word.getText().toString()) <= word.getWidth());
        EditPhotoTest.tapPhoto(collage, photo); // in the shared photo's album, which the picker shows
        EditPhotoTest.settle(); // the picker takes no other touch for 400 ms after one
        FunCamActivityTest.touch(collage.getWindow().getDecorView(), collage.findViewById(R.id.topToolBarApplyBtnContainer));
        assertEquals(CollageViewActivity.class.getName(), shadowOf(collage).getNextStartedActivity().getComponent().getClassName());
        assertTrue("a picker of one photo says Apply", shownWords(EditPhotoTest.openPicker(app), R.string.collage_tool_bar_apply).isEmpty());
    }

    /** The views of the screen's top bar (fragment_top_bar) that show the word. */
    public static List<View> shownWords(Activity screen, int word) {
        ArrayList<View> words = new ArrayList<>();
        ((View) screen.findViewById(R.id.moduleTitle).getParent()).findViewsWithText(words, screen.getString(word), View.FIND_VIEWS_WITH_TEXT);
        words.removeIf(view -> !view.isShown());
        return words;
    }
}
