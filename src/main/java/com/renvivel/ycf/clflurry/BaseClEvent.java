package com.renvivel.ycf.clflurry;

import java.util.Map;

/**
 * An event whose subclass builds its whole parameter map and hands it over with setParams.
 */
public class BaseClEvent extends EventRecord {

    public BaseClEvent(String name) {
        super(name);
    }

    protected void setParams(Map<String, String> params) {
        buildParameters(params);
    }
}
