package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class ExtraTemplateGotoEvent extends BaseEvent {

    public enum DestName {
        Collage,
        Frame,
        Effect,
        Scene,
        Bubble,
        Back
    }

    /**
     * DestName is sent as the constant name, e.g. Back. Null becomes "null".
     */
    public ExtraTemplateGotoEvent(DestName destName) {
        super("ExtraTemplateGoto");

        Map<String, String> params = new HashMap<>();
        params.put("DestName", String.valueOf(destName));

        setParams(params);
    }

}
