/*
 * Tests how the library picker fills its picked strip when it is opened by a share and when it is
 * opened from collage pages. Photos are put into the media store through EditPhotoTest helpers;
 * the strip's PickedFragment ids are then compared with the expected picks, in order. In the first
 * test the collage page is screenshotted, and each image cell's centre colour is mapped back to a
 * photo id. StatusManager, ViewEngine, the downloaded template and the media rows outlive a test,
 * so the @After method clears them; the MediaScanner shadow takes the place of the platform
 * scanner in the third test, and shown searches view trees for a visible match.
 */
package com.renvivel.ycf.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.collageComposer.CollageLayout;
import com.renvivel.ycf.kernelctrl.collageComposer.CollageTemplateParser;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.pages.librarypicker.PickedFragment;
import com.renvivel.ycf.pages.moreview.DownloadGridItem;
import com.renvivel.ycf.pages.moreview.DownloadGridItemTag;
import com.renvivel.ycf.utility.ViewName;
import com.renvivel.ycf.widgetpool.common.DelegatingExpandableAdapter;
import com.renvivel.ycf.widgetpool.collageBasicView.CollageBasicViewFragment;
import com.renvivel.ycf.widgetpool.toolbar.EditPhotoTest;
import com.renvivel.ycf.widgetpool.toolbar.PickPhotoTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Predicate;

