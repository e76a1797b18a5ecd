package app.analytics;

import com.torletro.uma.countly.Countly;

/** Sends an analytics event, with the common parameters already added, to the Countly event queue. */
final class BaseResponse {

    private BaseResponse() {
    }

    /** Events are recorded only while analytics is enabled (AnalyticsEvent.setEnabled). */
    static void report(AnalyticsEvent event) {
        if (!AnalyticsEvent.isEnabled()) {
            return;
        }
        Countly.instance.get().recordEvent(event.getEventName(), event.getParams(), 1, 0);
    }
}
