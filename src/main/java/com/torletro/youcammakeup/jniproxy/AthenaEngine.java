package com.torletro.youcammakeup.jniproxy;

/**
 * Wrapper around the native CUIAthena brush engine: strokes are recorded point by point and can
 * be undone and redone; the result is a mask.
 */
public class AthenaEngine {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected AthenaEngine(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public AthenaEngine() {
        this(UIAthenaJNI.new_CUIAthena__SWIG_0(), true);
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIAthenaJNI.delete_CUIAthena(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    /** The size of the photo the strokes paint over (the mask's size); the engine's memory is Java here. */
    public void setImageSize(int width, int height) {
        NativeHeap.setField(swigCPtr, "width", width);
        NativeHeap.setField(swigCPtr, "height", height);
    }

    public boolean beginStroke(int type, int size) {
        return UIAthenaJNI.CUIAthena_beginStroke(swigCPtr, this, type, size);
    }

    public boolean addStrokePoint(float x, float y) {
        return UIAthenaJNI.CUIAthena_addStrokePoint(swigCPtr, this, x, y);
    }

    public boolean endStroke() {
        return UIAthenaJNI.CUIAthena_endStroke(swigCPtr, this);
    }

    public boolean canUndo() {
        return UIAthenaJNI.CUIAthena_canUndo(swigCPtr, this);
    }

    public boolean canRedo() {
        return UIAthenaJNI.CUIAthena_canRedo(swigCPtr, this);
    }

    public boolean undo() {
        return UIAthenaJNI.CUIAthena_undo(swigCPtr, this);
    }

    public boolean redo() {
        return UIAthenaJNI.CUIAthena_redo(swigCPtr, this);
    }

    public boolean isEmpty() {
        return UIAthenaJNI.CUIAthena_isEmpty(swigCPtr, this);
    }

    /** The mask the strokes painted (one byte per image pixel), inverted if asked. */
    public Object getMask(boolean inverted) {
        return UIAthenaJNI.CUIAthena_getMask(swigCPtr, this, inverted);
    }
}
