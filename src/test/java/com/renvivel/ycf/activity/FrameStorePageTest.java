/*
 * Opens ExtraDownloadActivity's frames page eight times and checks that a shown download button
 * appears on each run. On the last run it also checks that the button's text reads fully and with
 * enough contrast, and that a click makes StandInServers.app() receive a new .zip request. Each
 * run builds the activity, polls the view tree for the button, and then pauses, stops and destroys
 * it.
 */
package com.renvivel.ycf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.widgetpool.toolbar.FrameUndoSaveTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServers;

/**
 * The template store's frames page (ExtraDownloadActivity), opened again and again as a user goes back to it (the
 * frame list is then known at once): it shows the app server's frames each time, and a tap on a frame's download
 * button, which says Download whole and readably, downloads it.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameStorePageTest {

    @Test
    public void framesPageListsAndDownloadsEachTime() throws Exception {
        // This baseline counts the .zip requests already received, so downloads made by earlier
        // tests do not count toward this click.
        int downloads = StandInServers.app().received(".zip").size();
        for (int run = 0; run < 8; run++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExtraDownloadActivity.class)
                    .putExtra("type", "frames").putExtra("EXTRA_KEY_CATEGORY_ID", 10L);
            ActivityController<ExtraDownloadActivity> ac = Robolectric.buildActivity(ExtraDownloadActivity.class, intent).setup();
            ExpandableListView list = ac.get().findViewById(R.id.extraExpandableGridView);
            View download = null;
            // Polls up to 100 times with real 50 ms sleeps (about 5 s), because the list fills
            // from background work; idling the main looper runs the posted UI updates between
            // checks.
            for (int i = 0; i < 100 && download == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                download = shownDownloadButton(list);
            }
            assertTrue("run " + run + ": the frames page shows no frame", download != null && download.isShown());
            // Only the eighth run (index 7) inspects and clicks the button; earlier runs only
            // require it to be shown.
            if (run == 7) {
                assertTrue("the download button has no word", download instanceof TextView);
                TextView word = (TextView) download;
                assertEquals(ac.get().getString(R.string.editor_tb_download), word.getText().toString());
                Rect shown = new Rect();
                // The word counts as whole only if its visible rect spans its full width, it fits
                // on one line, and its measured text width fits between the paddings.
                assertTrue("the word Download is cut", word.getGlobalVisibleRect(shown) && shown.width() == word.getWidth()
                        && word.getLineCount() == 1 && word.getWidth() - word.getTotalPaddingLeft() - word.getTotalPaddingRight()
                        >= word.getPaint().measureText(word.getText().toString()));
                assertTrue("Download reads faintly (WCAG contrast below 4.5:1)", FrameUndoSaveTest.contrast(word) >= 4.5f);
                download.performClick();
                // Waits up to about 5 s for the .zip count to rise above the baseline.
                for (int i = 0; i < 100 && StandInServers.app().received(".zip").size() == downloads; i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                assertTrue("the download button fetched no frame", StandInServers.app().received(".zip").size() > downloads);
            }
            // Each run ends the activity's lifecycle, so the next run opens a fresh page.
            ac.pause().stop().destroy();
        }
    }

    /** The download button of a frame not downloaded yet (an earlier test may have downloaded the other frame). */
    private static View shownDownloadButton(View view) {
        // Depth-first search that returns the first shown view with id downloadBtn in child order,
        // or null; isShown also requires every ancestor to be visible, so buttons in hidden rows
        // are skipped.
        if (view.getId() == R.id.downloadBtn && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownDownloadButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
