/*
 * Records where a user clicked to get more templates. The source comes either from the constructor
 * argument or from a shared static value stored earlier through setSourceName.
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class AttemptDownloadFromEvent extends BaseEvent {
    /**
     * Starts as Launcher and keeps whatever setSourceName last stored; the no-argument constructor
     * reads it at construction time.
     */
    public static SourceName sourceName = SourceName.Launcher;

    public AttemptDownloadFromEvent() {
        super("Where_do_users_click_More_to_get_templates?");

        Map<String, String> params = new HashMap<>();
        // String.valueOf gives the constant's name, or the text "null" if the field holds null.
        params.put("SourceName", String.valueOf(sourceName));

        setParams(params);
    }

    public AttemptDownloadFromEvent(SourceName sourceName) {
        super("Where_do_users_click_More_to_get_templates?");

        Map<String, String> params = new HashMap<>();
        params.put("SourceName", String.valueOf(sourceName));

        setParams(params);
    }

    public static void setSourceName(SourceName sourceName) {
        AttemptDownloadFromEvent.sourceName = sourceName;
    }

    public enum SourceName {
        Launcher,
        TopToolBar,
        Effect,
        Frame,
        Collage,
        ImageChef,
        Bubble
    }
}
