package com.renvivel.ycf.clflurry;

import java.util.HashMap;
import java.util.Map;

/**
 * The eye-blink shutter assist of the camera: reports its state when the user turns it on or off.
 */
public class YCP_Blinking_AssistEvent extends BaseClEvent {

    public enum UploadType {
        blink_activated_statue,
    }

    public enum NoticeType {
        on,
        off,
    }

    public YCP_Blinking_AssistEvent(UploadType uploadType, NoticeType noticeType) {
        super("YCP_Blinking_Assist");

        final Map<String, String> params = new HashMap<>();
        params.put("upload_type", uploadType.toString());
        params.put("notice", noticeType.toString());
        params.put("ver", "1");

        setParams(params);
    }
}
