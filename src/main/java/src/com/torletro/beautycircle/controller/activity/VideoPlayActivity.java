/*
 * Plays one video full screen from a URI passed in the launching intent and hands the playback
 * position back to the caller when it closes. onCreate reads the URI, cover, view type,
 * orientation, aspect ratio and start time from the extras. It passes the URI and inferred content
 * type to the player fragment, swaps that fragment into the layout, and gives the same fragment to
 * VideoPlayCtrl, so the controller and the fragment act on one player. handleBack, reached from
 * the close button or from the end of playback, stores the position under the same
 * "MP4VideoStartTime" key that onCreate reads.
 */
package com.torletro.beautycircle.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import com.torletro.beautycircle.AppResources;
import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.controller.fragment.PlayerFragment;
import com.torletro.beautycircle.view.widgetpool.video.VideoPlayCtrl;
import com.google.android.exoplayer2.ui.c_2;
import com.google.android.exoplayer2.util.Util;
import com.renvivel.utility.Log;

public class VideoPlayActivity extends BaseActivity {
    private VideoPlayCtrl videoPlayCtrl;
    /**
     * Created along with the activity and shared by the fragment transaction, the controller
     * builder and handleBack, so all three reach the same fragment instance.
     */
    PlayerFragment playerFragment = new PlayerFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here as well as in onResume so the screen stays on from the first frame; onPause
        // clears it again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();
        // Without an intent the method returns before setContentView, so the activity shows no
        // layout and builds no player.
        if (intent == null) {
            Log.log("Need video uri !!");
            return;
        }

        Uri videoUri = intent.getParcelableExtra("MP4VideoUri");
        Uri coverUri = intent.getParcelableExtra("CoverUri");
        VideoPlayCtrl.ViewType viewType = (VideoPlayCtrl.ViewType)intent.getSerializableExtra("MP4VideoViewType");
        VideoPlayCtrl.Orientation ori = (VideoPlayCtrl.Orientation)intent.getSerializableExtra("MP4VideoOrientation");
        VideoPlayCtrl.AspectRatio ratio = (VideoPlayCtrl.AspectRatio)intent.getSerializableExtra("MP4VideoAspectRatio");
        // Defaults to 0 when the extra is absent, so playback then starts from the beginning.
        int startTime = intent.getIntExtra("MP4VideoStartTime", 0);

        setContentView(AppResources.LayoutRes.bc_activity_video_play);
        setRequestedOrientation(ori == VideoPlayCtrl.Orientation.LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // This call replaces the orientation requested just above, so in the end the device sensor
        // decides the rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        View root = findViewById(AppResources.IdRes.videoPlayRoot);
        Bundle playerArgs = new Bundle();
        // The content type is inferred from the URI's path, such as its file extension, and
        // travels with the URI as the fragment's arguments, which are set before the fragment is
        // committed.
        int contentType = Util.inferContentType(videoUri.getPath());
        playerArgs.putParcelable("CONTENT_URI", videoUri);
        playerArgs.putInt("CONTENT_TYPE", contentType);
        playerFragment.setArguments(playerArgs);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in that container before adding this one.
        ft.replace(AppResources.IdRes.videoPlayerFragment, playerFragment);
        ft.commit();

        videoPlayCtrl = new VideoPlayCtrl.VideoPlayBuilder(this, root, videoUri)
            .setViewType(viewType)
            .setDisplayType(VideoPlayCtrl.DisplayType.FULL_PAGE)
            .setAutoPlayOnScroll(true)
            .setAutoPlay(true)
            .setOrientation(ori)
            .setAspectRatio(ratio)
            .setPosition(startTime)
            .setPlayerFragment(playerFragment)
            .setCoverUri(coverUri)
            .setPlaybackStateListener(new VideoPlayCtrl.PlaybackStateListener() {
                @Override
                public void onReady() {
                }

                @Override
                public void onEnded() {
                    // Closing when playback ends returns the final position to the caller, just as
                    // the close button does.
                    handleBack();
                }
            }).build();
        videoPlayCtrl.restart();
        findViewById(AppResources.IdRes.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // Returns the current playback position to the caller before closing.
    @Override
    protected boolean handleBack() {
        // Stays 0 when the fragment has no player view yet, so the caller then gets a start time
        // of 0.
        int startTime = 0;
        c_2 exoPlayerView = playerFragment.getPlayerView();
        if (exoPlayerView != null) {
            exoPlayerView.pause();
            startTime = exoPlayerView.getCurrentPosition();
        }
        Intent intent = new Intent();
        intent.putExtra("MP4VideoStartTime", startTime);
        // The result is set before super.handleBack runs, so the position is in place as the
        // activity closes.
        setResult(Activity.RESULT_OK, intent);
        super.handleBack();
        return true;
    }

}
