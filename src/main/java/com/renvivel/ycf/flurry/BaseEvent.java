/*
 * Holds an event's name and an optional string-to-string params map that subclass constructors
 * fill in through setParams.
 */
package com.renvivel.ycf.flurry;

import java.util.Map;

public class BaseEvent {
    private String eventName;
    private Map<String, String> params;

    public BaseEvent(String eventName) {
        this.eventName = eventName;
        // Params start null, and subclasses that set none leave them null, so callers of getParams
        // must allow for null.
        this.params = null;
    }

    public enum EventName {
        ApplyRemoval,
        CloseAdvertisement,

        ApplyTaller,

    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Keeps the given map reference itself, so later changes to that map show through getParams.
     */
    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
