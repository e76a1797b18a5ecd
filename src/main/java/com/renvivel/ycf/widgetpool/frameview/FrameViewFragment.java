/*
 * Sizes a FrameViewer and a TextureView border to the current image's aspect ratio inside the
 * fragment's container, then shows them and binds the current image. A FramePanel bound through
 * bindFragment reports frame changes to onChanged, which reapplies the selected frame on the
 * handler created in onActivityCreated. The frame is also reapplied whenever the border surface
 * becomes available, and on resume if the surface already exists. A one-shot StatusManager buffer
 * listener and registration with the kernel controller connect the fragment to the rest of the
 * editor. onDestroy releases the viewer, removes the listener and clears the selection.
 */
package com.renvivel.ycf.widgetpool.frameview;

import android.app.Fragment;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.database.ImageDatabase;
import com.renvivel.ycf.database.ImageInfo;
import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.kernelctrl.callback.CallbackFragment;
import com.renvivel.ycf.kernelctrl.callback.Refreshable;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageLoader;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.widgetpool.panel.framepanel.FramePanel;
import com.pf.common.utility.Log;
import com.pf.common.utility.LifecycleGuards;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class FrameViewFragment extends CallbackFragment implements FramePanel.OnFrameChangedListener
{
    /**
     * Set by bindFragment; supplies the selected frame info that onChanged applies.
     */
    public FramePanel framePanel;
    private FrameViewer frameViewer;

    /**
     * Created in onActivityCreated on the calling thread's looper, so the work posted by onChanged
     * runs there; onChanged relies on it already being set.
     */
    private Handler handler;
    private TextureView frameBorderView;
    /**
     * Kept so onDestroy can remove it if it has not already removed itself.
     */
    private StatusManager.BufferListener bufferListener;

    /**
     * Exposes the frame viewer as the only refresh target, held weakly; returns null until
     * onActivityCreated has found the viewer.
     */
    @Override
    public Collection<WeakReference<Refreshable>> getCallbacks()
    {
        if (frameViewer != null) {
            final List<WeakReference<Refreshable>> list = new ArrayList<WeakReference<Refreshable>>();
            list.add(new WeakReference<Refreshable>(frameViewer));
            return list;
        }
        return null;
    }

    /**
     * Casts to FramePanel, so the bound fragment must be one, and subscribes this fragment to its
     * frame changes.
     */
    @Override
    public void bindFragment(final Fragment fragment)
    {
        framePanel = (FramePanel) fragment;
        framePanel.addFrameListener(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.frame_view, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        handler = new Handler();
        final StatusManager statusManager = StatusManager.getInstance();
        final ViewGroup view = (ViewGroup) getView();
        frameBorderView = (TextureView) view.findViewById(R.id.frameBorderImageView);
        frameViewer = (FrameViewer) view.findViewById(R.id.frameViewer);

        // Captured only for the debug log below, to compare with the image id that is current at
        // resize time.
        final long originalImageId = StatusManager.getInstance().getCurrentImageId();

        // Zero-size overlay view used to fit the frame viewer to the image aspect ratio once the layout size is known
        view.addView(new View(getActivity())
        {
            // The view is added with -1, -1, which is MATCH_PARENT, so w and h arrive as the
            // container's size; one of them is then shrunk to match the image's aspect ratio.
            @Override
            protected void onSizeChanged(int w, int h, final int oldw, final int oldh)
            {
                long curImageId = StatusManager.getInstance().getCurrentImageId();
                // An id of -1 means there is no current image, so nothing is sized or shown.
                if (LifecycleGuards.activityCondition(getActivity()).check() && curImageId != -1)
                {
                    final ImageState imageState = StatusManager.getInstance().getImageState(curImageId);
                    ImageDatabase mediaStore = DatabaseManager.getMediaStore();

                    final UIImageOrientation orientation;
                    long curWidth = 0, curHeight = 0;
                    // Prefers the in-memory image state and falls back to the media database
                    // record.
                    if (imageState != null) {
                        orientation = imageState.orientation;
                        curWidth = imageState.width;
                        curHeight = imageState.height;
                    } else {
                        ImageInfo imageInfo = mediaStore.queryById(curImageId);
                        if (imageInfo == null) {
                            // With neither source, the views are left unsized and never made
                            // visible; the Throwable records the call stack in the log.
                            Log.d("FrameView", "onSizeChanged originalImageId=" + originalImageId
                                    + ", curImageId=" + curImageId,
                                    new Throwable());
                            return;
                        }
                        orientation = imageInfo.getOrientation();
                        curWidth = imageInfo.getWidth();
                        curHeight = imageInfo.getHeight();
                    }
                    // For 90 and 270 degree orientations the displayed image is turned, so width
                    // and height swap before the ratio is taken.
                    if (orientation == UIImageOrientation.ImageRotate90 || orientation == UIImageOrientation.ImageRotate90AndFlipHorizontal ||
                            orientation == UIImageOrientation.ImageRotate270 || orientation == UIImageOrientation.ImageRotate270AndFlipHorizontal) {
                        final long tmp = curWidth;
                        curWidth = curHeight;
                        curHeight = tmp;
                    }
                    final float fw = w;
                    final float fh = h;
                    final float imgRatio = (float) curWidth / (float) curHeight;
                    // Keeps the full container size on the axis where the image is relatively
                    // larger. Example: container 1080x1920 and image 4000x3000 give 3000/1920 =
                    // 1.56, which is not above 4000/1080 = 3.70, so w stays 1080 and h = 1080 /
                    // 1.333 = 810; the int casts truncate.
                    if ((float) curHeight / fh > (float) curWidth / fw) {
                        w = (int) (imgRatio * fh);
                    } else {
                        h = (int) (fw / imgRatio);
                    }
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameViewer.getLayoutParams();
                    layoutParams.width = w;
                    layoutParams.height = h;
                    frameViewer.setLayoutParams(layoutParams);
                    // Both views get the same LayoutParams object, so the border covers the viewer
                    // exactly.
                    frameBorderView.setLayoutParams(layoutParams);
                    // Posted so the views are shown and the image is bound after the new layout
                    // params take effect; the image id is read again when the runnable runs.
                    view.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            frameBorderView.setVisibility(View.VISIBLE);
                            frameViewer.setVisibility(View.VISIBLE);
                            frameViewer.bindImage(statusManager.getCurrentImageId(), null, null);
                        }
                    });
                }
            }
        }, -1, -1);

        frameBorderView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener()
        {
            @Override
            public void onSurfaceTextureUpdated(final SurfaceTexture surface)
            {
            }

            @Override
            public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height)
            {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface)
            {
                return false;
            }

            // Reapplies the frame each time the border surface is created, because drawing on the
            // border needs that surface.
            @Override
            public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height)
            {
                frameViewer.reapplyFrame();
            }
        });

        // One-shot: on the first buffer event it unsubscribes itself and calls releaseListener.
        StatusManager.getInstance().addBufferListener(bufferListener = new StatusManager.BufferListener(){
            @Override
            public void onBuffer(ImageLoader.BufferName bufferName, Long id) {
                StatusManager.getInstance().removeBufferListener(this);
                releaseListener();
            }
        });

        ((Globals) getActivity().getApplicationContext()).kernelController.register(this);
    }

    /**
     * Releases the viewer, drops the buffer listener, clears the selected id and removes the
     * activity from Globals, all before the superclass teardown runs.
     */
    @Override
    public void onDestroy()
    {
        frameViewer.release();
        StatusManager.getInstance().removeBufferListener(bufferListener);
        StatusManager.getInstance().dispatchSelectedId(null);
        Globals.removeActivity(getActivity());
        super.onDestroy();
    }

    /**
     * Posted to the handler so that, on the handler's thread, the text views are cleared before
     * the newly selected frame is applied.
     */
    @Override
    public void onChanged()
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                frameViewer.clearTextViews();
                frameViewer.applyFrame(framePanel.getSelectedFrameInfo());
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ((Globals) getActivity().getApplicationContext()).kernelController.register(this);
        // If the surface survived the pause, onSurfaceTextureAvailable does not fire again, so the
        // frame is reapplied here instead.
        if (frameBorderView.isAvailable())
        {
            frameViewer.reapplyFrame();
        }
    }
}