/**
 * A gallery photo shared into the app's photo picker arrives picked for a collage; a second photo touched in the grid joins it.
 * Collage pickers no share opened start empty, and a shared photo taken off stays off when the phone turns.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedPhotoCollageTest {
    @After
    public void closeSessions() {
        // Resets the picking state in StatusManager as well as edit states: no image ids and
        // selected id -1, so the next picker starts from nothing.
        StatusManager.getInstance().clearEditStates();
        StatusManager.getInstance().setImageIds(null, null);
        StatusManager.getInstance().setSelectedId(-1);
        ViewEngine.getInstance().reset();
        ArchiveDatabaseManager.getArchiveFileStore().deleteTemplate(7002); // the store's download, which other collage pages would list
        // The test's media store and photos, which no other test should see.
        RuntimeEnvironment.getApplication().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null);
        // Deletes the four DCIM files the tests write; the result of delete is ignored, so a file
        // a test never created does not fail cleanup.
        for (String name : new String[]{"shared-red.jpg", "shared-blue.jpg", "earlier-1.jpg", "earlier-2.jpg"}) {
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
        // The share carries a content URI for the red photo's media row, the same form a gallery
        // share would use.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, red));
        // Resolves the implicit share intent against the package manager, so this fails if
        // LibraryPickerActivity is not registered for image shares.
        assertTrue("the share chooser offers no photo picker", app.getPackageManager().queryIntentActivities(share, 0).stream()
                .anyMatch(offer -> offer.activityInfo.name.equals(LibraryPickerActivity.class.getName())));
        share.setClass(app, LibraryPickerActivity.class); // the user picks it
        // Two rounds with the same share intent, each on a newly built picker: {red}, where only
        // the shared photo is picked, and {red, blue}, where blue is tapped as well.
        for (long[] picks : new long[][]{{red}, {red, blue}}) {
            LibraryPickerActivity picker = Robolectric.buildActivity(LibraryPickerActivity.class, share).setup().get();
            EditPhotoTest.settle();
            PickedFragment strip = (PickedFragment) picker.getFragmentManager().findFragmentById(R.id.fragment_picker_picked);
            // Before any tap the strip holds exactly the shared photo, whichever round it is.
            assertArrayEquals("the shared photo is not picked", new long[]{red}, strip.getPickedIds());
            assertEquals("Apply does not show", 1, PickPhotoTest.shownWords(picker, R.string.collage_tool_bar_apply).size());
            if (picks.length == 2) {
                EditPhotoTest.tapPhoto(picker, blue);
                EditPhotoTest.settle(); // the picker takes no other touch for 400 ms after one
            }
            assertArrayEquals("the strip does not hold the photos picked, in order", picks, strip.getPickedIds());
            // The strip's view must have one child for each picked id.
            assertEquals("the strip does not show them", picks.length, ((ViewGroup) picker.findViewById(R.id.pickedItemContainer)).getChildCount());
            // Apply is reached through a simulated touch on the decor view instead of
            // performClick, so the touch goes through the window's normal touch dispatch.
            FunCamActivityTest.touch(picker.getWindow().getDecorView(), picker.findViewById(R.id.topToolBarApplyBtnContainer));
            Intent open = shadowOf(picker).getNextStartedActivity();
            assertEquals("Apply did not open the collage", CollageViewActivity.class.getName(), open.getComponent().getClassName());
            CollageViewActivity page = Robolectric.buildActivity(CollageViewActivity.class, open).setup().get();
            CollageLayout cells = ((CollageBasicViewFragment) page.getViewerFragment()).getCollageLayout();
            // Waits up to 200 rounds for the collage layout to report it is ready before the
            // screenshot is taken.
            for (int i = 0; i < 200 && !cells.isReady(); i++) {
                CollageViewActivityTest.idle();
            }
            Bitmap shot = EditPhotoTest.screenshot(page, "SharedPhotoCollage-" + picks.length);
            int cell = 0;
            // Only children tagged as collage images count as cells, and they are compared in
            // child order. For {red, blue}, the first image child's centre must read as red (red
            // above 200, blue below 60), the second as blue; any other colour maps to -1 and
            // fails.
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
            // The cell count must equal the number of picks, so a collage with an extra cell, or
            // one fewer, fails.
            assertEquals("the collage has not one cell a photo", picks.length, cell);
        }
    }

    /**
     * No share, no photos picked at the start: after an earlier collage of three left with Back, the store's
     * downloaded 2-photo collage opens an empty picker that takes two touched photos and refuses a third; from the collage
     * page made of those two, All templates, a 3-photo template opens an empty picker too.
     */
    @Test
    public void collagePickersNoShareOpenedStartEmptyAfterAnEarlierCollage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap pixels = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        long[] ids = {EditPhotoTest.addPhoto(app, "shared-red.jpg", pixels), EditPhotoTest.storePhoto(app, "earlier-1.jpg", pixels, 998, 7),
                EditPhotoTest.storePhoto(app, "earlier-2.jpg", pixels, 999, 7)};
        Intent pick = new Intent(app, LibraryPickerActivity.class)
                .putExtra(LibraryPickerActivity.INTENT_KEY_STATE, new LibraryPickerActivity.State(1, 6, ViewName.collageView));
        LibraryPickerActivity earlier = Robolectric.buildActivity(LibraryPickerActivity.class, pick).setup().get();
        // selectAndLaunch picks all three photos at once and starts the collage page directly;
        // that page is then left with Back.
        earlier.selectAndLaunch(new Long[]{ids[0], ids[1], ids[2]});
        CollageViewActivity left = Robolectric.buildActivity(CollageViewActivity.class, shadowOf(earlier).getNextStartedActivity()).setup().get();
        FunCamActivityTest.touch(left.getWindow().getDecorView(), left.findViewById(R.id.collageTopToolBarBackBtn));
        assertTrue("Back did not leave the earlier collage", left.isFinishing());
        // The store is opened on collages in its default category, and the All filter is clicked
        // so that every collage can be listed.
        Intent open = new Intent(app, ExtraDownloadActivity.class).putExtra("type", "collages").putExtra("EXTRA_KEY_CATEGORY_ID", ExtraDownloadActivity.DEFAULT_ID);
        ExtraDownloadActivity store = Robolectric.buildActivity(ExtraDownloadActivity.class, open).setup().get();
        store.findViewById(R.id.extraCollageFilterAllFrame).performClick();
        // Matches a grid item whose tag carries tid 7002, the template that cleanup deletes.
        Predicate<View> two = view -> view.getTag() instanceof DownloadGridItemTag && ((DownloadGridItemTag) view.getTag()).getTid() == 7002L;
        // Polls up to 1000 rounds, since the item appears only once the store's list has loaded.
        for (int i = 0; i < 1000 && shown(store.getWindow().getDecorView(), two) == null; i++) {
            CollageViewActivityTest.idle();
        }
        DownloadGridItem item = (DownloadGridItem) shown(store.getWindow().getDecorView(), two);
        item.findViewById(R.id.downloadBtn).performClick();
        // Waits until the item's tag reports Downloaded; only then is its thumbnail clicked to
        // open the picker.
        for (int i = 0; i < 1000 && ((DownloadGridItemTag) item.getTag()).getState() != DownloadGridItem.DownloadState.Downloaded; i++) {
            CollageViewActivityTest.idle();
        }
        item.thumbnail.performClick();
        LibraryPickerActivity picker = Robolectric.buildActivity(LibraryPickerActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
        EditPhotoTest.settle();
        PickedFragment strip = (PickedFragment) picker.getFragmentManager().findFragmentById(R.id.fragment_picker_picked);
        assertArrayEquals("the store's collage picker starts with photos", new long[0], strip.getPickedIds());
        AdapterView<?> albums = picker.findViewById(R.id.AlbumView);
        // Clicks the first album so that its photos are shown and can be tapped.
        albums.performItemClick(albums.getChildAt(0), 0, albums.getItemIdAtPosition(0));
        // Taps all three photos with a settle after each; the assertion below expects only the
        // first two, so the third tap is refused.
        for (long id : ids) {
            EditPhotoTest.tapPhoto(picker, id);
            EditPhotoTest.settle(); // the picker takes no other touch for 400 ms after one
        }
        assertArrayEquals("the picker does not take touches up to its count", new long[]{ids[0], ids[1]}, strip.getPickedIds());

        FunCamActivityTest.touch(picker.getWindow().getDecorView(), picker.findViewById(R.id.topToolBarApplyBtnContainer));
        CollageViewActivity page = Robolectric.buildActivity(CollageViewActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 200 && !((CollageBasicViewFragment) page.getViewerFragment()).getCollageLayout().isReady(); i++) {
            CollageViewActivityTest.idle();
        }
        // Opens the collage page's template panel from the page built from the two picked photos.
        FunCamActivityTest.touch(page.getWindow().getDecorView(), page.findViewById(R.id.collagePanelOpenBtn));
        // Matches the visible view tagged with group index 2, the group the test calls three; the
        // loop below waits up to 100 rounds for it to be shown.
        Predicate<View> three = view -> view.getTag() instanceof DelegatingExpandableAdapter.GroupSelection
                && ((DelegatingExpandableAdapter.GroupSelection) view.getTag()).groupIndex == 2;
        for (int i = 0; i < 100 && shown(page.getWindow().getDecorView(), three) == null; i++) {
            CollageViewActivityTest.idle();
        }
        FunCamActivityTest.touch(page.getWindow().getDecorView(), shown(page.getWindow().getDecorView(), three));
        // The picker is built from the intent that the template touch started, and the strip is
        // looked up again in this new picker.
        picker = Robolectric.buildActivity(LibraryPickerActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        EditPhotoTest.settle();
        strip = (PickedFragment) picker.getFragmentManager().findFragmentById(R.id.fragment_picker_picked);
        assertArrayEquals("All templates' 3-photo picker starts with photos", new long[0], strip.getPickedIds());
    }

    /**
     * A shared photo taken off the strip with its × stays off after the phone turns, and turns back: a gallery photo
     * shared by its media-store address, and a file the media store does not hold yet, which the picker has scanned first.
     */
    @Test
    @Config(shadows = MediaScanner.class)
    public void sharedPhotoTakenOffStaysOffAfterTurns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap pixels = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        long red = EditPhotoTest.addPhoto(app, "shared-red.jpg", pixels);
        File blue = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "shared-blue.jpg");
        try (FileOutputStream out = new FileOutputStream(blue)) {
            pixels.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Two share sources: a content URI for a media-store row, and a file URI for a JPEG
        // written straight into DCIM that has no media-store row yet.
        for (Uri shared : new Uri[]{ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, red), Uri.fromFile(blue)}) {
            Intent share = new Intent(app, LibraryPickerActivity.class).setAction(Intent.ACTION_SEND).setType("image/jpeg")
                    .putExtra(Intent.EXTRA_STREAM, shared);
            ActivityController<LibraryPickerActivity> picker = Robolectric.buildActivity(LibraryPickerActivity.class, share).setup();
            EditPhotoTest.settle();
            PickedFragment strip = (PickedFragment) picker.get().getFragmentManager().findFragmentById(R.id.fragment_picker_picked);
            // Exactly one picked id for either source; for the file URI the id comes from the
            // media row the shadow scanner finds or inserts.
            assertEquals("the shared photo is not picked: " + shared, 1, strip.getPickedIds().length);
            // Touches the strip item's × badge to take the shared photo off.
            FunCamActivityTest.touch(picker.get().getWindow().getDecorView(), picker.get().findViewById(R.id.picked_badge_close));
            // The empty entry checks the strip right after the removal with no turn; then
            // landscape and back to portrait, each applied through the qualifiers and a
            // configuration change before settling.
            for (String turn : new String[]{"", "+land", "+port"}) {
                if (!turn.isEmpty()) {
                    RuntimeEnvironment.setQualifiers(turn);
                    picker.configurationChange();
                    EditPhotoTest.settle();
                }
                // The fragment is looked up again in each round, since a configuration change can
                // replace the activity and its fragments.
                strip = (PickedFragment) picker.get().getFragmentManager().findFragmentById(R.id.fragment_picker_picked);
                assertArrayEquals("the photo taken off is in the strip after turn " + turn + ": " + shared, new long[0], strip.getPickedIds());
            }
        }
    }

    /** The phone's media scanner: it files each scanned photo in the media store, then calls back with its address. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener done) {
            // For each path, an existing row with the same _data value is reused, otherwise a row
            // is inserted, so scanning the same file twice gives the same URI. The callback is
            // posted to the main looper, so it runs on the next idle instead of inside scanFile.
            for (String path : paths) {
                ContentValues row = new ContentValues();
                row.put(MediaStore.Images.Media.DATA, path);
                row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                try (Cursor known = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data=?", new String[]{path}, null)) {
                    Uri uri = known.moveToFirst() ? ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, known.getLong(known.getColumnIndex("_id")))
                            : context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
                    new Handler(Looper.getMainLooper()).post(() -> done.onScanCompleted(path, uri));
                }
            }
        }
    }

    /** The first view under view that shows and matches, or null. */
    private static View shown(View view, Predicate<View> match) {
        // Searches depth-first in pre-order: the view itself is tested before its children,
        // children in index order, and the first match is returned. isShown is false when the view
        // or any ancestor is not visible, so hidden subtrees never match.
        if (view.isShown() && match.test(view)) {
            return view;
        }
        // A view that is not a ViewGroup skips the loop and has no children to search.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
