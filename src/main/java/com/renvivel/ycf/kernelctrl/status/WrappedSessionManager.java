/*
 * Pairs an image's regular session with an inner session that neither notifies the view engine nor
 * leaves states loaded, for high-quality edits. undo, redo and deleteSession act on the outer
 * session first, then repeat on the inner one only while StatusManager reports the image as high
 * quality. The returned event is always the outer one. getOrCreateInitState lazily initializes the
 * inner session from the full-size buffer, and saveStateWrapped appends to it.
 */
package com.renvivel.ycf.kernelctrl.status;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;

public class WrappedSessionManager extends SessionManager{


    private SessionManager innerManager = null;

    WrappedSessionManager(long imageId) {
        super(imageId, "");
        // Both managers use postfix "" and the same imageId, so they share one session directory.
        innerManager = new SessionManager(imageId, "", false,
                true);
    }

    public synchronized ImageState getWrappedState() {
        if (!StatusManager.getInstance().isHighQuality(imageId)) return null;
        return innerManager.getCurrentState();
    }

    public SessionManager getWrappedManager() {
        return innerManager;
    }

    public SessionState getOrCreateInitState() {
        // This flag is cleared only in saveStateWrapped after a high-quality save, so it stays set
        // if that save never follows.
        PreferenceHelper.markApplyLargePhotoFailed();

        if(!StatusManager.getInstance().isHighQuality(imageId)) return super.getCurrState();

        SessionState state = innerManager.getCurrState();
        if(state == null) {
            // Scale 1.0 requests the full-size buffer; the inner base state takes its width and
            // height, no rotation and no panel.
            ImageBufferWrapper bufferWrapper = ViewEngine.getInstance().getImageBuffer(this.imageId, 1.0, null);
            if(bufferWrapper != null) {
                ImageState.EditStatusBuilder builder = ImageState.builder();
                builder.setImageId(this.imageId);
                builder.setWidth(bufferWrapper.getWidth());
                builder.setHeight(bufferWrapper.getHeight());
                builder.setOrientation(UIImageOrientation.ImageRotate0);
                builder.reset();
                builder.setPanel(StatusManager.Panel.PANEL_NONE);

                ImageState imageState = builder.build();

                innerManager.init(imageState, bufferWrapper);
                state = innerManager.getCurrState();

            } else {
                state = super.getCurrState();
            }
        }
        return state;

    }

    public synchronized boolean saveStateWrapped(final ImageState stateInfo, final ImageBufferWrapper srcBuffer){
        if(!StatusManager.getInstance().isHighQuality(imageId)) return false;
        boolean bSuccess = innerManager.saveState(stateInfo, srcBuffer);
        PreferenceHelper.clearApplyLargePhotoFailed();
        return bSuccess;
    }

    @Override
    public synchronized boolean init(ImageState stateInfo, ImageBufferWrapper srcBuffer) {

        boolean bSuccess = super.init(stateInfo, srcBuffer);

        return bSuccess;
    }

    @Override
    protected synchronized ImageStateChangedEvent redo() {
        ImageStateChangedEvent event = super.redo();
        if (StatusManager.getInstance().isHighQuality(imageId)) {
            innerManager.redo();
        }
        return  event;
    }

    @Override
    public void deleteSession() {
        super.deleteSession();
        if (StatusManager.getInstance().isHighQuality(imageId)) {
            innerManager.deleteSession();
        }
    }

    @Override
    protected synchronized ImageStateChangedEvent undo() {
        ImageStateChangedEvent event = super.undo();
        if (StatusManager.getInstance().isHighQuality(imageId)) {
            innerManager.undo();
        }
        return event;
    }
}
