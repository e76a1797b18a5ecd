/*
 * Adds a custom template to Globals' shared customTemplates list, with an empty jpg as its
 * thumbnail next to an empty xml of the same base name. It then builds the adapter in edit mode,
 * finds the first CUSTOM entry, and makes its cell. Clicking the cell's close icon must remove the
 * template from the list and delete the xml file.
 */
package com.renvivel.ycf.widgetpool.panel.bestfacepanel;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.FrameLayout;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/** The best-face panel's template cells. */
@RunWith(AppTestRunner.class)
public class BestFacePanelItemAdapterTest {

    @Test
    public void deletedCustomTemplateLeavesTheSavedTemplates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File xml = new File(activity.getFilesDir(), "mine.xml");
        File jpg = new File(activity.getFilesDir(), "mine.jpg");
        // Empty files are enough, since only their existence is checked. The template is given
        // just the thumbnail path, yet the xml of the same base name is expected to go as well.
        new FileOutputStream(xml).close();
        new FileOutputStream(jpg).close();
        BestFaceDataCenter.BestFaceTemplate mine = new BestFaceDataCenter.BestFaceTemplate();
        mine.name = new BestFaceDataCenter.LocalizedText();
        mine.name.englishText = "Mine";
        mine.thumbnail = jpg.getPath();
        Globals.getInstance().customTemplates.add(mine);
        try {
            BestFacePanelItemAdapter adapter = new BestFacePanelItemAdapter(activity);
            adapter.editMode = true;
            int position = 0;
            // Other entries may come before the custom one, so the position is searched. The loop
            // relies on the template added above appearing among the entries.
            while (adapter.getEntry(position).sourceType != BestFaceDataCenter.SourceType.CUSTOM) {
                position++;
            }
            BestFaceItem cell = (BestFaceItem) adapter.getView(position, null, new FrameLayout(activity));

            cell.findViewById(R.id.bestFaceItemCloseIcon).performClick();

            assertFalse("the deleted template is still saved", Globals.getInstance().customTemplates.contains(mine));
            assertFalse("the deleted template's file is still there", xml.exists());
        } finally {
            // Globals is one instance for the process, so the template is removed even when an
            // assertion fails, keeping the list unchanged for other tests.
            Globals.getInstance().customTemplates.remove(mine);
        }
    }
}
