/*
 * Builds a panel holding one live view that itself holds a plain child view, finishes inflation on
 * both, and checks that the panel then reports 0.5 for both scale ratios.
 */
package com.torletro.beautycircle.view.widgetpool.common.draggablepanel;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A live panel inflated with its live view forwards to that view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DraggableLivePanelTest {

    @Test
    public void inflatedPanelGivesItsLiveViewsScaleRatios() {
        Application app = RuntimeEnvironment.getApplication();
        DraggableLivePanel panel = new DraggableLivePanel(app, null);
        DraggableLiveView liveView = new DraggableLiveView(app, null);
        liveView.addView(new View(app));
        panel.addView(liveView);
        // Child first, then parent, the order a layout inflater calls them in.
        liveView.onFinishInflate();
        panel.onFinishInflate();
        // A delta of zero demands exactly 0.5.
        assertEquals(0.5f, panel.getXScaleRatio(), 0f);
        assertEquals(0.5f, panel.getYScaleRatio(), 0f);
    }
}
