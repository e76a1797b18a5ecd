/*
 * Drives the face-switching UI over the photo viewer through one lazily created shared instance.
 * Every public method first looks up the live PanZoomViewer among the kernel controller's
 * refreshable callbacks, and does nothing or returns false when there is none. focusFace copies
 * the current image's face index and face data from its ImageState into the viewer, then zooms so
 * the chosen face fills about half the view width. focusCenter zooms back out to the minimum
 * scale. show opens the shared dialog, resets the view to center and fills in the faces once, when
 * the next buffer callback arrives.
 */
package com.renvivel.ycf.utility;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.callback.Refreshable;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageLoader;
import com.renvivel.ycf.kernelctrl.panzoomviewer.PanZoomViewer;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.venus.VenusHelper;
import com.renvivel.ycf.widgetpool.dialogs.FaceSwitcherDialog;

import java.lang.ref.WeakReference;
import java.util.Collection;

public class FaceSwitcherHelper {
    /**
     * One dialog is created in the constructor and reused on every show, so each call replaces its
     * anchor, listener and hint flag.
     */
    private FaceSwitcherDialog faceSwitcherDialog;
    private boolean shouldShowHint = true;

    /**
     * The holder class creates the instance on first use, and JVM class initialization makes sure
     * it is built only once.
     */
    public static FaceSwitcherHelper getInstance() {
        return FaceSwitcherHolder.INSTANCE;
    }

    private PanZoomViewer findPanZoomViewer() {
        // Dead weak references are skipped, and the first PanZoomViewer found wins; null is
        // returned when the list is null or holds no live viewer.
        Collection<WeakReference<Refreshable>> callbacks = Globals.getInstance().kernelController.getReference().get().getCallbacks();
        if (callbacks == null) {
            return null;
        }
        PanZoomViewer panZoomViewer = null;
        for (WeakReference<Refreshable> callback : callbacks) {
            Refreshable refreshable = callback.get();
            if (refreshable != null && refreshable instanceof PanZoomViewer) {
                panZoomViewer = (PanZoomViewer) refreshable;
                break;
            }
        }

        return panZoomViewer;
    }

    public boolean focusFace(final ViewAnimationUtils.AnimationCallback animationCallback) {

        PanZoomViewer panZoomViewer = findPanZoomViewer();
        if (panZoomViewer == null) {
            return false;
        }

        // The old index is kept before being overwritten, so the change check below can detect a
        // switch.
        final int prevIndex = panZoomViewer.imageInfo.faceIndex;
        final long currentImageId = StatusManager.getInstance().getCurrentImageId();
        final ImageState imageState = StatusManager.getInstance().getImageState(currentImageId);
        //reset the face index
        panZoomViewer.imageInfo.faceIndex = imageState.faceIndex;
        panZoomViewer.imageInfo.faceData = imageState.getFaceData();

        // The viewer rebuilds its face state, relayouts, redraws and notifies listeners only when
        // the index really changed; otherwise only the data fields were refreshed.
        if (prevIndex != imageState.faceIndex) {
            panZoomViewer.updateFaceState();
            panZoomViewer.requestLayoutUpdate();
            panZoomViewer.refresh();
            StatusManager.getInstance().notifyFaceChanged();
        }

        // zoom to the face position
        // prepare for out zoom transform
        final float[] values = new float[9];
        panZoomViewer.imageInfo.transform.matrix.getValues(values);
        final float scaleX = values[Matrix.MSCALE_X];
        // The offset that maps image coordinates of the face into view space is the current
        // translation times the X scale plus half the view size; the X scale is used for both
        // axes.
        float prevZoomPanX = scaleX * values[Matrix.MTRANS_X] + (float) panZoomViewer.getWidth() / 2f;
        float prevZoomPanY = scaleX * values[Matrix.MTRANS_Y] + (float) panZoomViewer.getHeight() / 2f;

        // the face rect in view
        VenusHelper.FaceRegion faceRegion =
                VenusHelper.transformRegions(
                        panZoomViewer.imageInfo.width,
                        panZoomViewer.imageInfo.height,
                        imageState.getFaceList(),
                        panZoomViewer.imageInfo.orientation)
                        .get(imageState.faceIndex);
        // The face is the entry at the ImageState's face index in the list that transformRegions
        // builds from the image size, face list and orientation.
        RectF oriFaceRect = new RectF(
                faceRegion.faceRect.getLeft(),
                faceRegion.faceRect.getTop(),
                faceRegion.faceRect.getRight(),
                faceRegion.faceRect.getBottom()
        );
        // Only the center of this view-space rectangle is used, as the zoom focus below.
        RectF faceRect = new RectF(
                scaleX * oriFaceRect.left + prevZoomPanX,
                scaleX * oriFaceRect.top + prevZoomPanY,
                scaleX * oriFaceRect.right + prevZoomPanX,
                scaleX * oriFaceRect.bottom + prevZoomPanY
        );

        // the face rect size w.r.t the default view size
        final float faceW = oriFaceRect.width() * panZoomViewer.imageInfo.transform.minScale;
        // These are the face's size at minScale, the default fitted view.
        final float faceH = oriFaceRect.height() * panZoomViewer.imageInfo.transform.minScale;
        final float halfScreen = (float) panZoomViewer.getWidth() / 2f;

        // find the maximum z, which is the smaller of the two
        // largest w & h that still fit in the screen
        float screenW, screenH;
        final float zW, zH;


        screenW = halfScreen;
        // The zoom makes the face width equal half the view width. For example, with a 1000 px
        // view, a 100 px face and minScale 0.5: faceW = 50, so zW = 500 / 50 * 0.5 = 5.
        zW = screenW / faceW * panZoomViewer.imageInfo.transform.minScale;

        // screenH keeps the face's aspect ratio, so zH works out to screenW / faceW * minScale,
        // the same value as zW apart from float rounding.
        screenH = (screenW * faceH) / faceW;
        zH = screenH / faceH * panZoomViewer.imageInfo.transform.minScale;

        final float zMin = panZoomViewer.imageInfo.transform.minScale;
        // The zoom is clamped into [minScale, maxScale]: with zW 5 and maxScale 4 it becomes 4,
        // and with zW 0.3 and minScale 0.5 it becomes 0.5. The outer max means minScale wins if it
        // exceeds maxScale.
        final float z = Math.max(
                Math.min(
                        Math.min(
                                zW,
                                panZoomViewer.imageInfo.transform.maxScale
                        ),
                        Math.min(
                                zH,
                                panZoomViewer.imageInfo.transform.maxScale
                        )
                ),
                zMin);

        final float zPanX = 0f + (faceRect.left + faceRect.width() / 2f);
        final float zPanY = 0f + (faceRect.top + faceRect.height() / 2f);
        // The method returns true once the zoom is requested, not when it finishes; the callback
        // receives the animation events.
        panZoomViewer.zoomTo(PanZoomViewer.ScaleMode.centerFocus, zPanX, zPanY, z, animationCallback);

        return true;
    }

