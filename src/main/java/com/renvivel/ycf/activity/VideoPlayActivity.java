/*
 * Plays a saved video from StatusManager's save info in a VideoView, with a tap-to-toggle control,
 * a seek bar and a volume switch, and loads an ad through AdHelper. Playback moves through the
 * Status values. Taps on the control area go to dispatchStatus, which starts or pauses, and
 * completion, lifecycle pauses and seek-bar drags also change the state. While playing, a runnable
 * on the main-thread handler polls the position every 300 ms and updates the seek bar and time
 * text. It is removed on pause, on completion and during drags. Leaving the screen through finish
 * deletes the file at the video path.
 */
package com.renvivel.ycf.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.torletro.beautycircle.Globals;
import com.renvivel.ycf.BaseActivity;
import com.renvivel.ycf.R;
import com.renvivel.ycf.camera.CameraUtil;
import com.renvivel.ycf.flurry.SourceName;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.masteraccess.Exporter;
import com.renvivel.ycf.utility.FileUtils2;
import com.renvivel.ycf.utility.ViewName;
import com.renvivel.ycf.utility.ad.AdHelper;
import com.renvivel.ycf.widgetpool.dialogs.ResultPageDialog;
import com.pf.common.utility.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class VideoPlayActivity extends BaseActivity {
    /**
     * dispatchStatus pauses only from PLAYING and starts playback from every other state, and
     * startPlayback rewinds only from ENDING.
     */
    enum Status {
        BEGINNING,
        PLAYING,
        PAUSING,
        ENDING
    }

    VideoView videoView;

    View saveButton;
    private View autoBeautifierBackButton;
    private TextView playTimeText;
    TextView totalTimeText;
    SeekBar seekBar;
    private View volumeSwitcher;
    View playButton;
    /**
     * Set only once the VideoView reports it is prepared, so until then updateVolume cannot apply
     * a volume.
     */
    MediaPlayer mediaPlayer;

    private final Handler handler = new Handler(Looper.getMainLooper());

    String videoPath;

    boolean volumeOn = true;

    ResultPageDialog afterSaveDialog;

    /**
     * Last whole second shown in playTimeText; -1 makes sure the first update always writes the
     * text.
     */
    private long lastSecond = -1;

    private AdHelper adHelper;

    /**
     * Reposts itself after each run, so it keeps polling every 300 ms until cancelProgress removes
     * it from the handler.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress(videoView.getCurrentPosition());
            scheduleProgress();
        }
    };

    Status status = Status.BEGINNING;

    private void updateProgress(long millisecond) {
        updateTimeText(millisecond);

        // Round down to 100 ms steps
        long rounded = millisecond / 100 * 100;
        // For example, a position of 1234 ms sets the progress to 1200; units are milliseconds
        // because onPrepared sets the max to the duration in milliseconds.
        seekBar.setProgress((int) rounded);
    }

    /**
     * Rewrites the label only when the whole-second value changes: 1200 ms and 1900 ms both give
     * second 1, so the second call returns early, while 2000 ms gives 2 and reformats.
     */
    final void updateTimeText(long millisecond) {
        long second = TimeUnit.MILLISECONDS.toSeconds(millisecond);

        if (lastSecond == second) {
            return;
        }

        lastSecond = second;

        String displayTime = CameraUtil.formatTime(millisecond);
        playTimeText.setText(displayTime);
    }

    /**
     * Rounds up to whole seconds by adding 999 before truncating: 1000 ms gives 1, 1001 ms gives
     * 2, and 0 gives 0.
     */
    static long toSecondsRounded(long milliseconds) {
        return TimeUnit.MILLISECONDS.toSeconds(milliseconds + 999);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_video_play);
        StatusManager.getInstance().setTag(ViewName.videoPlayView);
        Globals.initialize();
        playButton = findViewById(R.id.videoPlayButton);
        setStatus(Status.BEGINNING);
        initViews();
        setupAdHelper();
    }

    /**
     * Loads an ad right away, and the ActivityHandler given to AdHelper loads another whenever a
     * message reaches it.
     */
    public void setupAdHelper() {
        adHelper = new AdHelper(this, AdHelper.defaultAdConfig());
        adHelper.setHandler(new ActivityHandler(this));
        adHelper.loadAd(this);
    }

    public void refreshAd() {
        // The null check covers messages that arrive after onDestroy has released and cleared
        // adHelper.
        if(adHelper != null) {
            adHelper.loadAd(this);
        }
    }

    public AdHelper getAdHelper() {
        return adHelper;
    }

    /**
     * Holds the activity only weakly, so a queued message does not keep a finished activity in
     * memory. Any message, whatever its contents, triggers refreshAd; it is created in onCreate,
     * so it uses that thread's looper.
     */
    private static class ActivityHandler extends android.os.Handler {
        private WeakReference<VideoPlayActivity> activityRef;
        ActivityHandler(VideoPlayActivity activity) {
            this.activityRef = new WeakReference<VideoPlayActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoPlayActivity activity = activityRef.get();
            if (activity != null) {
                activity.refreshAd();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("BC_LOG", "Resume");
        // The view name is cleared while this screen is in front and is set to this view again in
        // onPause.
        com.renvivel.ycf.Globals.getInstance().setCurrentViewName((ViewName) null);
        StatusManager.getInstance().setTag(ViewName.videoPlayView);
    }

    @Override
    protected void onPause() {
        Log.e("BC_LOG", "Pause");

        com.renvivel.ycf.Globals.getInstance().setCurrentViewName(ViewName.videoPlayView);
        // Pausing sets PAUSING and shows the play button, so a tap after returning resumes from
        // the same spot.
        pausePlayback();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if(adHelper != null) {
            adHelper.release();
            adHelper = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e("BC_LOG", "RestoreInstanceState");
        // Starts VideoActivity instead of restoring playback state; this activity itself is not
        // finished here.
        Intent intent = new Intent(getApplicationContext(), VideoActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen through finish, which also deletes the video file.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void initViews() {
        // Missing save info leaves videoPath null, so loadVideo loads nothing and finish deletes
        // nothing.
        final Exporter.VideoSaveInfo rv = StatusManager.getInstance().getVideoSaveInfo();
        videoPath = rv != null ? rv.path : null;
        findViewById(R.id.videoPlayBackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        autoBeautifierBackButton = findViewById(R.id.autoBeautifierBackBtn);
        autoBeautifierBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        saveButton = findViewById(R.id.videoPlaySaveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save and back buttons are made unclickable while the save dialog is shown.
                setButtonsClickable(false);
                SaveDialog saveDialog = new SaveDialog();
                saveDialog.popup(VideoPlayActivity.this);
            }
        });

        videoView = (VideoView) findViewById(R.id.videoPlayView);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // mediaPlayer is kept here so later volume changes can reach it, and the current
                // volumeOn choice is applied at once.
                mp.setLooping(false);
                mediaPlayer = mp;
                updateVolume();
                int duration = videoView.getDuration();
                // The max equals the duration in milliseconds, so the progress value and seekTo
                // use the same units.
                seekBar.setMax(duration);
                seekBar.setEnabled(true);
                totalTimeText.setText(CameraUtil.formatTime(duration));
                updateProgress(videoView.getCurrentPosition());
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end the state becomes ENDING, so the next start rewinds to 0, and polling
                // stops.
                setStatus(Status.ENDING);
                playButton.setVisibility(View.VISIBLE);
                cancelProgress();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false leaves the error unhandled here, so VideoView's own error
                // handling applies.
                return false;
            }
        });
        findViewById(R.id.videoControlView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchStatus(status);
            }
        });

        playTimeText = (TextView) findViewById(R.id.playTimeText);
        totalTimeText = (TextView) findViewById(R.id.totalTimeText);
        seekBar = (SeekBar) findViewById(R.id.videoSeeker);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. Progress set by updateProgress arrives with fromUser false
                // and must not seek the video.
                if (fromUser) {
                    videoView.seekTo(progress);
                    updateTimeText(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Polling stops during a drag so that updateProgress does not move the thumb under
                // the finger.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    cancelProgress();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Playback starts on release whether or not the video was playing before the drag.
                startPlayback();
            }
        });
        // Seeking stays off until onPrepared knows the duration.
        seekBar.setMax(0);
        seekBar.setEnabled(false);
        volumeSwitcher = findViewById(R.id.volumeSwitcher);
        volumeSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips even before preparation, and updateVolume applies it once the
                // player exists.
                volumeOn = !volumeOn;
                updateVolume();
            }
        });
        afterSaveDialog = new ResultPageDialog();
        afterSaveDialog.setSourceName(SourceName.Video);
        loadVideo(videoPath);
    }

    void setButtonsClickable(boolean clickable) {
        saveButton.setClickable(clickable);
        autoBeautifierBackButton.setClickable(clickable);
    }

    final void scheduleProgress() {
        // At 300 ms per poll, the label and the bar refresh about three times a second.
        handler.postDelayed(progressUpdater, 300);
    }

    final void cancelProgress() {
        handler.removeCallbacks(progressUpdater);
    }

    private void loadVideo(String videoPath) {
        if (videoPath != null && !videoPath.isEmpty()) {
            videoView.setVideoURI(Uri.parse(videoPath));
        }
    }

    final void startPlayback() {
        // Only a finished video is rewound; a paused one resumes where it stopped.
        if (status == Status.ENDING) {
            videoView.seekTo(0);
        }
        playButton.setVisibility(View.INVISIBLE);
        videoView.start();
        scheduleProgress();
        // isPlaying is checked right after start. If it is still false, status keeps its old value
        // while the polling runnable is already posted.
        if (videoView.isPlaying()) {
            setStatus(Status.PLAYING);
        }
    }

    final void pausePlayback() {
        videoView.pause();
        setStatus(Status.PAUSING);
        playButton.setVisibility(View.VISIBLE);
        cancelProgress();
    }

    private void dispatchStatus(Status status) {
        switch (status) {
        case BEGINNING:
        	startPlayback();
            break;
        case PLAYING:
            pausePlayback();
            break;
        case PAUSING:
        	startPlayback();
            break;
        case ENDING:
            startPlayback();
            break;
        }
    }

    final void updateVolume() {
        if (mediaPlayer != null) {
            // Mutes by setting volume 0 on both channels rather than stopping the audio. The
            // switcher is activated only when sound is on and a player exists.
            float volume = volumeOn ? 1.0F : 0.0F;
            mediaPlayer.setVolume(volume, volume);
            volumeSwitcher.setActivated(volumeOn);
        } else {
            // Without a prepared player, the switcher shows off even if volumeOn is true.
            volumeSwitcher.setActivated(false);
        }
    }

    private void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public void finish() {
        super.finish();

        // Deletes the played file or directory on every finish, including the Back key and both
        // back buttons, then suspends the VideoView.
        if (videoPath != null && !videoPath.isEmpty()) {
            FileUtils2.deleteRecursively(new File(videoPath));
        }
        videoView.suspend();
    }
}
