package com.renvivel.ycf.kernelctrl;

import com.torletro.youcammakeup.jniproxy.AthenaEngine;
import com.torletro.youcammakeup.jniproxy.AthenaStrokeType;
import com.renvivel.ycf.kernelctrl.viewengine.RenderResult;

import java.nio.ByteBuffer;

/**
 * The cutout mask being painted over one photo, kept in the Athena brush engine: strokes
 * (foreground or eraser) in normalized image coordinates, undo and redo, and the mask they make.
 * One session lives for the process, so returning to the cutout screen with the same photo keeps
 * the strokes.
 */
public class CutoutMaskSession {

    private static final CutoutMaskSession INSTANCE = new CutoutMaskSession();

    private AthenaEngine engine;
    private long imageId = -1;

    private CutoutMaskSession() {
    }

    public static CutoutMaskSession getInstance() {
        return INSTANCE;
    }

    /** The photo the session paints over; -1 when there is none. */
    public synchronized long getImageId() {
        return imageId;
    }

    /**
     * Starts painting over the given photo with an empty mask (the engine works in normalized
     * image coordinates) of the photo's size. The caller keeps and releases the buffer.
     */
    public synchronized void createSession(long imageId, RenderResult image) {
        reset();
        this.imageId = imageId;
        engine = new AthenaEngine();
        engine.setImageSize((int) image.getWidth(), (int) image.getHeight());
    }

    /** Drops the strokes and the photo. */
    public synchronized void reset() {
        if (engine != null) {
            engine.delete();
            engine = null;
        }
        imageId = -1;
    }

    /** Starts a stroke of the given kind; radius is in image pixels. */
    public synchronized boolean beginStroke(AthenaStrokeType type, int radius) {
        return engine != null && engine.beginStroke(type.getSwigValue(), radius);
    }

    /** Adds a point (normalized 0..1 image coordinates) to the open stroke. */
    public synchronized boolean addStrokePoint(float x, float y) {
        return engine != null && engine.addStrokePoint(x, y);
    }

    public synchronized boolean endStroke() {
        return engine != null && engine.endStroke();
    }

    public synchronized boolean canUndo() {
        return engine != null && engine.canUndo();
    }

    public synchronized boolean canRedo() {
        return engine != null && engine.canRedo();
    }

    public synchronized boolean undo() {
        return engine != null && engine.undo();
    }

    public synchronized boolean redo() {
        return engine != null && engine.redo();
    }

    /** True when no stroke has painted anything (or there is no session). */
    public synchronized boolean isEmpty() {
        return engine == null || engine.isEmpty();
    }

    /**
     * The mask as one byte per pixel (width x height of the photo), rewound for reading; inverted
     * swaps painted and free. Null without a session.
     */
    public synchronized ByteBuffer getMaskBuffer(boolean inverted) {
        if (engine == null) {
            return null;
        }
        ByteBuffer mask = (ByteBuffer) engine.getMask(inverted);
        if (mask != null) {
            mask.rewind();
        }
        return mask;
    }
}
