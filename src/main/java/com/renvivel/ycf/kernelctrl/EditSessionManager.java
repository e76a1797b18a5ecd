package com.renvivel.ycf.kernelctrl;

/**
 * Where the edit session was entered from the library view: the photo picked there and its
 * position in the photo grid. -1 marks an unset value.
 */
public final class EditSessionManager {
    private static final EditSessionManager INSTANCE = new EditSessionManager();

    private volatile long photoId = -1L;
    private volatile int currentPosition = -1;

    private EditSessionManager() {
    }

    public static EditSessionManager getInstance() {
        return INSTANCE;
    }

    public long getPhotoId() {
        return photoId;
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }
}
