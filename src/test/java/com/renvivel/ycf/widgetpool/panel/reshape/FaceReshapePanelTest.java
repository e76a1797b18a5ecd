/*
 * Builds a root layout holding an ImageViewer with id panZoomViewer and a sibling container for
 * the fragment. It then adds and removes a FaceReshapePanel with commitNow. StatusManager's
 * private bufferListeners list is read once by reflection, and the same list object is checked
 * after each transaction.
 */
package com.renvivel.ycf.widgetpool.panel.reshape;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageViewer;
import com.renvivel.ycf.kernelctrl.status.StatusManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The face reshape panel hears of the viewer's buffers while its views exist, and no longer once they are gone. */
@RunWith(AppTestRunner.class)
public class FaceReshapePanelTest {

    @Test
    public void closedPanelNoLongerListensToTheBuffers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        ImageViewer viewer = new ImageViewer(activity, null);
        viewer.setId(R.id.panZoomViewer);
        // No image is shown yet, so no reshape session starts.
        viewer.imageInfo.imageType = -1;
        root.addView(viewer);
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        root.addView(container);
        activity.setContentView(root);
        // The field's list object itself is held, so later additions and removals show up in it
        // without being read again.
        List<?> listeners = ReflectionHelpers.getField(StatusManager.getInstance(), "bufferListeners");

        FaceReshapePanel panel = new FaceReshapePanel();
        activity.getFragmentManager().beginTransaction().add(container.getId(), panel).commitNow();
        assertTrue(listeners.contains(panel));

        // commitNow runs the panel's teardown before returning, after which the panel must be gone
        // from the list.
        activity.getFragmentManager().beginTransaction().remove(panel).commitNow();
        assertFalse("the closed panel still listens", listeners.contains(panel));
    }
}
