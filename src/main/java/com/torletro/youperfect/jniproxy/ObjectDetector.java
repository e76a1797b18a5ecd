package com.torletro.youperfect.jniproxy;

/**
 * Wrapper around the face tracker of the native engine that finds faces in camera preview frames.
 */
public class ObjectDetector {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    public ObjectDetector(String modelPath) {
        swigCPtr = ObjectDetectorJNI.new_ObjectDetector(modelPath);
        swigCMemOwn = true;
    }

    /** Prepares tracking of frames of width x height in pixelFormat (a FourCC), up to maxFaces faces. */
    public boolean initialize(int width, int height, int maxFaces, int pixelFormat) {
        return ObjectDetectorJNI.ObjectDetector_initialize(swigCPtr, this, width, height, maxFaces, pixelFormat);
    }

    /** Looks for faces in one frame; true when one was found. */
    public boolean detectObject(byte[] frame, long timestamp, int rotation) {
        return ObjectDetectorJNI.ObjectDetector_detectObject(swigCPtr, this, frame, timestamp, rotation);
    }

    public void reset() {
        ObjectDetectorJNI.ObjectDetector_reset(swigCPtr, this);
    }

    public synchronized void release() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                ObjectDetectorJNI.delete_ObjectDetector(swigCPtr);
            }
            swigCPtr = 0;
        }
    }
}
