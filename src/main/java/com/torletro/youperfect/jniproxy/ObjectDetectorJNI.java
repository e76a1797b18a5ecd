package com.torletro.youperfect.jniproxy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The calls of ObjectDetector into the face tracker of the native "perfect" engine. The engine is
 * a native library that is not part of this build, so the tracker is a plain Java stand-in: it
 * keeps what it was set up with and, having no face model to run, finds no face in any frame.
 */
final class ObjectDetectorJNI {

    private static final class Tracker {
        final String modelPath;
        int width;
        int height;
        int maxFaces;
        int pixelFormat;
        boolean initialized;
        boolean faceFound;

        Tracker(String modelPath) {
            this.modelPath = modelPath;
        }
    }

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, Tracker> trackers = new ConcurrentHashMap<>();

    private ObjectDetectorJNI() {
    }

    static long new_ObjectDetector(String modelPath) {
        long handle = nextHandle.getAndIncrement();
        trackers.put(handle, new Tracker(modelPath));
        return handle;
    }

    static boolean ObjectDetector_initialize(long ptr, ObjectDetector detector, int width, int height, int maxFaces, int pixelFormat) {
        Tracker tracker = trackers.get(ptr);
        if (tracker == null || width <= 0 || height <= 0 || maxFaces <= 0) {
            return false;
        }
        tracker.width = width;
        tracker.height = height;
        tracker.maxFaces = maxFaces;
        tracker.pixelFormat = pixelFormat;
        tracker.initialized = true;
        tracker.faceFound = false;
        return true;
    }

    /** No face model runs here: every frame is one without a face. */
    static boolean ObjectDetector_detectObject(long ptr, ObjectDetector detector, byte[] frame, long timestamp, int rotation) {
        Tracker tracker = trackers.get(ptr);
        if (tracker == null || !tracker.initialized || frame == null) {
            return false;
        }
        tracker.faceFound = false;
        return tracker.faceFound;
    }

    static void ObjectDetector_reset(long ptr, ObjectDetector detector) {
        Tracker tracker = trackers.get(ptr);
        if (tracker != null) {
            tracker.faceFound = false;
        }
    }

    static void delete_ObjectDetector(long ptr) {
        trackers.remove(ptr);
    }
}
