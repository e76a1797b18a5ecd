package com.renvivel.ycf.kernelctrl.status;

import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.RenderResult;

/**
 * The edit status of one image as the face engines read it: its session (the saved steps and
 * their buffers, {@link SessionManager}). {@link StatusManager#getImageStatus(long)} hands it out.
 */
public class ImageStatus {

    /** The current step of the session: its buffer, copied out. */
    public static class SessionInfo {
        private final SessionManager session;

        SessionInfo(SessionManager session) {
            this.session = session;
        }

        /** A copy of the current step's buffer (the caller owns it), or null when nothing is saved. */
        public RenderResult getBuffer() {
            final SessionState state = session.getCurrState();
            final ImageBufferWrapper wrapper = state != null ? state.getWrapper() : null;
            if (wrapper == null) {
                return null;
            }
            final RenderResult copy = new RenderResult();
            copy.copyFrom(wrapper);
            wrapper.release();
            return copy;
        }

        public ImageState getImageState() {
            return session.getCurrentState();
        }
    }

    protected final SessionManager session;

    public ImageStatus(SessionManager session) {
        this.session = session;
    }

    SessionManager getSession() {
        return session;
    }

    public SessionInfo getSessionInfo() {
        return new SessionInfo(session);
    }

    /** The number of steps saved after the initial state (0: only the initial state). */
    public int getCurrentStep() {
        return session.getCurrentStep();
    }
}
