package com.torletro.youperfect.jniproxy;

/**
 * Wrapper around the native face tracker that finds faces in camera preview frames. Without the
 * native engine (a host that cannot load it) the tracker answers as one that finds no face.
 */
public class ObjectDetector {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    public ObjectDetector(String modelPath) {
        swigCPtr = UIVenusJNI.isEngineLoaded() ? UIVenusJNI.new_ObjectDetector(modelPath) : 0;
        swigCMemOwn = swigCPtr != 0;
    }

    public boolean initialize(int width, int height, int maxFaces, int pixelFormat) {
        if (swigCPtr == 0) {
            return false;
        }
        return UIVenusJNI.ObjectDetector_initialize(swigCPtr, this, width, height, maxFaces, pixelFormat);
    }

    public boolean detectObject(byte[] frame, long timestamp, int rotation) {
        if (swigCPtr == 0) {
            return false;
        }
        return UIVenusJNI.ObjectDetector_detectObject(swigCPtr, this, frame, timestamp, rotation);
    }

    public void clearResult() {
        if (swigCPtr != 0) {
            UIVenusJNI.ObjectDetector_clearResult(swigCPtr, this);
        }
    }

    public void reset() {
        if (swigCPtr != 0) {
            UIVenusJNI.ObjectDetector_reset(swigCPtr, this);
        }
    }

    public synchronized void release() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_ObjectDetector(swigCPtr);
            }
            swigCPtr = 0;
        }
    }
}
