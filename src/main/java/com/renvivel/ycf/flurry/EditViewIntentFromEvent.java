package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class EditViewIntentFromEvent extends BaseEvent {
    /**
     * IntentFrom is stored as given, and a null value is kept.
     */
    public EditViewIntentFromEvent(String intentFrom) {
        super("EditViewIntentFrom");

        Map<String, String> params = new HashMap<>();
        params.put("IntentFrom", intentFrom);

        setParams(params);
    }
}
