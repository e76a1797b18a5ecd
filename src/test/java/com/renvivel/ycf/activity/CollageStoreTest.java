/*
 * A Robolectric test downloads a collage template from the store and uses it in a saved collage.
 * Two coloured photos and one more are added. The test then passes its steps as a lambda to
 * BuiltInCollageTest.saveCollage and checks the bitmap it returns. Inside the steps, the store
 * activity is built from the intent that the panel's first item starts, and the store is polled
 * until both templates show. One template is downloaded, Back leaves the store and the collage
 * page restarts. closeSessions clears edit states, resets the view engine and deletes template
 * 7002 after each test.
 */
package com.renvivel.ycf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.pages.moreview.DownloadGridItem;
import com.renvivel.ycf.pages.moreview.DownloadGridItemTag;
import com.renvivel.ycf.widgetpool.collageBasicView.CollageBasicViewFragment;
import com.renvivel.ycf.widgetpool.collageBasicView.CollageTemplateSource;
import com.renvivel.ycf.widgetpool.toolbar.EditPhotoTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.Map;

/**
 * Collage store job: on the collage page of two picked photos, the panel's shop item opens the store's collage
 * category (the app server's): with the filter on All it lists the category's two templates with their thumbnails; one
 * downloaded (its button gone, its progress shown, then stored) is listed in the panel once Back returns there, and
 * chosen it lays the photos out in the collage that is applied and saved.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageStoreTest {
    /**
     * Runs after the test whether it passed or failed.
     */
    @After
    public void closeSessions() {
        StatusManager.getInstance().clearEditStates();
        ViewEngine.getInstance().reset();
        // The archive database outlives the test in the shared sandbox: the next test's collage page would list this template first.
        ArchiveDatabaseManager.getArchiveFileStore().deleteTemplate(7002);
    }

    @Test
    public void downloadedCollageShowsInThePanelAndLaysOutTheSavedCollage() throws Exception {
        // A third photo in the library besides the two picked for the collage.
        EditPhotoTest.addPhoto(RuntimeEnvironment.getApplication(), "other.jpg");
        long[] ids = {CollageViewActivityTest.photo("top.png", 0xffff0000), CollageViewActivityTest.photo("bottom.png", 0xff0000ff)};
        Bitmap saved = BuiltInCollageTest.saveCollage(ids, 2, page -> {
            CollageViewActivity collage = page.get();
            AdapterView<?> panel = collage.findViewById(R.id.collagePanelGridArea);
            // Panel position 0 is the shop item; clicking it starts the store, whose intent is
            // read just below.
            panel.performItemClick(panel.getChildAt(0), 0, 0);
            // The collage page is paused and stopped as it would be under the store, then
            // restarted and resumed once Back has finished the store.
            page.pause().stop();
            ExtraDownloadActivity store = Robolectric.buildActivity(ExtraDownloadActivity.class, shadowOf(collage).getNextStartedActivity()).setup().get();
            store.findViewById(R.id.extraCollageFilterAllFrame).performClick();
            // The stand-in's templates and the colours of their art: 7002 two photos one above the other, 7003 three.
            Map<Long, Integer> colours = Map.of(7002L, 0xff9c27b0, 7003L, 0xffff5722);
            Map<Long, DownloadGridItem> shown = new HashMap<>();
            // Each pass walks the store's grid and records items whose thumbnail shows the right
            // colour, for at most 1000 idles.
            for (int i = 0; i < 1000 && !shownItems(store.findViewById(R.id.extraExpandableGridView), shown, colours); i++) {
                CollageViewActivityTest.idle();
            }
            // Only tids from colours are collected, so equal key sets mean both templates showed
            // with their art.
            assertEquals("the store's collage templates with their thumbnails", colours.keySet(), shown.keySet());

            DownloadGridItem two = shown.get(7002L);
            // After the click the download button must hide and the progress must show at once;
            // the loop below then idles, at most 1000 times, until the item's tag reports
            // Downloaded.
            two.findViewById(R.id.downloadBtn).performClick();
            assertFalse("the download button stays", two.findViewById(R.id.downloadBtn).isShown());
            assertTrue("no progress shows", two.findViewById(R.id.downloadItemProgressContainer).isShown());
            for (int i = 0; i < 1000 && ((DownloadGridItemTag) two.getTag()).getState() != DownloadGridItem.DownloadState.Downloaded; i++) {
                CollageViewActivityTest.idle();
            }
            assertTrue("the template is not stored", ArchiveDatabaseManager.getArchiveFileStore().hasTemplate(7002));
            assertEquals(DownloadGridItem.DownloadState.Downloaded, ((DownloadGridItemTag) two.getTag()).getState());
            assertFalse("the progress stays", two.findViewById(R.id.downloadItemProgressContainer).isShown());

            store.findViewById(R.id.ExtraDownloadTopBar).findViewById(R.id.topToolBarBackBtnContainer).performClick();
            assertTrue("Back did not leave the store", store.isFinishing());
            page.restart().resume();
            // Position 0 stays the shop item, so the downloaded template is expected at position
            // 1.
            CollageTemplateSource.CollageItem first = (CollageTemplateSource.CollageItem) panel.getAdapter().getItem(1);
            assertEquals("the downloaded template is not first in the panel", 7002L, first.templateId);
            // getChildAt takes an index among the visible children, so adapter position 1 becomes
            // 1 minus the first visible position.
            panel.performItemClick(panel.getChildAt(1 - panel.getFirstVisiblePosition()), 1, 0);
            CollageBasicViewFragment viewer = (CollageBasicViewFragment) collage.getViewerFragment();
            // Waits until the layout is ready and shows a template 800 high, so the earlier
            // template, still loaded, does not pass.
            for (int i = 0; i < 300 && !(viewer.getCollageLayout().isReady() && viewer.getCollageLayout().getTemplate().getHeight() == 800); i++) {
                CollageViewActivityTest.idle();
            }
        });
        assertEquals("the saved collage is not the downloaded template's size", 400, saved.getWidth());
        assertEquals(800, saved.getHeight());
        // (200,200) lies in the top half and (200,600) in the bottom half of the 400x800 collage.
        int top = saved.getPixel(200, 200), bottom = saved.getPixel(200, 600);
        assertTrue("the first photo is not on top: " + Integer.toHexString(top), Color.red(top) > 200 && Color.blue(top) < 60);
        assertTrue("the second photo is not below it: " + Integer.toHexString(bottom), Color.blue(bottom) > 200 && Color.red(bottom) < 60);
    }

    /** Collects into shown the download items under view whose thumbnail shows its template's colour; true when all show. */
    private static boolean shownItems(View view, Map<Long, DownloadGridItem> shown, Map<Long, Integer> colours) {
        // Only a download item that is on screen is checked; any other view group is searched
        // through its children.
        if (view instanceof DownloadGridItem && view.isShown()) {
            DownloadGridItem item = (DownloadGridItem) view;
            Long tid = ((DownloadGridItemTag) item.getTag()).getTid();
            Drawable picture = item.thumbnail.getDrawable();
            // A layered thumbnail is judged by its top layer, the last one.
            if (picture instanceof LayerDrawable) {
                picture = ((LayerDrawable) picture).getDrawable(((LayerDrawable) picture).getNumberOfLayers() - 1);
            }
            if (colours.containsKey(tid) && picture instanceof BitmapDrawable && ((BitmapDrawable) picture).getBitmap() != null
                    && ((BitmapDrawable) picture).getBitmap().getPixel(1, 1) == colours.get(tid)) {
                shown.put(tid, item);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownItems(((ViewGroup) view).getChildAt(i), shown, colours);
            }
        }
        // The recursive calls' results are ignored: the outermost call answers whether every tid
        // in colours has an item. A tid found twice keeps the later item.
        return shown.size() == colours.size();
    }
}
