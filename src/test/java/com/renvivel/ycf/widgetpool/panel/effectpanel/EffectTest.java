/*
 * Adds a PresetFragment to a bare activity so its view exists, then hands it an Effect panel. It
 * expects the smart-focus region menu button to be visible afterwards. The view must exist before
 * setPanel, because the check reads it through getView.
 */
package com.renvivel.ycf.widgetpool.panel.effectpanel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.widgetpool.presetview.PresetFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The effect panel's smart-focus controls on its preset page. */
@RunWith(AppTestRunner.class)
public class EffectTest {

    @Test
    public void regionMenuButtonShowsOnceThePresetPageIsHandedThePanel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PresetFragment page = new PresetFragment();
        // commitNow runs the transaction at once, so the fragment's view exists by the next line.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        page.setPanel(new Effect());

        assertEquals("the region menu cannot be opened", View.VISIBLE,
                page.getView().findViewById(R.id.PresetViewSmartFocusMenuBtn).getVisibility());
    }
}
