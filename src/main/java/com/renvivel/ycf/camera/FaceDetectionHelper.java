package com.renvivel.ycf.camera;

/**
 * Confirms that a face is really there before a detect-mode shot: it becomes ready once the face
 * view has its resources, and while started it watches the detected faces.
 */
interface FaceDetectionHelper {
    boolean isReady();

    /** Called once the face view's resources are loaded. */
    void prepare();

    void start();

    void stop();
}
