package com.renvivel.ycf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServers;

/** Template store job: ExtraDownloadActivity lists the app server's frames (the stand-in's), and a downloaded frame zip is registered as downloaded. */
@RunWith(AppTestRunner.class)
public class TemplateStoreTest {

    @Test
    public void listsFramesAndDownloadsOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExtraDownloadActivity.class).putExtra("type", "frames").putExtra("EXTRA_KEY_CATEGORY_ID", 10L);
        ActivityController<ExtraDownloadActivity> ac = Robolectric.buildActivity(ExtraDownloadActivity.class, intent).setup();
        android.widget.ExpandableListView list = ac.get().findViewById(com.renvivel.ycf.R.id.extraExpandableGridView);
        for (int i = 0; i < 400 && (list.getExpandableListAdapter().getGroupCount() == 0
                || ArchiveDatabaseManager.getArchiveTaskStore().getById(3001) == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        FunSticker frame = ArchiveDatabaseManager.getArchiveTaskStore().getById(3001);
        assertEquals("Blue Frame", frame.getName());

        // The grid item's download button hands the stored entry to NetworkManager.
        NetworkManager.getInstance().downloadTemplate(3001, frame, null);
        for (int i = 0; i < 100 && !ArchiveDatabaseManager.getArchiveFileStore().hasTemplate(3001); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ArchiveDatabaseManager.getArchiveFileStore().hasTemplate(3001));
        assertFalse(StandInServers.app().received("/files/template/3001.zip").isEmpty());
    }
}
