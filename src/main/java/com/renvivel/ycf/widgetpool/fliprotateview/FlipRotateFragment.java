/*
 * Hosts the flip/rotate image viewer and ties it to a FramePanelFragment panel, the shared
 * StatusManager and the app-wide viewer callback registry. setPanel and onActivityCreated can run
 * in either order, so each one hands the viewer to the panel if the other side already exists.
 * Readiness flows from viewer to fragment to panel through onViewerReady, either at once or
 * through the texture callback. The first buffer event from StatusManager marks the fragment as
 * loaded, and onDestroy undoes the registrations and releases the viewer.
 */
package com.renvivel.ycf.widgetpool.fliprotateview;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.panel.BasePanelFragment;
import com.renvivel.ycf.kernelctrl.panel.ViewerCallback;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageLoader;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageViewer;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.widgetpool.panel.fliprotatepanel.FramePanelFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

public class FlipRotateFragment extends BasePanelFragment implements ImageViewer.ViewerTextureAvailableCallback
{
    private FramePanelFragment panel;

    private FlipRotateViewer viewer = null;

    private StatusManager.BufferListener bufferListener = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fliprotate_view, container, /* attachToRoot */false);

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Clears any action image id left from an earlier screen before the viewer restores the
        // current image; onDestroy clears it again on the way out.
        StatusManager.getInstance().setActionImageId((Long) null);

        viewer = (FlipRotateViewer) getActivity().findViewById(R.id.flipRotateViewer);
        // If the texture already exists the callback would never fire, so readiness is forwarded
        // at once; otherwise this fragment waits for the viewer to call onViewerReady.
        if (viewer.isTextureAvailable())
        {
            onViewerReady();
        }
        else
        {
            viewer.setViewerTextureAvailableCallback(this);
        }

        StatusManager statusManager = StatusManager.getInstance();

        // Covers the case where setPanel ran before the viewer was found.
        if (panel != null)
        {
            panel.setViewer(viewer);
        }

        viewer.restoreImage(statusManager.getCurrentImageId());

        // One-shot listener: on the first buffer it unregisters itself and reports the fragment as
        // loaded, so later buffers do not repeat fragmentLoaded.
        bufferListener = new StatusManager.BufferListener()
        {

            @Override
            public void onBuffer(ImageLoader.BufferName bufferName, Long effectId)
            {
                StatusManager.getInstance().removeBufferListener(this);

                fragmentLoaded();

            }

        };
        StatusManager.getInstance().addBufferListener(bufferListener);

        ((Globals) getActivity().getApplicationContext()).viewerCallbackRegistry.register(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ((Globals) getActivity().getApplicationContext()).viewerCallbackRegistry.register(this);
    }

    @Override
    public void onDestroy()
    {
        viewer.setViewerTextureAvailableCallback(null);
        viewer.release();

        // Removes the listener in case no buffer arrived before destruction; nulling the field
        // means this method removes it at most once.
        if (bufferListener != null)
        {
            StatusManager.getInstance().removeBufferListener(bufferListener);
            bufferListener = null;
        }

        StatusManager.getInstance().setActionImageId((Long) null);
        Globals.getInstance().getPanelController().onPanelDestroyed(getActivity());

        super.onDestroy();
    }

    @Override
    public Collection<WeakReference<ViewerCallback>> getCallbacks()
    {
        // Returns null rather than an empty list while no viewer has been found; the viewer is
        // held weakly so the returned list does not keep it alive.
        ArrayList<WeakReference<ViewerCallback>> callbacks = null;

        if (viewer != null)
        {
            WeakReference<ViewerCallback> viewerRef = new WeakReference<ViewerCallback>(viewer);

            callbacks = new ArrayList<WeakReference<ViewerCallback>>();
            callbacks.add(viewerRef);
        }

        return callbacks;
    }

    @Override
    public void setPanel(Fragment f)
    {
        // The cast throws ClassCastException if a panel of another type is passed.
        this.panel = (FramePanelFragment) f;

        if (viewer != null)
            panel.setViewer(viewer);
    }

    @Override
    public void onViewerReady()
    {
        // Readiness reaches the panel only if one has been set by then.
        if (panel != null)
        {
            panel.onViewerReady();
        }
    }
}
