/*
 * Builds collages through the library picker and the collage page, applies them into an open
 * editor session, and inspects either the saved bitmap or a screenshot of the page. saveCollage is
 * the shared path: it opens the editor on the first photo, picks count photos for the collage
 * page, waits for the layout, runs an optional hook, presses Apply, waits for the page to finish
 * and saves from the editor. Cells are identified by solid-colour photos and checked by summed
 * channel distance. StatusManager and ViewEngine state is cleared after each test.
 */
package com.renvivel.ycf.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Collage job with the built-in templates: 1, 2, 3, 4 and 6 picked photos are laid in a grid, applied, and saved from the editor with each photo in its cell. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuiltInCollageTest {
    /**
     * StatusManager and ViewEngine are shared instances that keep edit state, so clearing them
     * after each test stops one test's sessions from reaching the next.
     */
    @After
    public void closeSessions() {
        StatusManager.getInstance().clearEditStates();
        ViewEngine.getInstance().reset();
    }

    @Test
    public void collagesOfEachPhotoCountAreSavedWithEachPhotoInItsCell() throws Exception {
        EditPhotoTest.addPhoto(RuntimeEnvironment.getApplication(), "other.jpg");
        // Six opaque pure colours, one per possible cell, keep each photo's colour far from the
        // others.
        int[] colours = {0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffff00, 0xffff00ff, 0xff00ffff};
        long[] ids = new long[6];
        for (int i = 0; i < 6; i++) {
            ids[i] = CollageViewActivityTest.photo("cell" + i + ".png", colours[i]);
        }
        for (int count : new int[]{1, 2, 3, 4, 6}) {
            Bitmap saved = saveCollage(ids, count, null);
            // The expected grid: 4 photos use 2 columns, other counts up to 3, and rows round up;
            // for 6, columns 3 and rows (6 + 2) / 3 = 2; for 4, a 2 by 2 grid; for 2, 2 columns
            // and 1 row.
            int columns = count == 4 ? 2 : Math.min(count, 3), rows = (count + columns - 1) / columns;
            int width = saved.getWidth() / columns, height = saved.getHeight() / rows;
            for (int i = 0; i < count; i++) {
                // Photo i is sampled at the centre of cell (i % columns, i / columns), e.g. photo
                // 4 of 6 at column 1, row 1; its summed channel distance from the photo's colour
                // must be under 40.
                int pixel = saved.getPixel(width * (i % columns) + width / 2, height * (i / columns) + height / 2);
                assertTrue("photo " + i + " of " + count + " is not in its cell: " + Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(colours[i]))
                        + Math.abs(Color.green(pixel) - Color.green(colours[i])) + Math.abs(Color.blue(pixel) - Color.blue(colours[i])) < 40);
            }
        }
    }

    /** What a test does on the collage page once it shows, before Apply. */
    interface OnCollagePage {
        void run(ActivityController<CollageViewActivity> page) throws Exception;
    }

    /**
     * Opens the first photo in the editor, makes a collage of the first count photos and saves it from the editor;
     * onPage (if not null) runs on the collage page before its Apply.
     */
    static Bitmap saveCollage(long[] ids, int count, OnCollagePage onPage) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first picker runs in edit mode; finishWithItem picks ids[0] and the editor is built
        // from the intent it starts, so an editor session exists before the collage is made.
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
        // Copies the first count ids into a boxed array, the type selectAndLaunch takes.
        Long[] selection = new Long[count];
        for (int i = 0; i < count; i++) {
            selection[i] = ids[i];
        }
        picker.selectAndLaunch(selection);
        ActivityController<CollageViewActivity> page = Robolectric.buildActivity(CollageViewActivity.class, shadowOf(picker).getNextStartedActivity()).setup();
        CollageViewActivity collage = page.get();
        // Idles up to 200 rounds until the fragment's collage layout reports ready, since the hook
        // and Apply need the laid-out cells.
        for (int i = 0; i < 200 && !((CollageBasicViewFragment) collage.getViewerFragment()).getCollageLayout().isReady(); i++) {
            CollageViewActivityTest.idle();
        }
        if (onPage != null) {
            onPage.run(page);
        }
        collage.findViewById(R.id.toolBarApplyBtn).performClick();
        // Apply finishes the page asynchronously; up to 300 idle rounds wait for isFinishing, and
        // the assertion after fails the test if it never comes.
        for (int i = 0; i < 300 && !collage.isFinishing(); i++) {
            CollageViewActivityTest.idle();
        }
        assertTrue("the collage was not applied", collage.isFinishing());
        // The bitmap is saved from the editor opened at the start, which now holds the applied
        // collage.
        return EditPhotoTest.saveEdited(editor);
    }

    /** The page's top bar: Back and Apply show their words, Apply grey until the full template panel opens; Apply then closes it, and Back leaves. */
    @Test
    public void topBarShowsBackAndApplyWords() throws Exception {
        EditPhotoTest.addPhoto(RuntimeEnvironment.getApplication(), "bar.jpg");
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), LibraryPickerActivity.class)
                .putExtra(LibraryPickerActivity.INTENT_KEY_STATE, new LibraryPickerActivity.State(1, 6, ViewName.collageView));
        LibraryPickerActivity picker = Robolectric.buildActivity(LibraryPickerActivity.class, pick).setup().get();
        picker.selectAndLaunch(new Long[]{CollageViewActivityTest.photo("bar0.png", 0xffff0000), CollageViewActivityTest.photo("bar1.png", 0xff0000ff)});
        CollageViewActivity collage = Robolectric.buildActivity(CollageViewActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        View root = collage.getWindow().getDecorView();
        TextView back = collage.findViewById(R.id.collageTopToolBarBackBtn), apply = collage.findViewById(R.id.collageTopToolBarApplyBtn);
        // The bar is checked first with Apply disabled; Apply's text colour is kept to compare
        // with its enabled look.
        int disabled = assertWordsShow(collage, "CollageViewActivity-bar", back, apply);
        // Opening the template panel should enable Apply; up to 100 idle rounds wait for it.
        FunCamActivityTest.touch(root, collage.findViewById(R.id.collagePanelOpenBtn));
        for (int i = 0; i < 100 && !apply.isEnabled(); i++) {
            CollageViewActivityTest.idle();
        }
        assertNotEquals("Apply looks the same enabled and disabled", disabled, assertWordsShow(collage, "CollageViewActivity-bar-templates", back, apply));
        // Touching Apply closes the panel, seen as Apply going disabled again.
        FunCamActivityTest.touch(root, apply);
        for (int i = 0; i < 100 && apply.isEnabled(); i++) {
            CollageViewActivityTest.idle();
        }
        assertFalse("Apply left the template panel open", apply.isEnabled());
        // Back is checked last, since it finishes the page.
        FunCamActivityTest.touch(root, back);
        assertTrue("Back did not leave", collage.isFinishing());
    }

    /** Each button's word is whole on one line and drawn on the screen in (about) its colour; returns the last one's colour. */
    private static int assertWordsShow(CollageViewActivity collage, String screen, TextView... buttons) throws Exception {
        Bitmap shot = EditPhotoTest.screenshot(collage, screen);
        int colour = 0;
        for (TextView button : buttons) {
            String word = button.getText().toString();
            // A word counts as whole when the button is shown, lays out on one line, and its width
            // inside the padding is at least the measured text width.
            assertTrue(word + " is cut", button.isShown() && button.getLineCount() == 1
                    && button.getWidth() - button.getTotalPaddingLeft() - button.getTotalPaddingRight() >= button.getPaint().measureText(word));
            colour = button.getCurrentTextColor();
            int[] at = new int[2];
            button.getLocationInWindow(at);
            int drawn = 0;
            // Counts screenshot pixels within the button's window bounds whose summed channel
            // distance from the text colour is under 60; more than 20 are needed.
            for (int y = at[1]; y < at[1] + button.getHeight(); y++) {
                for (int x = at[0]; x < at[0] + button.getWidth(); x++) {
                    int pixel = shot.getPixel(x, y);
                    drawn += Math.abs(Color.red(pixel) - Color.red(colour)) + Math.abs(Color.green(pixel) - Color.green(colour))
                            + Math.abs(Color.blue(pixel) - Color.blue(colour)) < 60 ? 1 : 0;
                }
            }
            assertTrue(word + " is not drawn readable", !word.isEmpty() && drawn > 20);
        }
        // Callers pass Apply last, so the returned colour is Apply's.
        return colour;
    }
}
