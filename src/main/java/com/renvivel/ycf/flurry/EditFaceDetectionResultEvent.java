package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class EditFaceDetectionResultEvent extends BaseEvent {
    /**
     * Face count is sent as decimal text, and zero is sent as "0".
     */
    public EditFaceDetectionResultEvent(int faceCount) {
        super("EditFaceDetectionResult");

        Map<String, String> params = new HashMap<>();
        params.put("FaceCount", String.valueOf(faceCount));

        setParams(params);
    }
}
