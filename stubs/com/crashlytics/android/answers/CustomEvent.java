/*
 * Stand-in for Crashlytics Answers (com.crashlytics.android.answers, Fabric), which no registry
 * serves: a named event with string attributes. Answers' host is not rebuilt; see Answers.
 */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {
    private final String eventName;
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }
}
