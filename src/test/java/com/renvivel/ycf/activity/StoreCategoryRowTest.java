/*
 * Two Robolectric tests run with native graphics, so views get real sizes and text is really
 * measured. The first test finds the camera word near the top-left container, checks that it fits
 * on one line inside the button, and touches it to start the camera activity. The second test
 * clicks the frames item and builds the category activity from the intent that Extras started. It
 * then polls the main looper until the expandable list has a first row to read.
 */
package com.renvivel.ycf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** The extras page: its camera button's word; Extras -> Frames: the template store's frame categories list, and the row shows the category's name. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreCategoryRowTest {

    /** The top-left button says Camera, whole on the button, and a touch on the word opens the camera. */
    @Test
    public void extrasCameraButtonSaysCameraAndATouchOnItOpensTheCamera() {
        ExtrasActivity extras = Robolectric.buildActivity(ExtrasActivity.class).setup().get();
        View button = extras.findViewById(R.id.topToolBarBackBtnContainer);
        ArrayList<View> words = new ArrayList<>();
        ((View) button.getParent()).findViewsWithText(words, extras.getString(R.string.u_camera), View.FIND_VIEWS_WITH_TEXT);
        assertEquals("the camera button's words", 1, words.size());
        TextView word = (TextView) words.get(0);
        // Total padding includes compound drawables. For example, a width of 200 with 24 on each
        // side leaves 152, so text that measures 160 fails.
        float room = word.getWidth() - word.getTotalPaddingLeft() - word.getTotalPaddingRight();
        assertTrue("the word is not whole on the button", word.isShown() && word.getLineCount() == 1
                && room >= word.getPaint().measureText(word.getText().toString()) && button.getWidth() >= word.getWidth());
        FunCamActivityTest.touch(extras.getWindow().getDecorView(), word);
        assertEquals(Globals.getFunCamActivityClass().getName(), shadowOf(extras).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void frameCategoryRowShowsItsName() throws Exception {
        ActivityController<ExtrasActivity> extras = Robolectric.buildActivity(ExtrasActivity.class).setup();
        extras.get().findViewById(R.id.extrasFrameItem).performClick();
        ActivityController<ExtraDownloadCategoryActivity> ac = Robolectric.buildActivity(ExtraDownloadCategoryActivity.class,
                shadowOf(extras.get()).getNextStartedActivity());
        extras.pause().stop();
        ac.setup();
        ExpandableListView list = ac.get().findViewById(R.id.ExtraDownloadCategoryExpandableListView);
        String name = "";
        // This waits up to 400 rounds of 50 ms. The sleep lets background loading run, and idle
        // runs what it posted to the main thread. If no row ever appears, name stays empty and the
        // assert reports it.
        for (int i = 0; i < 400 && name.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (list.getChildCount() > 0) {
                name = ((TextView) list.getChildAt(0)).getText().toString();
            }
        }
        // The activities are torn down before the assert, so a wrong name still leaves none of
        // them running.
        ac.pause().stop().destroy();
        extras.destroy();
        assertEquals("Plain frames", name);
    }
}
