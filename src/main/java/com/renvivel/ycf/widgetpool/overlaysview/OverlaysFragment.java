/*
 * Connects an OverlaysPanel to the activity's GPUImageViewer. bindFragment and onActivityCreated
 * may run in either order, and each hands the viewer to the panel only once both are present.
 * After the first completed render, the viewer listener selects the first overlay and detaches.
 * onResume resets the GL engine's processors.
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
import com.renvivel.ycf.widgetpool.panel.overlays.OverlaysPanel;

public class OverlaysFragment extends CallbackFragment
{
    private GPUImageViewer gpuImageViewer = null;
    /**
     * Holds the bound OverlaysPanel; the listener ignores completed renders until it is set.
     */
    private OverlaysPanel framePanel = null;

    @Override
    public void bindFragment(Fragment fragment)
    {
        framePanel = (OverlaysPanel) fragment;
        // The viewer is known only after onActivityCreated; if it has not been found yet,
        // onActivityCreated passes it on instead.
        if(gpuImageViewer != null)
        {
            framePanel.setGpuImageViewer(gpuImageViewer);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.overlays_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Found in the activity's view hierarchy rather than this fragment's layout.
        gpuImageViewer = (GPUImageViewer) getActivity().findViewById(R.id.gpuImageViewer);
        gpuImageViewer.addListener(viewerListener);
        if(framePanel!=null)
        {
            framePanel.setGpuImageViewer(gpuImageViewer);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the listener when the screen goes away before a render completed, failed or was
        // cancelled.
        gpuImageViewer.removeListener(viewerListener);
    }

    /**
     * Runs once: after the first completed render with the panel bound it selects the first
     * overlay and detaches itself. releaseListener is posted so it runs after this callback has returned.
     */
    private final GPUImageViewer.ViewerStateListener viewerListener = new GPUImageViewer.ViewerStateListener() {
        @Override
        public void onComplete(Object renderRoot) {
            // Without a panel, the listener stays attached and waits for a later completed render.
            if(framePanel==null)
            {
                return;
            }
            framePanel.selectFirstOverlay();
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
        // Resets the shared GL engine's processors on every return to the foreground.
        GLViewEngine.getInstance().resetProcessors();
    }
}
