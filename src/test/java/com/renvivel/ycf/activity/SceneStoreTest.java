package com.renvivel.ycf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.widgetpool.sceneBasicView.SceneTemplateRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Scene store job: the store page that the scene panel's "more" cell opens lists the app server's scenes, and a downloaded one is a scene that places the user's photo. */
@RunWith(AppTestRunner.class)
public class SceneStoreTest {

    @Test
    public void listsTheServersScenesAndDownloadsOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExtraDownloadActivity.class).putExtra("type", "imagechefs");
        ExtraDownloadActivity store = Robolectric.buildActivity(ExtraDownloadActivity.class, intent).setup().get();
        GridView grid = store.findViewById(R.id.extraGridView);
        for (int i = 0; i < 200 && (grid.getAdapter() == null || grid.getAdapter().getCount() < 2); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListAdapter scenes = grid.getAdapter();
        assertEquals(2, scenes.getCount());
        assertEquals(4001L, scenes.getItem(0));
        assertEquals(4002L, scenes.getItem(1));

        NetworkManager.getInstance().downloadTemplate(4001, ArchiveDatabaseManager.getArchiveTaskStore().getById(4001), null);
        for (int i = 0; i < 100 && !ArchiveDatabaseManager.getArchiveFileStore().hasTemplate(4001); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        SceneTemplateRepository.getInstance().refreshItems();
        boolean placesPhoto = false;
        for (SceneTemplateRepository.SceneItem item : SceneTemplateRepository.getInstance().items) {
            placesPhoto |= item.itemId == 4001 && item.template.hasUserPhoto();
        }
        assertTrue("the downloaded scene does not place the user's photo", placesPhoto);
    }
}
