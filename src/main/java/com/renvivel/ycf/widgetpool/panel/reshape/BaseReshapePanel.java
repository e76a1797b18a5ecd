package com.renvivel.ycf.widgetpool.panel.reshape;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.torletro.youperfect.jniproxy.ImageBuffer;
import com.torletro.youperfect.jniproxy.UIFaceParam;
import com.renvivel.ycf.ActionCallback;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.ImageEventType;
import com.renvivel.ycf.kernelctrl.VenusHelper;
import com.renvivel.ycf.kernelctrl.gpuimage.GPUImagePanZoomViewer;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageLoader;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageViewer;
import com.renvivel.ycf.kernelctrl.panzoomviewer.PanZoomTransformer;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.RenderResult;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.widgetpool.panel.BaseEffectFragment;
import com.renvivel.ycf.widgetpool.panel.bestfacepanel.BestFacePanelParams;
import com.renvivel.ycf.widgetpool.toolbar.ToolBarHost;
import com.pf.common.utility.Log;

/**
 * Base of the reshape panels. It inflates the reshape panel, starts a Venus reshape session on the
 * viewed image, and enters the panel (onPanelEnter, onPanelShown) once that session is ready. The
 * subclass applies its reshape through reshapeFilter; Apply commits the result with the subclass's
 * best-face parameters, Close (refresh) resets it.
 */
public abstract class BaseReshapePanel extends BaseEffectFragment {

    /** The Venus client id of the reshape edits. */
    private static final int RESHAPE_CLIENT_ID = 1;

    /** Set by the subclass before super.onCreateView; 0 leaves the title unset. */
    protected int titleResId;

    protected final VenusHelper venusHelper = VenusHelper.getInstance();
    protected final ReshapeFilter reshapeFilter = new ReshapeFilter();
    protected final EditController editController = new EditController();
    protected final ViewerController viewerController = new ViewerController();

    /** The touch, move and scale listener that drives manual reshape. */
    protected final Object manualReshapeListener = new ManualReshapeListener();

    protected ImageViewer imageViewer;

    protected View selectFaceButton;
    protected View featurePointButton;
    protected View touchSelectButton;
    protected View autoModeView;

    /** True while Apply waits for the final reshape before the state is saved. */
    private boolean commitPending = false;

    /**
     * Where every reshape result of this panel is reported: a pending commit is saved, anything
     * else only refreshes the preview.
     */
    protected final VenusHelper.ResultCallback<Boolean> effectCallback = new VenusHelper.ResultCallback<Boolean>() {
        @Override
        public void onCancel() {
            Log.e("BC_LOG", "[reshape] " + getPanel() + " canceled");
            commitPending = false;
            hideProgress();
        }

        @Override
        public void onError(Exception e) {
            Log.e("BC_LOG", "[reshape] " + getPanel() + " error: " + e);
            commitPending = false;
            hideProgress();
        }

        @Override
        public void onResult(Boolean result) {
            if (commitPending) {
                commitPending = false;
                if (Boolean.TRUE.equals(result)) {
                    saveState();
                    return;
                }
                Log.e("BC_LOG", "[reshape] " + getPanel() + " final apply failed");
            } else if (Boolean.TRUE.equals(result)) {
                refreshPreview(false);
            }
            hideProgress();
        }
    };

    /** The panel the state is saved under; also the current panel while this one is shown. */
    protected abstract StatusManager.Panel getPanel();

    /** Renders the panel's reshape into renderer for the commit. */
    protected abstract void applyEffect(ImageBuffer renderer, VenusHelper.ResultCallback<Boolean> callback);

    /** Drops the panel's reshape. */
    protected abstract void resetEffect();

    /** The best-face effects recorded with the committed state; null records none. */
    protected abstract BestFacePanelParams createBestFaceTask();

    /** Whether Apply has anything to commit. */
    protected abstract boolean hasChanges();

