/*
 * Plays one video full page from intent extras and, when closing, hands the playback position back
 * to the caller. onCreate passes the video URI and an inferred content type to a PlayerFragment as
 * arguments. It then builds a VideoPlayCtrl around the same URI, fragment and cover image, and
 * starts it at the requested position. Both the close button and playback completion go through
 * isBackHandled, which pauses the player and reads its position for the result. The screen stays
 * on while the activity is resumed, and the time between creation and destruction is added to a
 * stored total.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;

import com.torletro.beautycircle.BcPreferences;
import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.controller.fragment.PlayerFragment;
import com.torletro.beautycircle.view.widgetpool.video.VideoPlayCtrl;
import com.torletro.beautycircle.view.widgetpool.video.VideoPlayCtrl.Orientation;
import com.torletro.beautycircle.view.widgetpool.video.VideoPlayCtrl.PlaybackListener;
import com.torletro.beautycircle.view.widgetpool.video.VideoPlayCtrl.ViewType;
import com.google.android.exoplayer2.util.Util;

import ui.utility.ToastUtils;

/**
 * Full-page player. Closing it through isBackHandled() returns the current playback position to the caller
 * under "MP4VideoStartTime".
 */
public class VideoPlayActivity extends BaseActivity {
    /**
     * Created with the activity. It receives its arguments in onCreate before being committed, and
     * isBackHandled later reads its controls.
     */
    PlayerFragment playerFragment = new PlayerFragment();
    private VideoPlayCtrl videoPlayCtrl;
    /**
     * Set to the wall-clock time just after playback starts; onDestroy subtracts it to get the
     * session length.
     */
    private Long startTimeMillis = Long.valueOf(0);

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        videoPlayCtrl.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added here and again in onResume, and cleared in onPause, so the screen can only sleep
        // while the activity is paused.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        if (intent == null) {
            ToastUtils.showDebug("Need video uri !!");
            return;
        }
        Uri videoUri = intent.getParcelableExtra("MP4VideoUri");
        Uri coverUri = intent.getParcelableExtra("CoverUri");
        ViewType viewType = (ViewType) intent.getSerializableExtra("MP4VideoViewType");
        Orientation orientation = (Orientation) intent.getSerializableExtra("MP4VideoOrientation");
        // Both aspect values default to 1, which gives a square ratio when the caller sends none.
        long aspectRatioWidth = intent.getLongExtra("MP4VideoAspectatioWidth", 1);
        long aspectRatioHeight = intent.getLongExtra("MP4VideoAspectRatioHeight", 1);
        // Same key that isBackHandled() puts in its result, so a caller can pass the returned position back
        // to resume.
        int startTime = intent.getIntExtra("MP4VideoStartTime", 0);

        setContentView(LayoutRes.bc_activity_video_play);

        setRequestedOrientation((orientation == Orientation.LANDSCAPE) ?
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        View rootView = findViewById(BeautyCircleResourceIds.videoPlayRoot);
        Bundle args = new Bundle();
        // ExoPlayer's Util infers the stream type from the path's extension. The fragment receives
        // the type with the URI under CONTENT_TYPE and CONTENT_URI.
        int contentType = Util.inferContentType(videoUri.getPath());
        args.putParcelable("CONTENT_URI", videoUri);
        args.putInt("CONTENT_TYPE", contentType);
        playerFragment.setArguments(args);

        // commit only schedules the transaction, so the fragment is attached after onCreate has
        // gone on to build the controller.
        FragmentTransaction m = getSupportFragmentManager().beginTransaction();
        m.replace(BeautyCircleResourceIds.videoPlayerFragment, playerFragment);
        m.commit();


        VideoPlayCtrl.Builder builder = new VideoPlayCtrl.Builder(
                this, rootView, videoUri);
        builder.setViewType(viewType);
        builder.setDisplayType(VideoPlayCtrl.DisplayType.FULL_PAGE);
        builder.setAutoPlayOnScroll(true);
        builder.setStartPlaying(true);
        builder.setOrientation(orientation);
        builder.setVideoWidth(aspectRatioWidth);
        builder.setVideoHeight(aspectRatioHeight);
        builder.setPosition(startTime);
        builder.setFragment(playerFragment);
        builder.setCoverUri(coverUri);

        // On completion the activity closes the same way as the close button does, returning the
        // final position.
        builder.setListener(new PlaybackListener() {
            @Override
            public void onComplete() {
                isBackHandled();
            }
            @Override
            public void onPrepared() {

            }
        });

        videoPlayCtrl = builder.build();
        videoPlayCtrl.play();

        startTimeMillis = System.currentTimeMillis();

        findViewById(BeautyCircleResourceIds.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isBackHandled();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Adds this session's duration to the running VIDEO_WATCH_TIME total kept in BcPreferences.
        Long watchTime = BcPreferences.getPrefs().getLong("VIDEO_WATCH_TIME", 0L);
        // Example: a session started at 1,000,000 ms and destroyed at 1,060,000 ms adds 60,000 ms
        // to the stored value.
        watchTime += System.currentTimeMillis() - startTimeMillis;
        BcPreferences.getPrefs().putLong("VIDEO_WATCH_TIME", watchTime);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected boolean isBackHandled() {
        com.pf.exoplayer2.ui.PlayerControlAdapter playerControls = this.playerFragment.getControls();
        int startTime = 0;
        if (playerControls != null) {
            // Pausing before reading keeps the reported position from moving on. With no controls
            // the result carries 0.
            playerControls.pause();
            startTime = playerControls.getCurrentPosition();
        }
        Intent intent = new Intent();
        intent.putExtra("MP4VideoStartTime", startTime);
        // The result is set before super.isBackHandled() runs. Always returns true.
        setResult(RESULT_OK, intent);
        super.isBackHandled();
        return true;
    }
}
