package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the user went from the launcher (or its settings page).
 */
public class LauncherGotoEvent extends BaseEvent {

    public enum DestName {
        CloudAlbum,
        Notice
    }

    /**
     * DestName is sent as the constant name, e.g. Notice. Null becomes "null".
     */
    public LauncherGotoEvent(DestName destName) {
        super("LauncherGoto");

        Map<String, String> params = new HashMap<>();
        params.put("DestName", String.valueOf(destName));

        setParams(params);
    }
}