    protected abstract void updateButtonState();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        globals = Globals.getInstance();
        rootView = inflater.inflate(R.layout.panel_face_reshape, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupControls(SliderMode.SLIDER_IN_EDIT_VIEW, ButtonMode.BTN_SHOW, ButtonMode.BTN_HIDE);
        setupTopToolBar(this, titleResId);
        initViews();

        Activity activity = getActivity();
        if (activity != null) {
            imageViewer = (ImageViewer) activity.findViewById(R.id.panZoomViewer);
        }
        StatusManager.getInstance().setCurrentPanel(getPanel());
        startSession();
    }

    /** Finds the panel's own buttons; subclasses find theirs after this. */
    protected void initViews() {
        selectFaceButton = rootView.findViewById(R.id.reshapeSelectFaceBtn);
        featurePointButton = rootView.findViewById(R.id.reshapeFeaturePointBtn);
        touchSelectButton = rootView.findViewById(R.id.reshapeTouchSelectBtn);
        autoModeView = rootView.findViewById(R.id.reshapeAutoModePanel);

        selectFaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNextFace();
            }
        });
        featurePointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateFeaturePtVisibility(!featurePointButton.isSelected());
            }
        });
        touchSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Touch-select is the one manual tool: touches pick and push the face shape.
                touchSelectButton.setSelected(true);
                viewerController.touchHandler.setDelegate(ImageEventType.RESHAPE_TOUCH_DELEGATE);
            }
        });
    }

    /** Starts the Venus session on the viewed image; the panel is entered when it is ready. */
    private void startSession() {
        if (imageViewer == null || imageViewer.imageInfo == null) {
            return;
        }
        final int imageType = imageViewer.imageInfo.imageType;
        if (imageType == -1 || imageType == -2) {
            return;
        }
        if (venusHelper.isInitialized()) {
            onPanelEnter();
            return;
        }
        showProgress();
        final RenderResult source = ViewEngine.getInstance().getImageBuffer(imageViewer.imageInfo.imageId, 1.0, null);
        venusHelper.initBeautify(source, imageViewer, new VenusHelper.ResultCallback<Boolean>() {
            @Override
            public void onCancel() {
                source.release();
                hideProgress();
            }

            @Override
            public void onError(Exception e) {
                source.release();
                hideProgress();
                Log.e("BC_LOG", "[reshape] initBeautify error: " + e);
            }

            @Override
            public void onResult(Boolean result) {
                source.release();
                hideProgress();
                if (Boolean.TRUE.equals(result)) {
                    onPanelEnter();
                } else {
                    Log.e("BC_LOG", "[reshape] initBeautify fail");
                }
            }
        });
    }

    /** Ready once the view exists, the viewer is known and the Venus session is up. */
    protected boolean isPanelReady() {
        return rootView != null && imageViewer != null && reshapeFilter.isInitialized();
    }

    public void onPanelEnter() {
        onPanelShown();
        updateButtonState();
    }

    /** Runs when the panel has been entered; empty by default. */
    protected void onPanelShown() {
    }

    /** Runs when the panel is left: manual touches are released and the edit ends. */
    protected void onPanelHidden() {
        ImageEventType.getInstance().removeListener((ImageEventType.TouchListener) manualReshapeListener);
        ImageEventType.getInstance().removeListener((ImageEventType.MoveListener) manualReshapeListener);
        ImageEventType.getInstance().removeListener((ImageEventType.ScaleListener) manualReshapeListener);
        viewerController.touchHandler.setDelegate(ImageEventType.DEFAULT);
        editController.setActive(false);
    }

    protected void updateFeaturePtVisibility(boolean show) {
        if (featurePointButton != null) {
            featurePointButton.setSelected(show);
        }
    }

    /** Picks the next detected face and starts its reshape from the face features. */
    private void selectNextFace() {
        int count = reshapeFilter.getFaceCount();
        if (count < 2 || imageViewer == null) {
            return;
        }
        int index = imageViewer.imageInfo.faceIndex < 0 ? 0 : imageViewer.imageInfo.faceIndex;
        imageViewer.imageInfo.faceIndex = (index + 1) % count;
        reshapeFilter.resetFaceState();
        reshapeFilter.applyFaceFeatures();
    }

    protected void showProgress() {
        globals.getDialogUtils().showDefaultWaitingCursor(globals.getEditViewActivity());
    }

    protected void hideProgress() {
        globals.getDialogUtils().hideFromContext(globals.getEditViewActivity());
    }

    /**
     * Reloads the viewer after a reshape: while dragging only the current view, otherwise the
     * cached image and the current view.
     */
    protected void refreshPreview(boolean dragging) {
        if (imageViewer == null) {
            return;
        }
        ImageLoader.BufferLoadOptions options = new ImageLoader.BufferLoadOptions();
        options.forceReload = true;
        if (!dragging) {
            imageViewer.reloadBuffer(ImageLoader.BufferName.cachedImage, options);
        }
        imageViewer.reloadBuffer(ImageLoader.BufferName.curView, options);
    }

    /** After an applied change, Apply commits and compare shows the original. */
    protected void onEffectApplied() {
        setButtonEnabled(ButtonType.APPLY, hasChanges());
        setButtonEnabled(ButtonType.COMPARE, true);
    }

    /** Apply: commits the reshape, or leaves like Close when there is nothing to commit. */
    @Override
    public void setToolBarListener(ToolBarHost host) {
        if (!hasChanges() || !reshapeFilter.isInitialized()) {
            refresh();
            return;
        }
        showProgress();
        commitPending = true;
        // The reshape renders into the Venus session's own destination buffer (which the commit
        // saves); the engine hands out no separate youperfect ImageBuffer, so no renderer is given.
        applyEffect(null, effectCallback);
    }

    /** Close: drops the reshape and restores the viewer. */
    @Override
    public void refresh() {
        commitPending = false;
        if (reshapeFilter.isInitialized()) {
            resetEffect();
        }
        refreshPreview(false);
        StatusManager.getInstance().clearPending();
        updateToolBarState();
    }

    private void saveState() {
        long imageId = imageViewer.imageInfo.imageId;
        ImageState current = StatusManager.getInstance().getImageState(imageId);
        if (current == null) {
            current = ImageState.builder()
                    .setImageId(imageId)
                    .setWidth(imageViewer.imageInfo.width)
                    .setHeight(imageViewer.imageInfo.height)
                    .setOrientation(imageViewer.imageInfo.orientation)
                    .setFaces(imageViewer.imageInfo.faceList)
                    .setFaceIndex(imageViewer.imageInfo.faceIndex)
                    .setPanel(getPanel())
                    .build();
        }
        venusHelper.submit(current, getPanel(), createBestFaceTask(), new ActionCallback() {
            @Override
            public void onComplete() {
                hideProgress();
                StatusManager.getInstance().clearPending();
                updateToolBarState();
            }

            @Override
            public void onError() {
                hideProgress();
                StatusManager.getInstance().clearPending();
                updateToolBarState();
            }
        });
    }

    @Override
    public void onDestroyView() {
        onPanelHidden();
        clearListeners();
        super.onDestroyView();
    }

    /** The reshape operations on the Venus session, for the viewed image's faces. */
    protected class ReshapeFilter {

        public boolean isInitialized() {
            return venusHelper.isInitialized();
        }

        public boolean hasFaceData() {
            return imageViewer != null && imageViewer.imageInfo != null
                    && imageViewer.imageInfo.faceList != null && !imageViewer.imageInfo.faceList.isEmpty();
        }

        public int getFaceCount() {
            return hasFaceData() ? imageViewer.imageInfo.faceList.size() : 0;
        }

        public boolean hasFaceFeatures() {
            return hasFaceData() && imageViewer.imageInfo.faceData != null;
        }

        /** Auto reshape of the selected face with strength 0..100. */
        public void applyAutoReshape(int strength, VenusHelper.ResultCallback<Boolean> callback) {
            venusHelper.process(strength, callback);
        }

        /**
         * The final render of the reshape edits into the session's destination buffer, which the
         * commit saves; a given renderer is invalidated so it is read again.
         */
        public void applyReshape(ImageBuffer renderer, VenusHelper.ResultCallback<Boolean> callback) {
            venusHelper.mode(RESHAPE_CLIENT_ID, true, callback);
            if (renderer != null) {
                renderer.invalidate();
            }
        }

        /** Starts the reshape model again from the face features, dropping the edits. */
        public void applyFaceFeatures() {
            venusHelper.applyModel(effectCallback);
        }

        /** Back to the unedited face: the edit session restarts. */
        public void resetFaceState() {
            if (isInitialized()) {
                venusHelper.restore(RESHAPE_CLIENT_ID, effectCallback);
            }
        }
    }

    /** The reshape edit session: begun when active, restored (edits dropped) when no longer. */
    protected class EditController {
        private boolean active = false;

        public void setActive(boolean active) {
            if (this.active == active || !venusHelper.isInitialized()) {
                this.active = active && venusHelper.isInitialized();
                return;
            }
            this.active = active;
            if (active) {
                venusHelper.begin(RESHAPE_CLIENT_ID, effectCallback);
            } else {
                venusHelper.restore(RESHAPE_CLIENT_ID, effectCallback);
            }
        }

        public boolean isActive() {
            return active;
        }
    }

    /** The viewer's touch routing: which kind of image events its touches are. */
    protected class ViewerController {
        public final TouchHandler touchHandler = new TouchHandler();
    }

    protected class TouchHandler {
        private ImageEventType delegate = ImageEventType.DEFAULT;

        public void setDelegate(ImageEventType delegate) {
            this.delegate = delegate;
            Activity activity = getActivity();
            View viewer = activity != null ? activity.findViewById(R.id.panZoomViewer) : null;
            if (viewer instanceof GPUImagePanZoomViewer) {
                ((GPUImagePanZoomViewer) viewer).setEventHandler(delegate);
            }
        }

        public ImageEventType getDelegate() {
            return delegate;
        }
    }

    /**
     * Manual reshape: the touch point is where the push starts, each move pushes the face shape
     * from there to the finger (a ROI of the selected face). Scale gestures are left to pan/zoom.
     */
    private class ManualReshapeListener implements ImageEventType.TouchListener, ImageEventType.MoveListener, ImageEventType.ScaleListener {
        private PanZoomTransformer.PanZoomPoint start;
        private boolean busy = false;

        @Override
        public void onTouch(float x, float y) {
            start = imageViewer != null ? imageViewer.toImageRatio(x, y, true) : null;
        }

        @Override
        public void onMove(float x, float y) {
            if (start == null || busy || !reshapeFilter.isInitialized() || !reshapeFilter.hasFaceData()) {
                return;
            }
            PanZoomTransformer.PanZoomPoint end = imageViewer.toImageRatio(x, y, true);
            int width = imageViewer.imageInfo.width;
            int height = imageViewer.imageInfo.height;
            UIFaceParam roi = new UIFaceParam();
            roi.setLeft((int) (Math.min(start.x, end.x) * width));
            roi.setTop((int) (Math.min(start.y, end.y) * height));
            roi.setRight((int) (Math.max(start.x, end.x) * width));
            roi.setBottom((int) (Math.max(start.y, end.y) * height));
            roi.setFaceIndex(Math.max(imageViewer.imageInfo.faceIndex, 0));
            busy = true;
            venusHelper.submitRoi(roi, new VenusHelper.ResultCallback<Boolean>() {
                @Override
                public void onCancel() {
                    busy = false;
                }

                @Override
                public void onError(Exception e) {
                    busy = false;
                }

                @Override
                public void onResult(Boolean result) {
                    busy = false;
                    if (Boolean.TRUE.equals(result)) {
                        refreshPreview(true);
                        onEffectApplied();
                    }
                }
            });
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Not consumed: two-finger scaling zooms the image as in Auto mode.
            return false;
        }
    }
}
