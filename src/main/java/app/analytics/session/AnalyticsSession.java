package app.analytics.session;

import com.torletro.uma.countly.Countly;

/**
 * Analytics sessions while the user is in an in-app browser tab (a Chrome custom tab), where no
 * activity of the app is in front to open and close them.
 */
public final class AnalyticsSession {
    private static final String TAB_VIEW_NAME = "chrome_custom_tab";

    private AnalyticsSession() {
    }

    /**
     * Records one session: one begins and ends at once unless an activity of the app is in
     * front, whose session then simply goes on.
     */
    public static void recordSession() {
        Countly countly = Countly.instance.get();
        countly.onStart();
        countly.onStop();
    }

    /** Records that the browser tab came to the front, as a view of its own. */
    public static void markTabShown() {
        Countly.instance.get().recordView(TAB_VIEW_NAME);
    }
}
