package com.renvivel.ycf.widgetpool.panel.vignettepanel;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.ImageEventType;
import com.renvivel.ycf.kernelctrl.dataeditcenter.params.VignetteParam;
import com.renvivel.ycf.kernelctrl.gpuimage.GPUImagePanZoomViewer;
import com.renvivel.ycf.kernelctrl.panzoomviewer.PanZoomTransformer;
import com.renvivel.ycf.widgetpool.common.SwipeTabBar;
import com.renvivel.ycf.widgetpool.panel.BaseEffectFragment;
import com.renvivel.ycf.widgetpool.toolbar.ToolBarHost;
import com.renvivel.ycf.widgetpool.vignetteview.VignetteDrawView;

/**
 * The vignette panel: an oval over the image (VignetteDrawView) whose center is dragged and whose
 * edge handles set its two radii, and two sliders (tabs): shade, from lighter (-100) to darker
 * (100), and feather, the softness of the oval's edge (0..100). Touches on the image are reported
 * as actionType values. The oval's center and edge, as parts of the image, make the panel's
 * VignetteParam (start = the left edge point, end = the center), which applyVignette keeps.
 */
public class VignettePanel extends BaseEffectFragment implements SwipeTabBar.OnTabChangeListener {

    public enum actionType {
        TOUCH_UNDEFINED,
        TOUCH_CENTER,
        TOUCH_CIRCLE_LEFT,
        TOUCH_CIRCLE_TOP,
        TOUCH_CIRCLE_RIGHT,
        TOUCH_CIRCLE_BOTTOM,
        TOUCH_CIRCLE_OTHER,
        TOUCH_CIRCLE_INSIDE
    }

    /** Which setting the slider edits. */
    public enum VGMode {SHADE_MODE, FEATHER_MODE}

    /** The slider runs 0..200; shade is neutral at 100 and feather starts at half. */
    private static final int SLIDER_MAX = 200;
    /** A touch within this many pixels of a handle picks the handle. */
    private static final float HANDLE_SLOP = 40f;

    TextView valueText;
    VGMode mode = VGMode.SHADE_MODE;
    float shadeValue = 0f;
    int shadeProgress = 100;
    float featherValue = 0.5f;
    int featherProgress = 100;

    private GPUImagePanZoomViewer viewer;
    private VignetteDrawView drawView;
    private final PointF center = new PointF();
    private final PointF radius = new PointF();
    private boolean geometryReady = false;
    /** Set once the oval is moved or resized by the user. */
    private boolean geometryChanged = false;
    private actionType currentAction = actionType.TOUCH_UNDEFINED;
    private final PointF lastTouch = new PointF();
    private VignetteParam vignetteParam = new VignetteParam();
    private final VignetteSeekBarListener seekBarListener = new VignetteSeekBarListener();

    private final ImageEventType.TouchDownListener downListener = new ImageEventType.TouchDownListener() {
        @Override
        public void onTouchDown(float x, float y) {
            currentAction = hitTest(x, y);
            lastTouch.set(x, y);
            handleTouchAction(currentAction);
        }
    };

    private final ImageEventType.TouchMoveListener moveListener = new ImageEventType.TouchMoveListener() {
        @Override
        public void onTouchMove(float x, float y) {
            moveTo(x, y);
        }
    };

    private final ImageEventType.TouchUpListener upListener = new ImageEventType.TouchUpListener() {
        @Override
        public void onTouchUp(float x, float y) {
            if (drawView != null) {
                drawView.setTouchHighlight(currentAction, false);
                drawView.invalidate();
                drawView.scheduleHide();
            }
            currentAction = actionType.TOUCH_UNDEFINED;
            applyVignette();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.panel_vignette, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupControls(SliderMode.SLIDER_IN_EDIT_VIEW, ButtonMode.BTN_SHOW, ButtonMode.BTN_HIDE);
        setupTopToolBar(this, R.string.common_Vignette);
        valueText = sliderValueText;
        seekBarListener.owner = this;
        if (seekBar != null) {
            seekBar.setMax(SLIDER_MAX);
            seekBar.setProgress(shadeProgress);
            seekBar.setOnSeekBarChangeListener(seekBarListener);
        }
        SwipeTabBar tabBar = (SwipeTabBar) rootView.findViewById(R.id.VignetteOptionTabBar);
        tabBar.setOnTabChangeListener(this);
        tabBar.selectTab(0, false, true, null);
        drawView = (VignetteDrawView) getActivity().findViewById(R.id.vignetteDrawView);
        if (drawView != null) {
            drawView.setPanel(this);
        }
        ImageEventType.getInstance().addListener(downListener);
        ImageEventType.getInstance().addListener(moveListener);
        ImageEventType.getInstance().addListener(upListener);
        setButtonEnabled(ButtonType.APPLY, false);
    }

    @Override
    public void onDestroyView() {
        ImageEventType.getInstance().removeListener(downListener);
        ImageEventType.getInstance().removeListener(moveListener);
        ImageEventType.getInstance().removeListener(upListener);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(null);
        }
        if (drawView != null) {
            drawView.setPanel(null);
        }
        clearListeners();
        super.onDestroyView();
    }

    /** The viewer page hands its viewer over; the oval starts centred on it. */
    public void setViewer(GPUImagePanZoomViewer viewer) {
        this.viewer = viewer;
        geometryReady = false;
        ensureGeometry();
    }

    @Override
    public void onTabSelected(View v, int index, Object tag) {
        if (v.getId() == R.id.VignetteShade) {
            mode = VGMode.SHADE_MODE;
            setSliderProgress(shadeProgress);
        } else if (v.getId() == R.id.VignetteFeather) {
            mode = VGMode.FEATHER_MODE;
            setSliderProgress(featherProgress);
        }
    }

