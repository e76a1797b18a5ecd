package com.renvivel.ycf.flurry;

public class FaceDetectionResultEvent extends BaseEvent {
    /**
     * Protected. It passes a null event name and leaves params null.
     */
    protected FaceDetectionResultEvent() {
        super(null);
    }
}
