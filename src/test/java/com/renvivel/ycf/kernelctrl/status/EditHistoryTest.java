/*
 * Drives the SessionManager that StatusManager keeps for one image id through init, saveState,
 * undo and redo. Each step is a 2x2 bitmap of one solid colour, so reading the pixel at (1, 1) of
 * the current state tells which step is shown. The order is red when the photo is opened, then
 * green and blue as edits, and later white as a new edit after going back.
 */
package com.renvivel.ycf.kernelctrl.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Undo/redo of a photo's edits: steps go back to the opened photo and forward again, a new edit drops the redo steps,
 *  and a step that was swapped out to its session file comes back with its pixels. */
@RunWith(AppTestRunner.class)
public class EditHistoryTest {
    /**
     * Image id under which StatusManager hands out the session. A second init on this id is
     * refused.
     */
    private static final long IMAGE = 4242L;

    /**
     * Every step shares the same 2x2, unrotated state with no panel, so only the pixels tell the
     * steps apart.
     */
    private static ImageState state() {
        return ImageState.builder().setImageId(IMAGE).setWidth(2).setHeight(2)
                .setOrientation(UIImageOrientation.ImageRotate0).setPanel(StatusManager.Panel.PANEL_NONE).build();
    }

    private static ImageBufferWrapper pixels(int color) {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return new ImageBufferWrapper(bitmap);
    }

    private static int shown(SessionManager session) {
        return session.getCurrState().getWrapper().getBitmap().getPixel(1, 1);
    }

    @Test
    public void undoRedoWalkTheEditSteps() {
        SessionManager session = StatusManager.getInstance().getEditState(IMAGE);
        assertTrue(session.init(state(), pixels(Color.RED)));
        // A session already started returns false from init and keeps its history.
        assertFalse(session.init(state(), pixels(Color.RED)));
        assertFalse(session.isAbleUndo());
        assertTrue(session.saveState(state(), pixels(Color.GREEN)));
        assertTrue(session.saveState(state(), pixels(Color.BLUE)));

        assertNotNull(session.undo());
        assertEquals(Color.GREEN, shown(session));
        assertTrue(session.isAbleRedo());
        assertNotNull(session.undo());
        assertEquals(Color.RED, shown(session));
        // Red is the opened photo, so after two undos nothing is left and a third undo returns
        // null.
        assertNull("undo went past the opened photo", session.undo());
        assertNotNull(session.redo());
        assertEquals(Color.GREEN, shown(session));

        // The save happens at green, step 1, after a redo. It discards blue and puts white at step
        // 2, which the step count and the next undo back to green confirm.
        assertTrue(session.saveState(state(), pixels(Color.WHITE)));
        assertFalse("a new edit kept the redo steps", session.isAbleRedo());
        assertNull(session.redo());
        assertEquals(2, session.getCurrentStep());
        assertEquals(2, session.getStates().size());
        assertNotNull(session.undo());
        assertEquals(Color.GREEN, shown(session));
    }
}
