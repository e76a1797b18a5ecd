package com.renvivel.ycf.kernelctrl.status;

/**
 * Tells the image state listeners that the history of one image moved: its first state was set
 * (init), or an undo or redo stepped to another saved state. Carries the state now current and the
 * one that was left (null for init).
 */
public class ImageStateChangedEvent {

    public enum ActionDirection {
        init,
        undo,
        redo
    }

    private final long imageId;
    private final SessionState currentState;
    private final SessionState previousState;
    private final ActionDirection direction;

    public ImageStateChangedEvent(long imageId, SessionState currentState, SessionState previousState, ActionDirection direction) {
        this.imageId = imageId;
        this.currentState = currentState;
        this.previousState = previousState;
        this.direction = direction;
    }

    public long getImageId() {
        return imageId;
    }

    /** The session state that is current after the change. */
    public SessionState getImageState() {
        return currentState;
    }

    public ActionDirection getDirection() {
        return direction;
    }

    @Override
    public String toString() {
        return "imageId: " + imageId + ", direction: " + direction + ", current: " + currentState + ", previous: " + previousState;
    }
}
