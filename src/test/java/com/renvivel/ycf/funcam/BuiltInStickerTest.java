package com.renvivel.ycf.funcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.util.concurrent.ListenableFuture;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.FunCamActivity;
import com.renvivel.ycf.activity.SplashActivity;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The first start copies the built-in stickers from the assets; the camera's sticker strip lists them, and the sticker swiped to its centre is applied. */
@RunWith(AppTestRunner.class)
public class BuiltInStickerTest {
    private static final String NUTCRACKER = "171226_nutcracker_ycf";
    private static final String CAT = "160906_fun_sticker_cat_01";

    @Test
    public void firstStartCopiesBuiltInStickersThatTheCameraListsAndApplies() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);

        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
        waitFor(() -> splash.getNextStartedActivityForResult() != null);
        PreferenceHelper.markRunGpuBenchmark();
        // The strip lists the built-in stickers beside the server's from the second start on (the first start's strip
        // is the compact one): the app starts again, as its launch count sees it.
        Method start = Globals.class.getDeclaredMethod("incrementLauncherCount");
        start.setAccessible(true);
        start.invoke(RuntimeEnvironment.getApplication());

        // The server's sticker list is in before the camera opens (as an earlier camera start in the process leaves
        // it): a list that comes in while the strip snaps to the default sticker stops the snap half way.
        ListenableFuture<List<FunSticker>> stickers = new StickerDownloadHelper(NetworkManager.getInstance()).listStickers();
        waitFor(stickers::isDone);

        FunCamActivity activity = Robolectric.buildActivity(FunCamActivity.class).setup().get();
        RecyclerView strip = activity.findViewById(R.id.stickerRecyclerView);
        waitFor(() -> strip != null && strip.getAdapter() != null && strip.getAdapter().getItemCount() > 4);
        FunStickerAdapter adapter = (FunStickerAdapter) strip.getAdapter();
        List<String> guids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            guids.add(adapter.getItem(i).getGuid());
        }
        // the built-in stickers, the server's stickers between them
        assertEquals(NUTCRACKER, guids.get(2));
        assertTrue(guids.contains(CAT));

        // The user swipes the strip to the cat sticker, then until it sits in its centre: the centred sticker is applied.
        FunStickerPanel panel = (FunStickerPanel) activity.getFragmentManager().findFragmentById(R.id.cameraPanelContainer);
        waitFor(() -> NUTCRACKER.equals(panel.currentTemplate.getGuid()));
        assertEquals("the default sticker is not applied", NUTCRACKER, panel.currentTemplate.getGuid());
        strip.scrollToPosition(adapter.findPositionByGuid(CAT));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder cat = strip.findViewHolderForAdapterPosition(adapter.findPositionByGuid(CAT));
        assertNotNull("the cat sticker is not shown", cat);
        strip.smoothScrollBy((cat.itemView.getLeft() + cat.itemView.getRight() - strip.getWidth()) / 2, 0);
        waitFor(() -> CAT.equals(panel.currentTemplate.getGuid()));
        assertEquals(CAT, panel.currentTemplate.getGuid());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }
}
