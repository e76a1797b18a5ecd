/*
 * Opens the video playback activity on a clip at a local address and drains the main looper so
 * work posted during setup runs before any check. One test checks that the video view has a
 * measured size and that the send button has a label and is shown; the other calls the activity's
 * onError directly, as the media player would on failure, then checks that the loading view is
 * hidden and that an alert dialog was recorded.
 */
package com.torletro.you.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renvivel.ycf.AppTestRunner;
import com.torletro.you.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The chat's video player screen, opened on a clip to send: its video area takes the room, its controls are named. */
@RunWith(AppTestRunner.class)
public class VideoPlaybackScreenTest {

    @Test
    public void playerShowsVideoAreaAndNamedControls() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoPlaybackActivity.class)
                .putExtra("video_playback_url", "http://127.0.0.1/clip.mp4");
        VideoPlaybackActivity player = Robolectric.buildActivity(VideoPlaybackActivity.class, open).setup().get();
        // Idling runs messages posted during setup, such as layout passes, so the views have
        // sizes.
        shadowOf(Looper.getMainLooper()).idle();

        View video = player.findViewById(R.id.videoView);
        // A zero width or height means the layout left the video no room.
        assertTrue("the video area is empty", video.getWidth() > 0 && video.getHeight() > 0);
        assertTrue(((TextView) player.findViewById(R.id.video_send_button)).getText().length() > 0);
        assertTrue(player.findViewById(R.id.video_send_button).isShown());
    }

    @Test
    public void videoThatFailsHidesLoadingAndTellsTheUser() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoPlaybackActivity.class)
                .putExtra("video_playback_url", "http://127.0.0.1/clip.mp4");
        VideoPlaybackActivity player = Robolectric.buildActivity(VideoPlaybackActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // onError is called with no player and the generic MEDIA_ERROR_UNKNOWN code; the idle that
        // follows runs any UI work it posts.
        player.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse("the loading spinner stays", player.findViewById(R.id.loading).isShown());
        assertNotNull("no message is shown", ShadowAlertDialog.getLatestAlertDialog());
    }
}
