/*
 * These tests drive the template store pages and the network manager behind them. Each wait is a
 * bounded loop that sleeps 50 ms and then idles the main looper, so background network and
 * database work and the main-thread callbacks both move forward. Download and status callbacks
 * complete a CompletableFuture that the loops poll. The frame test goes on through the
 * EditPhotoTest helpers to pick, frame, apply and save a photo. listsTwoAndDownloadsFirst is
 * package-visible for other store pages, and it compares drawn thumbnails with expected colours
 * through thumbnailColour and near.
 */
package com.renvivel.ycf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.networkmanager.ImmutableFraction;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.state.NewBadgeState;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetStatusTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.StatusResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.widgetpool.frameview.FrameCtrl;
import com.renvivel.ycf.widgetpool.toolbar.EditPhotoTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.CompletableFuture;

import standin.StandInServers;

/**
 * Template store job: ExtraDownloadActivity lists the app server's frames (the stand-in's), a downloaded frame zip is
 * registered as downloaded, and the frame then shows with its thumbnail in the editor's frame panel and is applied
 * to the saved photo around it; the Effects page lists the stand-in's two effects with their names and thumbnails and
 * downloads one.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateStoreTest {

    @Test
    public void listsFramesAndDownloadsOne() throws Exception {
        // The "type" extra picks the frames list, and the category id picks which category it
        // loads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExtraDownloadActivity.class).putExtra("type", "frames").putExtra("EXTRA_KEY_CATEGORY_ID", 10L);
        ActivityController<ExtraDownloadActivity> ac = Robolectric.buildActivity(ExtraDownloadActivity.class, intent).setup();
        android.widget.ExpandableListView list = ac.get().findViewById(com.renvivel.ycf.R.id.extraExpandableGridView);
        // The loop waits for both conditions, because the list can fill before entry 3001 is in
        // the task store, or the other way round.
        for (int i = 0; i < 400 && (list.getExpandableListAdapter().getGroupCount() == 0
                || ArchiveDatabaseManager.getArchiveTaskStore().getById(3001) == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        FunSticker frame = ArchiveDatabaseManager.getArchiveTaskStore().getById(3001);
        assertEquals("Blue Frame", frame.getName());

        // The grid item's download button hands the stored entry to NetworkManager; a caller's callback hears the result.
        CompletableFuture<Void> downloaded = new CompletableFuture<>();
        // The download runs through NetworkManager, as the download button's does; progress is
        // ignored, and the other three outcomes settle the future.
        NetworkManager.getInstance().downloadTemplate(3001, frame, new NetworkManager.TemplateDownloadCallback() {
            @Override
            public void onResult(Void result) {
                downloaded.complete(result);
            }

            @Override
            public void onError(TaskFailure error) {
                // String.valueOf keeps the message readable even if the failure is null.
                downloaded.completeExceptionally(new Exception(String.valueOf(error)));
            }

            @Override
            public void onProgress(ImmutableFraction progress) {
            }

            @Override
            public void onCancel(Void cancel) {
                // A cancelled future counts as completed exceptionally, so the check below also
                // fails on a cancel.
                downloaded.cancel(false);
            }
        });
        // This waits up to 5 s (100 × 50 ms) for both the callback and the file store, since
        // either can come first.
        for (int i = 0; i < 100 && !(downloaded.isDone() && ArchiveDatabaseManager.getArchiveFileStore().hasTemplate(3001)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ArchiveDatabaseManager.getArchiveFileStore().hasTemplate(3001));
        assertTrue("the download's callback heard no result", downloaded.isDone() && !downloaded.isCompletedExceptionally());
        // The app server must have recorded a request for this frame's zip path.
        assertFalse(StandInServers.app().received("/files/template/3001.zip").isEmpty());

        // The editor's frame panel, opened on a picked photo, lists the downloaded frame with its thumbnail.
        Application app = RuntimeEnvironment.getApplication();
        long photoId = EditPhotoTest.addPhoto(app, "store.jpg");
        EditViewActivity editor = EditPhotoTest.pickAndEdit(app, photoId);
        editor.findViewById(R.id.bottomToolBarFrameBtn).performClick();
        EditPhotoTest.settle();
        AdapterView<?> frames = editor.findViewById(R.id.FramePanelGridView);
        // The position stays -1 if no item matches. The loop does not break, so every matching
        // item has its thumbnail checked and the last match is the one tapped.
        int position = -1;
        for (int i = 0; i < frames.getAdapter().getCount(); i++) {
            // Adapter items are Integer keys that FrameCtrl turns into frame info. A key with no
            // info is skipped.
            FrameCtrl.FrameInfo info = FrameCtrl.getInstance().getFrameInfo((Integer) frames.getAdapter().getItem(i));
            if (info != null && info.getId() == 3001) {
                position = i;
                assertTrue("the downloaded frame has no thumbnail",
                        FrameCtrl.getInstance().getFrameBitmap(info, FrameCtrl.FrameSourceType.thumb) != null);
            }
        }
        assertTrue("the downloaded frame is not in the frame panel", position >= 0);
        // The item is tapped with its view and id, as a user's tap would deliver them.
        frames.performItemClick(frames.getChildAt(position), position, frames.getItemIdAtPosition(position));
        EditPhotoTest.settle();
        editor.findViewById(R.id.toolBarApplyBtn).performClick();
        EditPhotoTest.settle();
        // After apply, the photo's image state must record the frame panel as its last edit.
        assertEquals("the downloaded frame is not applied", StatusManager.Panel.PANEL_FRAME, StatusManager.getInstance().getImageState(photoId).getPanel());
        Bitmap saved = EditPhotoTest.saveEdited(editor);
        // The edge check passes on either the corner pixel or the top-middle pixel, so a frame
        // that covers only one of them still counts. The centre must stay close to the photo.
        assertTrue("the downloaded frame does not lie on the saved photo's edge", EditPhotoTest.offPhoto(saved.getPixel(1, 1)) > 60
                || EditPhotoTest.offPhoto(saved.getPixel(saved.getWidth() / 2, 1)) > 60);
        assertTrue("the downloaded frame hides the photo", EditPhotoTest.offPhoto(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)) < 30);
    }

    @Test
    public void listsEffectsAndDownloadsOne() throws Exception {
        // "presets" opens the effects page, and it takes no category id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExtraDownloadActivity.class).putExtra("type", "presets");
        ExtraDownloadActivity store = Robolectric.buildActivity(ExtraDownloadActivity.class, intent).setup().get();
        // The helper checks both tids in order, along with their thumbnail colours, and downloads
        // 5001.
        GridView grid = listsTwoAndDownloadsFirst(store, 5001, 0xFF9800, 5002, 0x9E9E9E);
        assertEquals("Warm Light", ((TextView) grid.getChildAt(0).findViewById(R.id.downloadItemName)).getText().toString());
        assertEquals("Mono", ((TextView) grid.getChildAt(1).findViewById(R.id.downloadItemName)).getText().toString());
    }

    /** The store's status call, the app server's first answer raising the frames badge, raises Extras and More with it. */
    @Test
    public void storeStatusRaisesExtrasAndMoreBadges() throws Exception {
        // The badge state is built on the shared NetworkManager; the status result is fed to it
        // directly.
        NewBadgeState badges = new NewBadgeState(NetworkManager.getInstance());
        CompletableFuture<Void> updated = new CompletableFuture<>();
        NetworkManager.getInstance().enqueueTask(new GetStatusTask(new GetStatusTask.GetStatusCallback() {
            @Override
            public void onResult(StatusResponse status) {
                // The badges are updated before the future completes, so a done future means the
                // update has already run.
                badges.updateFromStatus(status);
                updated.complete(null);
            }

            @Override
            public void onError(TaskFailure error) {
                updated.completeExceptionally(new Exception(String.valueOf(error)));
            }

            @Override
            public void onCancel(Void cancel) {
                updated.cancel(false);
            }
        }));
        // This waits up to 10 s; a status that never arrives leaves the future undone and fails
        // the assert below.
        for (int i = 0; i < 200 && !updated.isDone(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no status came", updated.isDone() && !updated.isCompletedExceptionally());
        // The frames badge comes straight from the status, and Extras and More must be raised
        // along with it.
        assertTrue(badges.isItemNew(NewBadgeState.BadgeItemType.FrameItem));
        assertTrue("Extras shows no badge", badges.isItemNew(NewBadgeState.BadgeItemType.ExtrasItem));
        assertTrue("More shows no badge", badges.isItemNew(NewBadgeState.BadgeItemType.MoreItem));
    }

    /**
     * A store page's grid (Effects, Bubble) lists the stand-in's two templates, tids and thumbnail colours as given;
     * a tap on the first one's Download hides the button and shows the progress, and the template is then stored (its
     * cell shows neither). The grid.
     */
    static GridView listsTwoAndDownloadsFirst(ExtraDownloadActivity store, long first, int firstColour, long second, int secondColour) throws Exception {
        GridView grid = store.findViewById(R.id.extraGridView);
        long[] tids = {first, second};
        int[] colours = {firstColour, secondColour};
        boolean shown = false;
        // Cells are bound and their thumbnails load asynchronously, so the whole condition is
        // checked again on every pass. The inner loop stops at the first cell that is not ready
        // yet.
        for (int i = 0; i < 400 && !shown; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            shown = grid.getChildCount() == 2;
            for (int c = 0; shown && c < 2; c++) {
                shown = grid.getChildAt(c).findViewById(R.id.downloadBtn).isShown() && near(thumbnailColour(grid.getChildAt(c)), colours[c]);
            }
        }
        // The count comes from the adapter, not from the views, so the check does not depend on
        // how many cells are laid out.
        assertEquals("the store does not list the two templates", 2, grid.getAdapter().getCount());
        for (int c = 0; c < 2; c++) {
            // Adapter items are boxed tids; the cast unboxes them so they compare as long values.
            assertEquals(tids[c], (long) grid.getAdapter().getItem(c));
            assertTrue("no thumbnail of " + tids[c], near(thumbnailColour(grid.getChildAt(c)), colours[c]));
        }
        View cell = grid.getChildAt(0);
        cell.findViewById(R.id.downloadBtn).performClick();
        // This is checked right after the click with no idle, so the button must hide during the
        // click itself.
        assertFalse("Download stays after the tap", cell.findViewById(R.id.downloadBtn).isShown());
        assertTrue("no progress shows", cell.findViewById(R.id.downloadItemProgressContainer).isShown());
        // This waits until the file store holds the template and the cell has dropped its
        // progress.
        for (int i = 0; i < 400 && (!ArchiveDatabaseManager.getArchiveFileStore().hasTemplate(first)
                || cell.findViewById(R.id.downloadItemProgressContainer).isShown()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the template is not stored", ArchiveDatabaseManager.getArchiveFileStore().hasTemplate(first));
        assertFalse(cell.findViewById(R.id.downloadItemProgressContainer).isShown() || cell.findViewById(R.id.downloadBtn).isShown());
        // The grid is returned so that callers can check the names the cells show.
        return grid;
    }

    /** Whether two colours (0xRRGGBB) differ by at most a few steps in each channel, as a drawn image may round. */
    private static boolean near(int a, int b) {
        // The shifts 0, 8 and 16 cover blue, green and red; alpha is never compared. For example,
        // 0xFF9800 against 0xFB9A03 differs by 4, 2 and 3, which is near, while a difference of 5
        // in any channel is not.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)) > 4) {
                return false;
            }
        }
        return true;
    }

    /** The colour (0xRRGGBB) in the middle of a store cell's thumbnail as drawn. */
    private static int thumbnailColour(View cell) {
        View thumbnail = cell.findViewById(R.id.downloadThumbnail);
        // Math.max keeps the bitmap at least 1×1, because createBitmap rejects a zero size on a
        // thumbnail that is not yet laid out.
        Bitmap drawn = Bitmap.createBitmap(Math.max(1, thumbnail.getWidth()), Math.max(1, thumbnail.getHeight()), Bitmap.Config.ARGB_8888);
        thumbnail.draw(new Canvas(drawn));
        // The mask drops alpha, so the result compares directly with the 0xRRGGBB values passed
        // in.
        return drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2) & 0xffffff;
    }
}