    public boolean focusCenter(ViewAnimationUtils.AnimationCallback animationCallback) {

        PanZoomViewer panZoomViewer = findPanZoomViewer();
        if (panZoomViewer == null) {
            return false;
        }

        final float zPanX = 0f + panZoomViewer.getWidth() / 2f;
        final float zPanY = 0f + panZoomViewer.getHeight() / 2f;

        // Zooming to minScale around the view center goes back to the default fitted view.
        panZoomViewer.zoomTo(PanZoomViewer.ScaleMode.centerFocus, zPanX, zPanY, panZoomViewer.imageInfo.transform.minScale, animationCallback);

        return true;
    }

    public void show(final Activity activity, final View view, final FaceSwitcherDialog.OnFaceSelectedListener listener) {
        StatusManager.getInstance().addBufferListener(new StatusManager.BufferListener() {
            @Override
            public void onBuffer(ImageLoader.BufferName bufferName, Long aLong) {

                // The listener removes itself first, so only the first buffer event after show
                // fills the dialog.
                StatusManager.getInstance().removeBufferListener(this);

                final PanZoomViewer panZoomViewer = findPanZoomViewer();
                if (panZoomViewer == null) {
                    return;
                }

                // If no viewer is found, the dialog keeps the anchor and faces from an earlier
                // show.
                faceSwitcherDialog.setAnchorView(view);
                faceSwitcherDialog.setFaces(panZoomViewer, panZoomViewer.getFaceList());
                faceSwitcherDialog.refreshFaces();
            }
        });

        DialogUtils2.showDialogFragment(activity.getFragmentManager(), faceSwitcherDialog, "FaceSwitcherDialog");
        faceSwitcherDialog.setOnFaceSelectedListener(listener);
        // The hint can be true only on the first show in the process, and only if the preference
        // was unset when the singleton was built.
        faceSwitcherDialog.setShowHint(shouldShowHint);
        // A null callback means no animation events are reported for this reset.
        focusCenter(null);
        // Clearing the flag here stops later shows in the same process from showing the hint
        // again.
        shouldShowHint = false;
    }


    private FaceSwitcherHelper() {
        faceSwitcherDialog = new FaceSwitcherDialog();
        // The preference is written as true right away, so the hint counts as shown once the
        // singleton exists, even if show is never called.
        shouldShowHint = !PreferenceHelper.getBoolean("HAS_SHOWN_FACE_SWITCHER_HINT", false);
        if (shouldShowHint) {
            PreferenceHelper.putBoolean("HAS_SHOWN_FACE_SWITCHER_HINT", true);
        }
    }

    private static class FaceSwitcherHolder {
        private static final FaceSwitcherHelper INSTANCE = new FaceSwitcherHelper();
    }
}
