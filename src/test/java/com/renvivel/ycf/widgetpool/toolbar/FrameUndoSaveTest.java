package com.renvivel.ycf.widgetpool.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageLoader;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageViewer;
import com.renvivel.ycf.widgetpool.frameview.FrameCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A built-in frame in the editor: the photo shows inside the border on the screen and in the saved file, and after
 * Undo the screen shows the unframed photo and the next edit (text) and Save start from it.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameUndoSaveTest {

    /** The frame panel opened, the first built-in frame (frame26, a #d35400 border) picked and applied. */
    private static void applyFrame(EditViewActivity editor) throws Exception {
        editor.findViewById(R.id.bottomToolBarFrameBtn).performClick();
        EditPhotoTest.settle();
        AdapterView<?> frames = editor.findViewById(R.id.FramePanelGridView);
        int first = 1;
        while (FrameCtrl.getInstance().getFrameInfo((Integer) frames.getAdapter().getItem(first)).getId() != -1L) {
            first++; // frames downloaded from the store come before the built-in ones
        }
        frames.performItemClick(frames.getChildAt(first), first, frames.getItemIdAtPosition(first));
        EditPhotoTest.settle();
        editor.findViewById(R.id.toolBarApplyBtn).performClick();
        EditPhotoTest.settle();
        for (int i = 0; i < 20 && !editor.findViewById(R.id.EditViewUndoBtn).isEnabled(); i++) {
            EditPhotoTest.settle(); // the framed photo is made off the main thread; it can be undone once it is in
        }
    }

    /** The editor opened on a new photo of that name (as addPhoto makes it), the first built-in frame applied. */
    private static EditViewActivity framedEditor(String photo) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditViewActivity editor = EditPhotoTest.pickAndEdit(app, EditPhotoTest.addPhoto(app, photo));
        applyFrame(editor);
        return editor;
    }

    /** How many pixels of the bitmap have the colour of the first built-in frame's border (#d35400). */
    private static int borderPixels(Bitmap shot) {
        int count = 0;
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                int p = shot.getPixel(x, y);
                if (Math.abs(Color.red(p) - 0xd3) + Math.abs(Color.green(p) - 0x54) + Math.abs(Color.blue(p)) < 40) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void framedPhotoShowsAndIsSavedInsideTheBorder() throws Exception {
        EditViewActivity editor = framedEditor("inframe.jpg");

        Bitmap shot = EditPhotoTest.screenshot(editor, "EditViewActivity-framed");
        assertTrue("the editor does not show the applied frame", borderPixels(shot) > shot.getWidth() * 10);
        assertTrue("the editor does not show the photo", EditPhotoTest.offPhoto(shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2 - 20)) < 30);
        Bitmap saved = EditPhotoTest.saveEdited(editor);
        assertTrue("no border on the saved photo's edge", EditPhotoTest.offPhoto(saved.getPixel(1, saved.getHeight() / 2)) > 60);
        assertTrue("the border hides the saved photo", EditPhotoTest.offPhoto(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)) < 30);
    }

    @Test
    public void saveAfterUndoGivesTheUneditedPhoto() throws Exception {
        EditViewActivity editor = framedEditor("unframed.jpg");
        editor.findViewById(R.id.EditViewUndoBtn).performClick();
        EditPhotoTest.settle();
        Bitmap shot = EditPhotoTest.screenshot(editor, "EditViewActivity-undone");
        assertTrue("the editor still shows the undone frame", borderPixels(shot) < shot.getWidth());
        // The next edit starts from the unframed photo.
        EditPhotoTest.typeTextBubble(editor, "HELLO");
        Bitmap saved = EditPhotoTest.saveEdited(editor);
        assertTrue("the text is not in the saved photo", EditPhotoTest.textPixels(saved) > 0);
        for (int[] p : new int[][]{{1, 1}, {1, saved.getHeight() / 2}, {saved.getWidth() / 2, 1}}) {
            assertTrue("the undone frame is in the saved photo", EditPhotoTest.offPhoto(saved.getPixel(p[0], p[1])) < 30);
        }
    }

    @Test
    public void leftFrameIsGoneWhenThePhotoOpensAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long photoId = EditPhotoTest.addPhoto(app, "left.jpg");
        EditViewActivity editor = EditPhotoTest.pickAndEdit(app, photoId);
        Bitmap original = EditPhotoTest.saveEdited(editor);
        applyFrame(editor);
        editor.findViewById(R.id.topToolBarBackBtn).performClick();
        EditPhotoTest.settle();
        editor.findViewById(R.id.MessageDialogButton2).performClick(); // Leave
        EditPhotoTest.settle();
        assertTrue("Leave keeps the editor", editor.isFinishing());
        editor = EditPhotoTest.pickAndEdit(app, photoId);
        assertFalse("the left frame can be undone", editor.findViewById(R.id.EditViewUndoBtn).isEnabled());
        assertTrue("the left frame is saved", original.sameAs(EditPhotoTest.saveEdited(editor)));
    }

    /** The WCAG contrast of a word with the drawable behind it (of the word's view, else of the nearest view around it). */
    public static float contrast(TextView word) {
        View behind = word;
        while (behind.getBackground() == null) {
            behind = (View) behind.getParent();
        }
        Drawable button = behind.getBackground().getCurrent(); // a state list's drawable for the present state
        int background = button instanceof ColorDrawable ? ((ColorDrawable) button).getColor()
                : ((GradientDrawable) button).getColor().getColorForState(behind.getDrawableState(), 0);
        float text = Color.luminance(word.getCurrentTextColor()) + 0.05f, back = Color.luminance(background) + 0.05f;
        return Math.max(text, back) / Math.min(text, back);
    }

    @Test
    public void leaveQuestionsNoReadsOnItsButtonAndKeepsTheEditor() throws Exception {
        EditViewActivity editor = framedEditor("stay.jpg");
        editor.findViewById(R.id.topToolBarBackBtn).performClick();
        EditPhotoTest.settle();
        TextView no = editor.findViewById(R.id.MessageDialogButton1);
        assertEquals(editor.getString(R.string.btn_no), no.getText().toString());
        EditPhotoTest.screenshot(editor, "EditViewActivity-leave");
        assertTrue("No's word reads faintly on its button (WCAG contrast below 4.5:1)", contrast(no) >= 4.5f);
        no.performClick();
        EditPhotoTest.settle();
        assertFalse("No leaves the editor", editor.isFinishing());
    }

    @Test
    public void undoneFrameLeavesTheScreenOfALandscapePhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A 640x480 photo of four colours: green, with a blue, a white and a black quarter.
        Bitmap pixels = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        pixels.eraseColor(EditPhotoTest.PHOTO_COLOR);
        Canvas canvas = new Canvas(pixels);
        Paint paint = new Paint();
        for (int[] quarter : new int[][]{{0, 0, Color.BLUE}, {320, 240, Color.WHITE}, {0, 240, Color.BLACK}}) {
            paint.setColor(quarter[2]);
            canvas.drawRect(quarter[0], quarter[1], quarter[0] + 320, quarter[1] + 240, paint);
        }
        EditViewActivity editor = EditPhotoTest.pickAndEdit(app, EditPhotoTest.addPhoto(app, "landscape.jpg", pixels));
        applyFrame(editor);
        editor.findViewById(R.id.EditViewUndoBtn).performClick();
        EditPhotoTest.settle();
        Bitmap shot = EditPhotoTest.screenshot(editor, "EditViewActivity-undone-landscape");
        assertTrue("the editor still shows the undone frame", borderPixels(shot) < shot.getWidth());
        ImageViewer viewer = editor.findViewById(R.id.panZoomViewer);
        assertTrue("the GPU viewer keeps the undone frame", borderPixels(viewer.getImage()) < viewer.getImage().getWidth());
        // While the whole image and the current view load again, the screen shows the viewer's fast background.
        viewer.invalidateBuffer(ImageLoader.BufferName.cachedImage);
        viewer.invalidateBuffer(ImageLoader.BufferName.curView);
        Bitmap loading = EditPhotoTest.screenshot(editor, "EditViewActivity-undone-landscape-loading");
        assertTrue("the viewer's fast background keeps the undone frame", borderPixels(loading) < loading.getWidth());
    }
}
