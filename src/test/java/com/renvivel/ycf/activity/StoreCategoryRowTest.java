package com.renvivel.ycf.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The template store's frame categories (the frame panel's shop entry opens them): the row shows the category's name. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreCategoryRowTest {

    @Test
    public void frameCategoryRowShowsItsName() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ExtraDownloadCategoryActivity.class).putExtra("type", "frames");
        ActivityController<ExtraDownloadCategoryActivity> ac = Robolectric.buildActivity(ExtraDownloadCategoryActivity.class, open).setup();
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
        assertEquals("Plain frames", name);
    }
}
