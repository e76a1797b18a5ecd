package com.torletro.beautycircle.controller.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torletro.beautycircle.model.network.NetworkSession;

/**
 * The page of a free-sample event, shown in the web viewer. The event comes from the "eventId"
 * extra or the last path segment of the deep link the screen was opened with; the page is the
 * server's event detail page (Key.Init event.viewEventDetail) for it, with the action of the
 * "EventAction" extra or the link's "action" query (e.g. the result of the event).
 */
public class FreeSampleActivity extends WebViewerActivity {

    /** What the event page shows besides the event. */
    public enum EventAction {
        RESULT("result");

        private final String value;

        EventAction(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String page = buildEventPageUrl();
        if (page != null) {
            url = page;
            currentUrl = page;
            initWebView(savedInstanceState, false);
        }
    }

    private String buildEventPageUrl() {
        Uri link = getIntent() != null ? getIntent().getData() : null;
        long eventId = getIntent() != null ? getIntent().getLongExtra("eventId", -1L) : -1L;
        if (eventId == -1L && link != null && link.getLastPathSegment() != null) {
            try {
                eventId = Long.parseLong(link.getLastPathSegment());
            } catch (NumberFormatException e) {
                eventId = -1L;
            }
        }
        if (eventId == -1L || NetworkSession.initResponse == null || NetworkSession.initResponse.event == null
                || TextUtils.isEmpty(NetworkSession.initResponse.event.viewEventDetail)) {
            return null;
        }
        Uri.Builder builder = Uri.parse(NetworkSession.initResponse.event.viewEventDetail).buildUpon()
                .appendQueryParameter("eventId", Long.toString(eventId));
        String action = getIntent().getStringExtra("EventAction");
        if (action == null && link != null && link.isHierarchical()) {
            action = link.getQueryParameter("action");
        }
        if (!TextUtils.isEmpty(action)) {
            builder.appendQueryParameter("action", action);
        }
        return builder.build().toString();
    }
}
