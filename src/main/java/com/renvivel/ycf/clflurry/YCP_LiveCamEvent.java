/*
 * Builds the flat parameter map of one live camera event from a Builder whose fields the caller
 * fills in, then hands that map to BaseClEvent.setParams. Mode, camera facing and version are
 * always written. The text fields appear only when non-null. Face count, blur and blink appear
 * only for a capture, and duration only for record_end.
 */
package com.renvivel.ycf.clflurry;

import java.util.HashMap;
import java.util.Map;

/**
 * What happens on the live camera (photo and video mode): page views, mode changes, captures and
 * recordings, with the camera settings and the live effect in use. Unset fields are left out.
 */
public class YCP_LiveCamEvent extends BaseClEvent {

    public enum Mode {
        camera,
        video,
    }

    public enum OperationType {
        pageview,
        capture,
        mode_touch,
        modedetect,
        mode_wave,
        mode_general,
        record_start,
        record_end,
    }

    public static final class Builder {
        /**
         * Set only through the constructor, and the event always logs it.
         */
        final Mode mode;
        public String source;
        public OperationType operation;
        public boolean facingBack;
        public String timer;
        public String aspectRatio;
        public long enterTime;
        public long leaveTime;
        public String effectType;
        public String effectName;
        public String effect;
        public String effectDetail;
        public String captureInfo;
        public int faceCount;
        public boolean liveBlur;
        public boolean eyeBlink;
        public long duration;

        public Builder(Mode mode) {
            this.mode = mode;
        }
    }

    /** The effect group as logged: its name, or "none" when no live effect is applied. */
    public static String toEffectType(String effectGroup) {
        // For example, null and "" both give "none", while any other text passes through
        // unchanged.
        return effectGroup == null || effectGroup.isEmpty() ? "none" : effectGroup;
    }

    public YCP_LiveCamEvent(Builder builder) {
        super("YCP_LiveCam");

        final Map<String, String> params = new HashMap<>();
        params.put("mode", builder.mode.toString());
        if (builder.operation != null) {
            params.put("operation", builder.operation.toString());
        }
        if (builder.source != null) {
            params.put("source", builder.source);
        }
        // facingBack defaults to false, so a builder that never sets it logs the front camera.
        params.put("camera", builder.facingBack ? "back" : "front");
        if (builder.timer != null) {
            params.put("timer", builder.timer);
        }
        if (builder.aspectRatio != null) {
            params.put("ratio", builder.aspectRatio);
        }
        // This is skipped when enterTime is unset or leaveTime is earlier. Long division
        // truncates, so enterTime 1000 and leaveTime 4500 give (4500 - 1000) / 1000 = 3.
        if (builder.enterTime > 0 && builder.leaveTime >= builder.enterTime) {
            params.put("stay_time", String.valueOf((builder.leaveTime - builder.enterTime) / 1000));
        }
        if (builder.effectType != null) {
            params.put("effect_type", builder.effectType);
        }
        if (builder.effectName != null) {
            params.put("effect_name", builder.effectName);
        }
        if (builder.effect != null) {
            params.put("effect", builder.effect);
        }
        if (builder.effectDetail != null) {
            params.put("effect_detail", builder.effectDetail);
        }
        if (builder.captureInfo != null) {
            params.put("capture_info", builder.captureInfo);
        }
        // These three are written even when zero or false, so every capture event carries them.
        if (builder.operation == OperationType.capture) {
            params.put("face_count", String.valueOf(builder.faceCount));
            params.put("live_blur", builder.liveBlur ? "yes" : "no");
            params.put("eye_blink", builder.eyeBlink ? "yes" : "no");
        }
        if (builder.operation == OperationType.record_end) {
            // Truncated like stay_time: 2999 gives 2, and an unset duration gives 0.
            params.put("duration", String.valueOf(builder.duration / 1000));
        }
        params.put("ver", "1");

        // BaseClEvent passes the finished map on through buildParameters.
        setParams(params);
    }
}
