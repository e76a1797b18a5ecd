/*
 * Runs three camera-screen tests that share two helpers: openCamera, which mounts storage, grants
 * permissions, adds a front camera and builds FunCamActivity, and await, which advances the main
 * looper in 50 ms steps. The first test waits for the server's stars sticker to be listed and a
 * first sticker to be applied, then taps stars and waits until the panel's current template is
 * stars. The second asks the panel's camera control to show hints for the empty template and
 * checks that the hint container is not visible. The third opens My filters from its button,
 * builds that activity from the recorded intent, and checks that its delete button's label
 * toggles.
 */
package com.renvivel.ycf.funcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.FunCamActivity;
import com.renvivel.ycf.activity.MyFunFiltersActivity;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** A sticker tapped in the camera's strip (one the server offers, not yet downloaded) is downloaded and applied; a sticker without hints shows no hint banner; the camera's My filters screen has a Delete button that turns to Done. */
@RunWith(AppTestRunner.class)
public class StickerTapTest {
    /**
     * GUID of a server sticker that the strip must list and that is not the sticker applied first.
     */
    private static final String STARS = "standin_sticker_stars";

    /**
     * Up to 300 rounds of 50 ms looper time plus a 20 ms real sleep, which is 15 s of fake time in
     * all. It returns on timeout without failing.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The camera screen, opened with its permissions granted and a front camera. */
    private static ActivityController<FunCamActivity> openCamera() {
        // Each setting here comes before the activity is built, so the screen starts with storage,
        // permissions and a camera already in place.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        PreferenceHelper.markRunGpuBenchmark();
        return Robolectric.buildActivity(FunCamActivity.class).setup();
    }

    @Test
    public void tappedStickerIsApplied() throws Exception {
        ActivityController<FunCamActivity> controller = openCamera();
        RecyclerView strip = controller.get().findViewById(R.id.stickerRecyclerView);
        await(() -> strip.getAdapter() != null && ((FunStickerAdapter2) strip.getAdapter()).findPositionByGuid(STARS) >= 0);
        FunStickerAdapter2 adapter = (FunStickerAdapter2) strip.getAdapter();
        FunStickerPanel panel = (FunStickerPanel) controller.get().getFragmentManager().findFragmentById(R.id.cameraPanelContainer);
        // Waits until the panel's template is no longer EMPTY, so the check that stars is not
        // current compares against an applied sticker rather than the empty starting value.
        await(() -> panel.currentTemplate != FunStickerTemplate.EMPTY);
        assertFalse(STARS.equals(panel.currentTemplate.getGuid()));

        // Scrolling and then idling lays out the row, so a holder exists to click.
        int stars = adapter.findPositionByGuid(STARS);
        strip.scrollToPosition(stars);
        shadowOf(Looper.getMainLooper()).idle();
        strip.findViewHolderForAdapterPosition(stars).itemView.performClick();
        // The wait covers both the download and the apply that the tap sets off.
        await(() -> STARS.equals(panel.currentTemplate.getGuid()));
        assertEquals("the tapped sticker is not applied", STARS, panel.currentTemplate.getGuid());
        controller.pause().stop().destroy();
    }

    @Test
    public void stickerWithoutHintsShowsNoHintBanner() throws Exception {
        ActivityController<FunCamActivity> controller = openCamera();
        FunStickerPanel panel = (FunStickerPanel) controller.get().getFragmentManager().findFragmentById(R.id.cameraPanelContainer);
        await(() -> panel.currentTemplate != FunStickerTemplate.EMPTY);
        // EMPTY carries no hints. The container may then be hidden or gone, so the check is only
        // that it is not VISIBLE.
        panel.funCamCtrl.showStickerHints(FunStickerTemplate.EMPTY);
        assertNotEquals("an empty hint banner is shown", View.VISIBLE,
                controller.get().findViewById(R.id.actionHintContainer).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void myFiltersTopBarButtonSaysDeleteThenDone() throws Exception {
        ActivityController<FunCamActivity> camera = openCamera();
        camera.get().findViewById(R.id.myFunFilterPageButton).performClick();
        // Robolectric records the started intent instead of launching it, so the next activity is
        // built from that intent by hand.
        Intent open = shadowOf(camera.get()).getNextStartedActivity();
        assertEquals(MyFunFiltersActivity.class.getName(), open.getComponent().getClassName());
        MyFunFiltersActivity store = Robolectric.buildActivity(MyFunFiltersActivity.class, open).setup().get();
        RecyclerView grid = store.findViewById(R.id.stickerRecyclerView);
        // Waits until the grid holds an item before the button is read.
        await(() -> grid.getAdapter().getItemCount() > 0);
        TextView button = store.findViewById(R.id.deleteBtn);
        assertEquals("Delete", button.getText().toString());
        // One click turns the label from Delete to Done.
        button.performClick();
        assertEquals("Done", button.getText().toString());
        camera.pause().stop().destroy();
    }
}
