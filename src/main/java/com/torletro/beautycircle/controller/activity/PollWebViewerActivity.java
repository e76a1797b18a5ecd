/*
 * Shows a poll in the web viewer and records a vote when the page navigates to a URL whose host is
 * live_vote. On back, once a vote was seen, it returns RESULT_OK with the Position extra it was
 * started with, so the caller can tell which poll changed.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

public class PollWebViewerActivity extends WebViewerActivity {
    private boolean hasVoted;

    @Override
    protected boolean overrideUrlLoading(WebView view, String url) {
        if (url != null) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            // Vote URLs are handled here and never reach the base class.
            if ("live_vote".equals(host)) {
                hasVoted = true;
                return true;
            }
        }
        return super.overrideUrlLoading(view, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebViewerActivity.ViewerOptions options = new ViewerOptions();
        options.enabled = false;
        setViewerOptions(options);
    }

    @Override
    protected boolean handleBack() {
        if (hasVoted) {
            // Falls back to -1 when the caller gave no Position.
            int pos = getIntent().getIntExtra("Position", -1);
            Intent result = new Intent();
            result.putExtra("Position", pos);
            setResult(RESULT_OK, result);
        }
        return super.handleBack();
    }

    @Override
    protected boolean useCustomBehavior() {
        return true;
    }
}
