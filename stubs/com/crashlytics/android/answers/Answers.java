/*
 * Stand-in for Crashlytics Answers (com.crashlytics.android.answers, Fabric), which no registry
 * serves. The Answers analytics host is not rebuilt: logged events are sent nowhere.
 */
package com.crashlytics.android.answers;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    /** Logs an event: not sent anywhere. */
    public void logCustom(CustomEvent event) {
    }
}
