/*
 * Hosts a single pan-and-zoom viewer bound to the image that StatusManager reports as current.
 * onCreateView inflates the layout, and onActivityCreated then finds the viewer, bird view and
 * cursor view inside it, so the viewer is null until then. The fragment registers with the kernel
 * controller in onActivityCreated and again on every resume, and offers the viewer as its only
 * refresh callback. A buffer listener waits for a valid current-view buffer, then removes itself
 * and calls releaseListener. onDestroy removes the listener and frees the bird view and viewer.
 */
package com.renvivel.ycf.widgetpool.singleview;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.database.MediaColumns;
import com.renvivel.ycf.kernelctrl.BirdView;
import com.renvivel.ycf.kernelctrl.TouchEventDispatcher;
import com.renvivel.ycf.kernelctrl.callback.CallbackFragment;
import com.renvivel.ycf.kernelctrl.callback.Refreshable;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageLoader;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageViewer;
import com.renvivel.ycf.kernelctrl.panzoomviewer.PanZoomViewer;
import com.renvivel.ycf.kernelctrl.status.StatusManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

public class SingleViewFragment extends CallbackFragment {
    private PanZoomViewer panZoomViewer = null;
    private BirdView birdView;
    private FrameLayout rootView;
    private StatusManager.BufferListener bufferListener;

    @Override
    public Collection<WeakReference<Refreshable>> getCallbacks() {
        // Before onActivityCreated this returns null, not an empty list. The weak reference keeps
        // the collection from holding the viewer in memory.
        WeakReference<Refreshable> panZoomViewerRef = (panZoomViewer == null) ? null : new WeakReference<Refreshable>(panZoomViewer);
        if (panZoomViewerRef == null) {
            return null;
        }
        ArrayList<WeakReference<Refreshable>> callbacks = new ArrayList<WeakReference<Refreshable>>();
        callbacks.add(panZoomViewerRef);
        return callbacks;
    }

    public ImageViewer getImageViewer() {
        return panZoomViewer;
    }

    public Refreshable.ViewState getViewerState() {
        // Needs onActivityCreated to have run first; before that the viewer is null and this
        // throws NullPointerException.
        return panZoomViewer.getViewState();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        panZoomViewer = (PanZoomViewer) rootView.findViewById(R.id.panZoomViewer);
        StatusManager stMgr = StatusManager.getInstance();
        stMgr.getCurrentPanel();
        panZoomViewer.bindImage(stMgr.getCurrentImageId(), null, null);

        ImageViewer.ViewOptions vo = new ImageViewer.ViewOptions();
        vo.enabled = true;

        // The viewer is initialized with the shared touch dispatcher before the bird view and
        // cursor view are attached to it.
        panZoomViewer.initialize(TouchEventDispatcher.getInstance(), vo);

        birdView = (BirdView) rootView.findViewById(R.id.birdView);
        panZoomViewer.setBirdView(birdView);

        ImageView imageViewCursor = (ImageView) rootView.findViewById(R.id.customCursorView);
        panZoomViewer.setCustomCursorView(imageViewCursor);

        final Globals globals = (Globals) getActivity().getApplicationContext();
        globals.kernelController.register(this);

        // release the listener once the current view buffer is ready
        StatusManager.getInstance().addBufferListener(bufferListener = new StatusManager.BufferListener() {
            @Override
            public void onBuffer(ImageLoader.BufferName name, Long id) {
                // Only a curView buffer with a non-null valid photo id (the media store's, from 0
                // up) ends the listening. A null id is skipped because unboxing it would throw
                // NullPointerException.
                if (name == ImageLoader.BufferName.curView)
                {
                    if (id != null) {

                        if (MediaColumns.IdChecks.isValidId(id)) {
                            // Buffers with other names or invalid ids leave the listener in place,
                            // so it keeps waiting for the first valid current view.
                            StatusManager.getInstance().removeBufferListener(this);

                            SingleViewFragment.this.releaseListener();
                        }
                    }
                }
            }

        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (FrameLayout) inflater.inflate(R.layout.single_view, container, false);

        return rootView;
    }

    @Override
    public void onDestroy() {

        // The field is not cleared when the listener removes itself, so this removal runs in that
        // case as well.
        if (bufferListener != null)
            StatusManager.getInstance().removeBufferListener(bufferListener);

        if (birdView != null)
            birdView.recycleBitmaps();

        panZoomViewer.release();
        super.onDestroy();
    }

    @Override
    public void bindFragment(Fragment fragment) {

    }

    @Override
    public void onResume() {
        super.onResume();
        final Globals globals = (Globals) getActivity().getApplicationContext();
        // Registers again on each resume, including the first one, right after onActivityCreated
        // has already registered.
        globals.kernelController.register(this);
    }
}
