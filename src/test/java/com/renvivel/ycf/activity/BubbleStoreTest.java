/*
 * Runs the bubble store flow end to end through the editor, reusing helpers from EditPhotoTest,
 * FunCamActivityTest and TemplateStoreTest to add a photo, settle the looper, list and download
 * store items and save. Each hop between activities builds the next one from the intent the
 * previous one started. The saved photo is judged by counting pixels close to 0xF44336, the colour
 * given for bubble 6001.
 */
package com.renvivel.ycf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.GridView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.HorizontalGridView;
import com.renvivel.ycf.widgetpool.textbubble.submenu.BubbleSelectAdapter;
import com.renvivel.ycf.widgetpool.toolbar.EditPhotoTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Bubble store job: the shop item of the text panel's Bubble strip opens the Bubble store, which lists the app
 * server's two bubbles with their thumbnails and downloads one; a touch on the downloaded bubble opens the editor's
 * text panel with it picked in the strip, and Apply draws it into the saved photo.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BubbleStoreTest {

    @Test
    public void downloadedBubbleIsPickedInTheStripAndSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditViewActivity editor = EditPhotoTest.pickAndEdit(app, EditPhotoTest.addPhoto(app, "bubble.jpg"));
        editor.findViewById(R.id.bottomToolBarTextBubbleBtn).performClick();
        EditPhotoTest.settle();
        FunCamActivityTest.touch(editor.getWindow().getDecorView(), editor.findViewById(R.id.BubbleTextBubble));
        EditPhotoTest.settle();
        HorizontalGridView strip = editor.findViewById(R.id.tbBubbleTemplateGridView);
        // Position 0 of the strip is the shop item; clicking it starts the store, which is built
        // from that intent.
        strip.performItemClick(strip.getChildAt(0), 0, 0);
        Intent shop = shadowOf(editor).getNextStartedActivity();
        ExtraDownloadActivity store = Robolectric.buildActivity(ExtraDownloadActivity.class, shop).setup().get();
        // Bubble 6001 is listed with colour 0xF44336 and 6002 with 0x9C27B0; the returned grid is
        // the store's list after the first has been downloaded.
        GridView bubbles = TemplateStoreTest.listsTwoAndDownloadsFirst(store, 6001, 0xF44336, 6002, 0x9C27B0);

        bubbles.getChildAt(0).findViewById(R.id.downloadThumbnail).performClick();
        // Touching the downloaded thumbnail starts the editor again, so a fresh EditViewActivity
        // is built from that intent and the strip is looked up anew.
        editor = Robolectric.buildActivity(EditViewActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
        EditPhotoTest.settle();
        strip = editor.findViewById(R.id.tbBubbleTemplateGridView);
        BubbleSelectAdapter entries = (BubbleSelectAdapter) strip.getAdapter();
        // The entry at the adapter's selected position must be bubble 6001.
        assertEquals("the downloaded bubble is not picked in the strip", 6001L, entries.getItem(entries.getSelectedPosition()).id);
        editor.findViewById(R.id.toolBarApplyBtn).performClick();
        EditPhotoTest.settle();
        Bitmap saved = EditPhotoTest.saveEdited(editor);
        int red = 0;
        // Samples every second pixel in both directions, a quarter of the image; a pixel counts
        // when its summed channel distance from (0xF4, 0x43, 0x36) is under 60, e.g. (0xF0, 0x40,
        // 0x30) gives 4 + 3 + 6 = 13 and counts.
        for (int y = 0; y < saved.getHeight(); y += 2) {
            for (int x = 0; x < saved.getWidth(); x += 2) {
                int p = saved.getPixel(x, y);
                if (Math.abs(Color.red(p) - 0xF4) + Math.abs(Color.green(p) - 0x43) + Math.abs(Color.blue(p) - 0x36) < 60) {
                    red++;
                }
            }
        }
        // More than 200 counted samples are needed for the bubble to be taken as drawn.
        assertTrue("the bubble is not drawn into the saved photo (" + red + " of its pixels)", red > 200);
    }
}
