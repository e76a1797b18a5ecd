/*
 * Connects a LensFlarePanel to the activity's GPUImageViewer and LensFlareView. bindFragment and
 * onActivityCreated may run in either order, and each one wires the panel only once both sides are
 * present. A viewer listener selects the first overlay after the first completed render and then
 * detaches. onResume resets the GL engine's processors.
 */
package com.renvivel.ycf.widgetpool.overlaysview;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.glviewengine.GLViewEngine;
import com.renvivel.ycf.kernelctrl.gpuimage.GPUImageViewer;
import com.renvivel.ycf.kernelctrl.callback.CallbackFragment;
import com.renvivel.ycf.widgetpool.panel.overlayspanel.lensflare.LensFlarePanel;
import com.renvivel.ycf.widgetpool.panel.overlayspanel.lensflare.LensFlareView;

public class LensFlareFragment extends CallbackFragment
{
    /**
     * Looked up in the activity's view hierarchy rather than this fragment's layout; null until
     * onActivityCreated runs.
     */
    private GPUImageViewer gpuImageViewer = null;
    private LensFlareView lensFlareView = null;
    /**
     * Set by bindFragment; the listener ignores completed renders until it is present.
     */
    private LensFlarePanel lensFlarePanel = null;

    @Override
    public void bindFragment(Fragment fragment)
    {
        // Wires the panel now only if onActivityCreated has already found the viewer; otherwise
        // onActivityCreated does it later.
        lensFlarePanel = (LensFlarePanel) fragment;
        if(gpuImageViewer!=null)
        {
            lensFlarePanel.setGpuImageViewer(gpuImageViewer);
            lensFlarePanel.setFlareView(lensFlareView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.lens_flare_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        gpuImageViewer = (GPUImageViewer) getActivity().findViewById(R.id.gpuImageViewer);
        gpuImageViewer.addListener(viewerListener);
        lensFlareView = (LensFlareView) getActivity().findViewById(R.id.lensFlareView);
        // Covers the case where the panel was bound before the views were found.
        if(lensFlarePanel!=null)
        {
            lensFlarePanel.setGpuImageViewer(gpuImageViewer);
            lensFlarePanel.setFlareView(lensFlareView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the listener in case no render completed, failed or was cancelled before
        // teardown.
        gpuImageViewer.removeListener(viewerListener);
    }

    /**
     * Runs once: after the first completed render with the panel bound it selects the first
     * overlay and detaches itself. releaseListener is posted so it runs after this callback has returned.
     */
    private final GPUImageViewer.ViewerStateListener viewerListener = new GPUImageViewer.ViewerStateListener() {
        @Override
        public void onComplete(Object renderRoot) {
            // Before a panel is bound, the listener stays attached and waits for a later completed
            // render.
            if(lensFlarePanel==null)
            {
                return;
            }
            lensFlarePanel.selectFirstOverlay();
            gpuImageViewer.removeListener(this);
            gpuImageViewer.post(new Runnable() {
                @Override
                public void run() {
                    releaseListener();
                }
            });
        }

        @Override
        public void onImageLoaded() {

        }

        // Cancellation and failure detach the listener without selecting an overlay or calling
        // releaseListener.
        @Override
        public void onCancelled(Object o, String s) {
            gpuImageViewer.removeListener(this);
        }

        @Override
        public void onFailed(Object o, String s) {
            gpuImageViewer.removeListener(this);
        }

        @Override
        public void onSizeChanged(int w, int h) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Resets the shared GL engine's processors each time the screen returns to the foreground.
        GLViewEngine.getInstance().resetProcessors();
    }
}
