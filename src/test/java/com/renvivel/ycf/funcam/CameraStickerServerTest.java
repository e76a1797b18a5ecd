/*
 * Drives the fun camera screen against the servers started by StandInServers. It opens
 * FunCamActivity with storage mounted, permissions granted and a front camera, then waits until
 * the sticker strip's adapter lists a server sticker. It checks which requests the app server
 * received and that the API domain points at the StandInServers host. It then scrolls to a sticker
 * that is not yet downloaded, taps it, and waits for the adapter to mark it downloaded and for its
 * zip to have been requested.
 */
package com.renvivel.ycf.funcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.FunCamActivity;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServers;

/**
 * The camera's stickers come from the app server (the stand-in): the app's init and status calls are answered, the
 * sticker list shows the server's stickers, and a tapped sticker downloads.
 */
@RunWith(AppTestRunner.class)
public class CameraStickerServerTest {

    /**
     * Polls up to 300 times, each time advancing the paused main looper by 50 ms of fake time and
     * sleeping 20 ms of real time so background threads can post back. It returns silently on
     * timeout and leaves the failure to the assertions that follow.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * Linear search of the adapter by GUID, returning -1 when the GUID is absent.
     */
    private static int positionOf(FunStickerAdapter2 adapter, String guid) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (guid.equals(adapter.getItem(i).getGuid())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void cameraListsTheServersStickersAndDownloadsATappedOne() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        PreferenceHelper.markRunGpuBenchmark();

        // setup drives the activity through create, start, resume and visible, so the strip view
        // exists when it is looked up.
        ActivityController<FunCamActivity> controller = Robolectric.buildActivity(FunCamActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.stickerRecyclerView);
        // The adapter may still be null right after setup, so the condition checks it first. The
        // stars sticker being listed shows the server's list has arrived.
        await(() -> list.getAdapter() != null && positionOf((FunStickerAdapter2) list.getAdapter(), "standin_sticker_stars") >= 0);

        // By now the app must have sent its init call, and its API domain must be the
        // StandInServers host on port 18080.
        assertFalse(StandInServers.app().received("/service/V2/init").isEmpty());
        assertEquals("http://" + StandInServers.start() + ":18080", NetworkManager.getUriDomain());
        // The first template-list request must ask for type FUN_STICKER_16TO9.
        assertEquals("FUN_STICKER_16TO9", StandInServers.app().received("/getTemplateList").get(0).get("type"));
        assertFalse(StandInServers.app().received("/service/V2/getStatus").isEmpty());
        FunStickerAdapter2 adapter = (FunStickerAdapter2) list.getAdapter();
        int bunny = positionOf(adapter, "standin_sticker_bunny");
        assertTrue("the server's stickers are listed", bunny >= 0);
        // The sticker must start undownloaded, or the later wait would pass at once.
        assertFalse(adapter.getItem(bunny).isDownloaded());

        // Scrolling and then idling the looper lays the row out, so a view holder exists to click.
        // For a row that was never laid out, findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(bunny);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(bunny).itemView.performClick();
        // Waits for the tap to finish the download, then checks that the app server was asked for
        // the sticker's zip path.
        await(() -> adapter.getItem(positionOf(adapter, "standin_sticker_bunny")).isDownloaded());
        assertFalse(StandInServers.app().received("/files/template/2001.zip").isEmpty());
        assertTrue("the tapped sticker is downloaded", adapter.getItem(positionOf(adapter, "standin_sticker_bunny")).isDownloaded());
        // Pausing, stopping and destroying releases the activity before another test runs in the
        // same process.
        controller.pause().stop().destroy();
    }
}
