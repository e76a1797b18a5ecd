package com.renvivel.ycf.kernelctrl.status;

import com.renvivel.ycf.kernelctrl.viewengine.RenderResult;

import java.util.Map;
import java.util.TreeMap;

/**
 * An image's status while a face panel works on it: besides the session it keeps the results the
 * panel made, one per session step. The effect the panel goes on from is the result of the latest
 * step that has one, else the session's current buffer.
 */
public class EffectStatus extends ImageStatus {

    /** The buffer of the effect in progress. */
    public static class EffectInfo {
        private final RenderResult buffer;

        EffectInfo(RenderResult buffer) {
            this.buffer = buffer;
        }

        public RenderResult getBuffer() {
            return buffer;
        }
    }

    private final TreeMap<Integer, RenderResult> results = new TreeMap<>();

    public EffectStatus(SessionManager session) {
        super(session);
    }

    public synchronized EffectInfo getEffectInfo() {
        final Map.Entry<Integer, RenderResult> latest = results.floorEntry(getCurrentStep());
        return new EffectInfo(latest != null ? latest.getValue() : getSessionInfo().getBuffer());
    }

    /** Keeps the buffer as the result of a step, releasing the one it replaces. */
    public synchronized void setResult(int step, RenderResult buffer) {
        final RenderResult old = results.put(step, buffer);
        if (old != null && old != buffer) {
            old.release();
        }
    }

    public synchronized RenderResult getResult(int step) {
        return results.get(step);
    }

    /** Releases every result kept. */
    public synchronized void release() {
        for (RenderResult result : results.values()) {
            result.release();
        }
        results.clear();
    }
}
