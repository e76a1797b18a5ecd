package com.renvivel.ycf.widgetpool.panel.vignettepanel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.kernelctrl.dataeditcenter.params.VignetteParam;
import com.renvivel.ycf.kernelctrl.gpuimage.GPUImagePanZoomViewer;
import com.renvivel.ycf.kernelctrl.gpuimage.GPUImageViewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The vignette panel keeps its oval as parts of the photo, whatever room the photo takes in the viewer. */
@RunWith(AppTestRunner.class)
public class VignettePanelTest {

    @Test
    public void ovalIsKeptAsPartsOfTheLetterboxedPhoto() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final GPUImageViewer.GPUImageView photo = new GPUImageViewer.GPUImageView(activity);
        GPUImagePanZoomViewer viewer = new GPUImagePanZoomViewer(activity, null) {
            @Override
            public GPUImageViewer.GPUImageView getGPUImageView() {
                return photo;
            }
        };
        // A tall photo fit into the 320x460 viewer shows 280 pixels wide, 20 pixels in from each side.
        viewer.layout(0, 0, 320, 460);
        photo.layout(20, 0, 300, 460);
        VignettePanel panel = new VignettePanel();
        panel.setViewer(viewer);

        panel.applyVignette();

        // The oval starts centred with its left edge at view x 32: 12 of the photo's 280 pixels in.
        VignetteParam param = panel.getVignetteParam();
        assertEquals(12f / 280f, param.getStartX(), 1e-4f);
        assertEquals(0.5f, param.getStartY(), 1e-4f);
        assertEquals(0.5f, param.getEndX(), 1e-4f);
        assertEquals(0.5f, param.getEndY(), 1e-4f);
    }
}
