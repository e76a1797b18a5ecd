package com.renvivel.ycf.kernelctrl;

import android.view.ScaleGestureDetector;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The kinds of touch handling of the image viewer (the constants), and the one registry of the
 * listeners of touches on the image ({@link #getInstance()}). The viewer reports each touch
 * through the fire methods; every registered listener of that kind hears it, in the order of
 * registration. Points are in view coordinates.
 */
public final class ImageEventType {

    public interface DownListener {
        void onDown(float x, float y);
    }

    public interface MoveListener {
        void onMove(float x, float y);
    }

    public interface UpListener {
        void onUp(float x, float y);
    }

    public interface TouchDownListener {
        void onTouchDown(float x, float y);
    }

    public interface TouchMoveListener {
        void onTouchMove(float x, float y);
    }

    public interface TouchUpListener {
        void onTouchUp(float x, float y);
    }

    /** A touch on the image that did not move (a tap). */
    public interface TouchListener {
        void onTouch(float x, float y);
    }

    public interface PressListener {
        void onPress(float x, float y);
    }

    public interface DragListener {
        void onDrag(float x, float y);
    }

    public interface ReleaseListener {
        void onRelease(float x, float y);
    }

    public interface ScaleListener {
        boolean onScale(ScaleGestureDetector detector);
    }

    /** Touches pan and zoom the image. */
    public static final ImageEventType DEFAULT = new ImageEventType("default");
    /** The handler of touches that a viewer starts with: pan and zoom. */
    public static final ImageEventType DEFAULT_HANDLER = DEFAULT;
    /** Touches edit the image (brushes, spots); pan and zoom take two fingers. */
    public static final ImageEventType EDIT = new ImageEventType("edit");
    /** Touches paint the blur mask. */
    public static final ImageEventType BLUR = new ImageEventType("blur");
    /** Touches push the face shape. */
    public static final ImageEventType RESHAPE_TOUCH_DELEGATE = new ImageEventType("reshape");

    private static final ImageEventType REGISTRY = new ImageEventType("registry");

    public static ImageEventType getInstance() {
        return REGISTRY;
    }

    private final String name;
    private final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<>();

    private ImageEventType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    /** Registers a listener of one or more of the listener kinds above (once). */
    public void addListener(Object listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeListener(Object listener) {
        listeners.remove(listener);
    }

    /** A finger went down on the image. */
    public void fireDown(float x, float y) {
        for (Object l : listeners) {
            if (l instanceof DownListener) ((DownListener) l).onDown(x, y);
            if (l instanceof TouchDownListener) ((TouchDownListener) l).onTouchDown(x, y);
            if (l instanceof PressListener) ((PressListener) l).onPress(x, y);
        }
    }

    /** The finger moved. */
    public void fireMove(float x, float y) {
        for (Object l : listeners) {
            if (l instanceof MoveListener) ((MoveListener) l).onMove(x, y);
            if (l instanceof TouchMoveListener) ((TouchMoveListener) l).onTouchMove(x, y);
            if (l instanceof DragListener) ((DragListener) l).onDrag(x, y);
        }
    }

    /** The finger went up; moved tells whether it moved since it went down. */
    public void fireUp(float x, float y, boolean moved) {
        for (Object l : listeners) {
            if (l instanceof UpListener) ((UpListener) l).onUp(x, y);
            if (l instanceof TouchUpListener) ((TouchUpListener) l).onTouchUp(x, y);
            if (l instanceof ReleaseListener) ((ReleaseListener) l).onRelease(x, y);
            if (!moved && l instanceof TouchListener) ((TouchListener) l).onTouch(x, y);
        }
    }

    /** A pinch; true when a listener used it. */
    public boolean fireScale(ScaleGestureDetector detector) {
        boolean handled = false;
        for (Object l : listeners) {
            if (l instanceof ScaleListener) handled |= ((ScaleListener) l).onScale(detector);
        }
        return handled;
    }
}
