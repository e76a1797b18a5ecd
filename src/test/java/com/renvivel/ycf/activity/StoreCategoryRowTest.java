package com.renvivel.ycf.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Extras -> Frames: the template store's frame categories list, and the row shows the category's name. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreCategoryRowTest {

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
        for (int i = 0; i < 400 && name.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (list.getChildCount() > 0) {
                name = ((TextView) list.getChildAt(0)).getText().toString();
            }
        }
        ac.pause().stop().destroy();
        extras.destroy();
        assertEquals("Plain frames", name);
    }
}
