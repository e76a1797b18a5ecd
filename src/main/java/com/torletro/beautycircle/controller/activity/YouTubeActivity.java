package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.Intents;

/**
 * The in-app YouTube player. The embedded player (YouTube Android Player API) is an outside host
 * that is not part of this build: {@link #isAvailable()} says so, and a start of this screen hands
 * the video ("VideoId", "Url" extras) to the YouTube app or site and closes.
 */
public class YouTubeActivity extends BaseActivity {

    /** Whether the embedded YouTube player can be used: not in this build. */
    public static boolean isAvailable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String videoId = getIntent() != null ? getIntent().getStringExtra("VideoId") : null;
        String url = getIntent() != null ? getIntent().getStringExtra("Url") : null;
        if (videoId != null || url != null) {
            Intents.startYouTubeActivity(this, videoId, url);
        }
        finish();
    }
}