    /** Shade from slider progress: -1 (lighter) .. 1 (darker), 0 at the middle. */
    float shadeValueFor(int progress) {
        return (progress - SLIDER_MAX / 2) / (float) (SLIDER_MAX / 2);
    }

    /** Feather from slider progress: 0 (hard edge) .. 1 (softest). */
    float featherValueFor(int progress) {
        return progress / (float) SLIDER_MAX;
    }

    /**
     * Takes the oval and the slider values as the panel's vignette: its VignetteParam (the left
     * edge point and the center as parts of the image), and the oval redrawn. Apply is enabled
     * once anything differs from the neutral start.
     */
    void applyVignette() {
        if (!ensureGeometry()) {
            return;
        }
        PointF edge = getEdgePoint();
        PanZoomTransformer.PanZoomPoint start = viewer.toImageRatio(edge.x, edge.y, false);
        PanZoomTransformer.PanZoomPoint end = viewer.toImageRatio(center.x, center.y, false);
        vignetteParam = new VignetteParam(start.x, start.y, end.x, end.y);
        if (drawView != null) {
            drawView.invalidate();
        }
        setButtonEnabled(ButtonType.APPLY, shadeProgress != 100 || featherProgress != 100 || geometryChanged);
    }

    public VignetteParam getVignetteParam() {
        return vignetteParam;
    }

    public float getShadeValue() {
        return shadeValue;
    }

    public float getFeatherValue() {
        return featherValue;
    }

    /** Shows the oval (fading it in when hidden) and highlights the touched handle. */
    public boolean handleTouchAction(actionType touchAction) {
        if (drawView == null || touchAction == actionType.TOUCH_UNDEFINED) {
            return false;
        }
        if (drawView.isHidden()) {
            drawView.fadeIn();
        }
        drawView.setTouchHighlight(touchAction, true);
        drawView.invalidate();
        return true;
    }

    public boolean isCurrentAction(actionType action) {
        return currentAction == action;
    }

    public PointF getCenterPoint() {
        ensureGeometry();
        return center;
    }

    /** The radii of the oval, horizontal and vertical, in view pixels. */
    public PointF getRadius() {
        ensureGeometry();
        return radius;
    }

    /** The oval's left edge point. */
    public PointF getEdgePoint() {
        ensureGeometry();
        return new PointF(center.x - radius.x, center.y);
    }

    @Override
    public void refresh() {
        shadeProgress = 100;
        featherProgress = 100;
        shadeValue = shadeValueFor(shadeProgress);
        featherValue = featherValueFor(featherProgress);
        geometryReady = false;
        geometryChanged = false;
        setSliderProgress(mode == VGMode.SHADE_MODE ? shadeProgress : featherProgress);
        applyVignette();
        updateToolBarState();
    }

    @Override
    public void setToolBarListener(ToolBarHost host) {
        applyVignette();
        updateToolBarState();
    }

    private boolean ensureGeometry() {
        if (geometryReady) {
            return true;
        }
        if (viewer == null || viewer.getWidth() == 0 || viewer.getHeight() == 0) {
            return false;
        }
        center.set(viewer.getWidth() / 2f, viewer.getHeight() / 2f);
        radius.set(viewer.getWidth() * 0.4f, viewer.getHeight() * 0.4f);
        geometryReady = true;
        return true;
    }

    private actionType hitTest(float x, float y) {
        if (!ensureGeometry()) {
            return actionType.TOUCH_UNDEFINED;
        }
        if (near(x, y, center.x, center.y)) {
            return actionType.TOUCH_CENTER;
        } else if (near(x, y, center.x - radius.x, center.y)) {
            return actionType.TOUCH_CIRCLE_LEFT;
        } else if (near(x, y, center.x + radius.x, center.y)) {
            return actionType.TOUCH_CIRCLE_RIGHT;
        } else if (near(x, y, center.x, center.y - radius.y)) {
            return actionType.TOUCH_CIRCLE_TOP;
        } else if (near(x, y, center.x, center.y + radius.y)) {
            return actionType.TOUCH_CIRCLE_BOTTOM;
        }
        float dx = (x - center.x) / Math.max(1f, radius.x);
        float dy = (y - center.y) / Math.max(1f, radius.y);
        return dx * dx + dy * dy <= 1f ? actionType.TOUCH_CIRCLE_INSIDE : actionType.TOUCH_CIRCLE_OTHER;
    }

    private static boolean near(float x, float y, float px, float py) {
        return Math.abs(x - px) <= HANDLE_SLOP && Math.abs(y - py) <= HANDLE_SLOP;
    }

    /** Center and inside drags move the oval; handle drags resize it along their axis. */
    private void moveTo(float x, float y) {
        float dx = x - lastTouch.x;
        float dy = y - lastTouch.y;
        lastTouch.set(x, y);
        switch (currentAction) {
            case TOUCH_CENTER:
            case TOUCH_CIRCLE_INSIDE:
                center.offset(dx, dy);
                break;
            case TOUCH_CIRCLE_LEFT:
                radius.x = Math.max(HANDLE_SLOP, radius.x - dx);
                break;
            case TOUCH_CIRCLE_RIGHT:
                radius.x = Math.max(HANDLE_SLOP, radius.x + dx);
                break;
            case TOUCH_CIRCLE_TOP:
                radius.y = Math.max(HANDLE_SLOP, radius.y - dy);
                break;
            case TOUCH_CIRCLE_BOTTOM:
                radius.y = Math.max(HANDLE_SLOP, radius.y + dy);
                break;
            default:
                return;
        }
        geometryChanged = true;
        if (drawView != null) {
            drawView.invalidate();
        }
    }
}
