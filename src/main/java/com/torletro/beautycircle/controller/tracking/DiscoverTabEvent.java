package com.torletro.beautycircle.controller.tracking;

import com.renvivel.ycf.clflurry.EventRecord;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A tab ("trending", "following") of the discovery page, posted on the event bus as
 * "BC_Discover_Tab": shown (operation "show", whether it was a reload) or, with no operation, the
 * time it was on screen and how far the list was scrolled.
 */
public class DiscoverTabEvent extends EventRecord {

    public DiscoverTabEvent(String operation, String tab, String buttonType, boolean forceLoad, long numberPost) {
        super("BC_Discover_Tab");
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation);
        params.put("tab", tab);
        if (buttonType != null) {
            params.put("button_type", buttonType);
        }
        params.put("force_load", Boolean.toString(forceLoad).toLowerCase(Locale.US));
        if (numberPost > 0) {
            params.put("number_post", Long.toString(numberPost));
        }
        params.put("ver", "1");
        buildParameters(params);
    }

    public DiscoverTabEvent(String operation, String tab, String buttonType, boolean forceLoad, long position, long stayTime) {
        super("BC_Discover_Tab");
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation != null ? operation : "stay");
        params.put("tab", tab);
        if (buttonType != null) {
            params.put("button_type", buttonType);
        }
        params.put("force_load", Boolean.toString(forceLoad).toLowerCase(Locale.US));
        params.put("position", Long.toString(position));
        params.put("stay_time", Long.toString(stayTime));
        params.put("ver", "1");
        buildParameters(params);
    }
}
