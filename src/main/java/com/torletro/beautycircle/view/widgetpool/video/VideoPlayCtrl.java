/*
 * Drives an inline video player's on-screen controls around a PlayerFragment: container sizing
 * from the video's aspect ratio, a play/pause icon, a seek bar with elapsed and total time, a
 * buffering overlay and fading controls. Player state callbacks from the fragment feed a small
 * status machine that the icon, seek bar and scroll-visibility checks read. While playing, a
 * main-thread Handler polls the player position every 300 ms to advance the seek bar. Instances
 * come only from Builder; the constructor looks up every view by id in the root view and wires
 * listeners at once, so the root must already hold that layout.
 */
package com.torletro.beautycircle.view.widgetpool.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.fragment.PlayerFragment;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResUtils;
import com.google.android.exoplayer2.Player;
import com.pf.exoplayer2.ui.LivePlayer;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class VideoPlayCtrl {
    /**
     * Interval in milliseconds between position polls while playback runs.
     */
    private final static long UPDATE_FRAME_DELAY_MS = 300;
    /**
     * Last whole second written to the elapsed-time text; the initial -1 makes the first update
     * always write.
     */
    private long lastSeconds = -1;
    private final View videoContainer;
    private final View contentContainer;
    private final View playIcon;
    private final View controlView;
    private final View rootView;
    private final View bufferingView;
    private final ImageView networkUnstableIcon;
    private final ImageView coverImage;
    private final RelativeLayout seekBarContainer;
    private final TextView playTimeText;
    private final TextView totalTimeText;
    private final Activity activity;
    private final SeekBar seeker;
    private final PlaybackListener listener;
    private final ControlListener controlListener;
    private final PlayerFragment fragment;
    private final Uri coverUri;
    private final DisplayType displayType;
    private final Orientation orientation;
    /**
     * Runs progress polling on the main thread whichever thread schedules it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final boolean autoPlayOnScroll;
    /**
     * Default percentage of the content container that must be on screen for scroll-driven
     * autoplay.
     */
    private static final int VISIBILITY_THRESHOLD = 50;
    private final int visibilityThreshold;
    private final long videoWidth;
    private final long videoHeight;
    private final boolean startPlaying;
    /**
     * previousStatus holds the status from before the latest setStatus call; resumeIfPlaying reads
     * it to decide whether to restart.
     */
    private Status status = Status.BEGINNING;
    private Status previousStatus = Status.BEGINNING;
    /**
     * Playback position in milliseconds, saved on pause, user seek and load retry, and used by
     * beginSeek to reposition the player.
     */
    private int position;
    private boolean visibleToUser;
    /**
     * Reused buffer for getGlobalVisibleRect in checkVisibility.
     */
    private final Rect visibleRect = new Rect();
    /**
     * Set on the first READY state; it gates one-time duration setup, scroll autoplay and whether
     * the cover image reappears while buffering.
     */
    private boolean prepared;
    /**
     * Reads the position, updates text and seek bar, then reposts itself, so polling continues
     * until stopProgressUpdate removes it, the fragment has no controls, or the player throws
     * IllegalStateException.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            int position;
            try {
                MediaController.MediaPlayerControl control = getMediaControl();
                if (control == null) {
                    return;
                } else {
                    position = control.getCurrentPosition();
                }
            } catch (IllegalStateException ex) {
                return;
            }
            updateProgress(position);
            scheduleProgressUpdate();
        }
    };

    /**
     * Bound to the looper of the thread that constructs this object; it schedules the fade-out of
     * the controls.
     */
    private final Handler hideHandler = new Handler();
    private final Runnable fadeOutRunnable = new Runnable() {
        @Override
        public void run() {
            seekBarContainer.startAnimation(fadeOutAnimation);
        }
    };
    private final int hideDelay;
    private Animation fadeOutAnimation;

    /**
     * Acts only while the overlay is showing, so repeated READY callbacks do nothing extra.
     * Re-applying the current status refreshes the play icon's selected state and also makes
     * previousStatus equal to status.
     */
    private void hideBuffering() {
        if (bufferingView.getVisibility() != View.GONE) {
            bufferingView.setVisibility(View.GONE);
            if (playIcon != null) {
                playIcon.setEnabled(true);
            }
            setStatus(status);
            setLoadingAnimation(false);
            if (coverImage != null) {
                coverImage.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Hours appear only when non-zero; minutes and seconds are two digits. 65000 ms gives "01:05";
     * 3725000 ms is 3725 s, so 1 hour, 2 minutes, 5 seconds, giving "1:02:05". Locale.US keeps the
     * digits ASCII.
     */
    private static String formatTime(long millis) {
        final long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        long hours, minutes, ss;
        ss = seconds % 60L;
        minutes = seconds / 60L;
        hours = minutes / 60L;
        minutes %= 60;

        return (hours > 0 ? hours + ":" : "") + String.format(Locale.US, "%02d:%02d", minutes, ss);
    }

    /**
     * Adding 999 before truncating rounds up: 1001 ms gives 2 seconds, while exactly 1000 ms stays
     * 1.
     */
    private static long toCeilSeconds(long millis) {
        return TimeUnit.MILLISECONDS.toSeconds(millis + 999);
    }

    /**
     * Runs once from the constructor. The display and aspect layout read the final videoWidth and
     * videoHeight fields, so those must be assigned first.
     */
    private void setupViews() {
        setStatus(Status.BEGINNING);
        applyDisplayLayout(displayType);
        applyAspectLayout(videoWidth, videoHeight);
        setupListeners();
        createFadeOutAnimation();
    }

    /**
     * A 300 ms fade to transparent; when it ends the controls are set to GONE, so they no longer
     * take clicks.
     */
    private void createFadeOutAnimation() {
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(300);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideControls();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Null when no fragment was supplied; every caller in this class checks for null before use.
     */
    private MediaController.MediaPlayerControl getMediaControl() {
        return fragment != null ? fragment.getControls() : null;
    }

    /**
     * Width over height as a float, for example about 1.78 for 1920x1080; with the Builder
     * defaults of 1x1 it is 1.
     */
    private float getAspectRatio() {
        return (float) videoWidth / videoHeight;
    }

    private void setupListeners() {
        if (fragment != null) {
            fragment.setListener(new LivePlayer.PlayerListener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    // Only these three states are handled; any other state is ignored. On ready,
                    // onReady may call play() before hideBuffering re-applies the status.
                    switch (state) {
                        case Player.STATE_BUFFERING:
                            showBuffering();
                            break;
                        case Player.STATE_READY:
                            onReady();
                            hideBuffering();
                            break;
                        case Player.STATE_ENDED:
                            onPlaybackEnded();
                            break;
                    }
                }

                @Override
                public void onFirstFrameRendered() {

                }

                // onPrepared fires on every READY state, but the rest runs only once. The seek bar
                // stays disabled if the reported duration is not positive.
                private void onReady() {
                    listener.onPrepared();
                    if (prepared) {
                        return;
                    }
                    prepared = true;

                    MediaController.MediaPlayerControl control = getMediaControl();
                    if (control != null) {
                        long duration = control.getDuration();
                        if (duration > 0) {
                            setupDuration(duration);
                            seeker.setEnabled(true);
                        }
                    }

                    if (startPlaying) {
                        play();
                    }
                }

                private void setupDuration(long duration) {
                    showTotalTime(toCeilSeconds(duration));
                    resetSeekBar(duration);
                }

                // The seek bar max is the duration in milliseconds, so progress values are player
                // positions directly.
                private void resetSeekBar(long duration) {
                    seeker.setProgress(0);
                    seeker.setMax((int) duration);
                }

                // Writes elapsed time 0 unless the text already shows second 0, then the
                // rounded-up total.
                private void showTotalTime(long seconds) {
                    updateTimeText(0);
                    totalTimeText.setText(formatTime(TimeUnit.SECONDS.toMillis(seconds)));
                }

                // Rewinds to the start: beginSeek pauses the player, moves the seek bar and player
                // to 0, replaces ENDING with SEEKING and stops polling, then the listener is told.
                public void onPlaybackEnded() {
                    setStatus(Status.ENDING);
                    position = 0;
                    beginSeek();
                    listener.onComplete();
                }

                // times is the retry count from the player. Up to 20 retries resume from the last
                // known position; after that a dialog finishes the activity when OK is pressed.
                @Override
                public void onLoadError(IOException e, int times) {
                    Log.d("Retry : " + times);
                    if (times <= 20) {
                        final MediaController.MediaPlayerControl playerControl = getMediaControl();
                        if (playerControl != null) {
                            position = playerControl.getCurrentPosition();
                        }
                        play();
                    } else {
                        new AlertDialog.Builder(activity)
                                .setMessage(R.string.bc_error_dialog_video_cannot_play)
                                .setPositiveButton(R.string.bc_error_dialog_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.finish();
                                    }
                                })
                                .show();
                    }
                }

                @Override
                public void onBufferHigh() {

                }

                @Override
                public void onBufferLow() {

                }

                @Override
                public void onBufferReconnect() {

                }

                @Override
                public void onBufferNormal() {

                }
            });
        }

        // The identity check against DEFAULT means a custom ControlListener replaces the show/hide
        // toggle entirely.
        controlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlListener == ControlListener.DEFAULT) {
                    toggleControls();
                } else {
                    controlListener.onControlClick();
                }
            }
        });

        // Any status other than PLAYING, including SEEKING and ENDING, makes a tap start playback.
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status != Status.PLAYING) {
                    play();
                } else {
                    pausePlayback();
                }
            }
        });

        // Controls start hidden until the control view is tapped.
        hideControls();
        
        seeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls from polling also arrive here; only user drags
                // move the player and the saved position.
                if (!fromUser) {
                    return;
                }
                position = progress; // set progress position only when user seeking
                MediaController.MediaPlayerControl control = getMediaControl();
                if (control != null) {
                    control.seekTo(progress);
                }
                updateTimeText(progress);
                scheduleProgressUpdate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Shows the controls and restarts the hide timer, then pauses the player and stops
                // polling for the drag.
                showControlsTemporarily();
                beginSeek();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the thumb always resumes playback, even if the video was paused before
                // the drag.
                startPlayback();
            }
        });
        // Disabled with a zero range until onReady learns a positive duration.
        seeker.setMax(0);
        seeker.setEnabled(false);
    }

    /**
     * Saves the current position for later beginSeek or retry calls and clears the buffering
     * overlay before marking the status PAUSING.
     */
    private void pausePlayback() {
        MediaController.MediaPlayerControl control = getMediaControl();
        if (control != null) {
            control.pause();
            position = control.getCurrentPosition();
        }
        hideBuffering();

        setStatus(Status.PAUSING);
        stopProgressUpdate();
    }

    private void startPlayback() {
        // After ENDING the saved position goes back to 0; the player is started wherever it
        // currently stands.
        if (status == Status.ENDING) {
            position = 0;
        }
        MediaController.MediaPlayerControl control = getMediaControl();
        if (control != null) {
            control.start();
        }
        scheduleProgressUpdate();
        setStatus(Status.PLAYING);
    }

    private void scheduleProgressUpdate() {
        postProgressUpdate(UPDATE_FRAME_DELAY_MS);
    }

    /**
     * Removing first keeps at most one pending poll, so repeated scheduling never stacks
     * runnables.
     */
    private void postProgressUpdate(long delay) {
        stopProgressUpdate();
        handler.postDelayed(progressRunnable, delay);
    }

    private void stopProgressUpdate() {
        handler.removeCallbacks(progressRunnable);
    }


    private void setLoadingAnimation(boolean started) {
        if (networkUnstableIcon != null) {
            // The icon's drawable must be an AnimationDrawable, or this cast throws
            // ClassCastException.
            final AnimationDrawable animation = (AnimationDrawable) networkUnstableIcon.getDrawable();
            if (started) {
                animation.start();
            } else {
                animation.stop();
            }
        }
    }

    /**
     * Callers set position first; the bar and text are updated before the player seeks, and
     * polling stops until playback restarts.
     */
    private void beginSeek() {
        MediaController.MediaPlayerControl control = getMediaControl();
        if (control != null) {
            control.pause();
        }

        updateProgress(position);
        if (control != null) {
            control.seekTo(position);
        }

        setStatus(Status.SEEKING);
        stopProgressUpdate();
    }

    /**
     * Skips setText when the whole second is unchanged, since polling runs about three times per
     * second.
     */
    private void updateTimeText(long position) {
        final long seconds = TimeUnit.MILLISECONDS.toSeconds(position);
        if (lastSeconds == seconds) {
            return;
        }
        lastSeconds = seconds;
        final String formatTime = formatTime(position);
        playTimeText.setText(formatTime);
    }

    /**
     * Every status change passes through here, so the play icon's selected state always tracks
     * PLAYING.
     */
    private void setStatus(Status status) {
        previousStatus = this.status;
        this.status = status;
        playIcon.setSelected(status == Status.PLAYING);
    }

    /**
     * Skipped for square videos and for FULL_PAGE. Otherwise it waits for one layout pass and acts
     * only if the content container came out square and the orientation is PORTRAIT, setting width
     * to width over ratio: a 1000x1000 container with a 1080x1920 video (ratio 0.5625) becomes
     * about 1777 wide.
     */
    private void applyAspectLayout(long width, long height) {
        if (width == height || displayType == DisplayType.FULL_PAGE) {
            return;
        }
        contentContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = contentContainer.getWidth();
                int height = contentContainer.getHeight();
                if (width != height) {
                    return;
                }

                RelativeLayout.LayoutParams vcl = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();
                if (orientation == Orientation.PORTRAIT) {
                    vcl.width = (int) (width / getAspectRatio());
                    vcl.height = height;
                    contentContainer.setLayoutParams(vcl);
                }
            }
        });
    }

    /**
     * First sets a percent aspect ratio, inverted for PORTRAIT (1920x1080 gives 0.5625), so the
     * container has a shape on the first pass. After the root's next layout it switches to
     * explicit pixel sizes. POST fills the width and caps height at the f320dp dimension; in
     * landscape the height before the cap is root width over ratio, for example 1080 px at 1.78
     * gives 607. FULL_PAGE fills the root in portrait, or uses width over ratio in landscape.
     */
    private void applyDisplayLayout(final DisplayType type) {
        final PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        final PercentLayoutHelper.PercentLayoutInfo percentInfo = layoutParams.getPercentLayoutInfo();

        float aspectRatio = getAspectRatio();
        if (orientation == Orientation.PORTRAIT && aspectRatio > 0) {
            percentInfo.aspectRatio = 1 / aspectRatio;
        } else {
            percentInfo.aspectRatio = aspectRatio;
        }
         
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb) {
                rootView.removeOnLayoutChangeListener(this);
                int width = v.getWidth();
                int height = v.getHeight();
                // Clearing the percent values (-1 and 0) lets the explicit width and height set
                // below take effect.
                percentInfo.widthPercent = -1;
                percentInfo.heightPercent = -1;
                percentInfo.aspectRatio = 0;
                if (type == DisplayType.POST) {
                    int maxHeight = ResUtils.dimenPx(R.dimen.f320dp);
                    layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    if (orientation == Orientation.PORTRAIT) {
                        layoutParams.height = Math.min(maxHeight, height);
                    } else {
                        int h = (int) (width / getAspectRatio());
                        layoutParams.height = Math.min(maxHeight, h);
                    }
                } else {
                    if (orientation == Orientation.PORTRAIT) {
                        layoutParams.width = width;
                        layoutParams.height = height;
                    } else {
                        layoutParams.width = width;
                        layoutParams.height = (int) (width / getAspectRatio());
                    }
                }
                videoContainer.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * The cover URI is set on every buffering start, but the cover is shown only before the first
     * READY, so later stalls show just the overlay.
     */
    private void showBuffering() {
        if (coverUri != null && coverImage != null) {
            coverImage.setImageURI(coverUri);
        }
        if (bufferingView.getVisibility() != View.VISIBLE) {
            bufferingView.setVisibility(View.VISIBLE);
            if (playIcon != null) {
                playIcon.setEnabled(false);
            }
            setLoadingAnimation(true);
            if (coverImage != null && !prepared) {
                coverImage.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showControls() {
        seekBarContainer.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.VISIBLE);
    }

    /**
     * max actually holds the current progress, so the bar only moves forward; a progress of 0 is
     * always applied, which is how a rewind through beginSeek resets it.
     */
    private void updateProgress(long progress) {
        updateTimeText(progress);
        int max = seeker.getProgress();
        if (progress == 0 || progress > max) {
            seeker.setProgress((int) progress);
        }
    }

    public void setVisibleToUser(boolean visibleToUser) {
        this.visibleToUser = visibleToUser;
    }

    public int getPosition() {
        return position;
    }

    public void hideControls() {
        seekBarContainer.setVisibility(View.GONE);
        playIcon.setVisibility(View.GONE);
    }

    /**
     * On the next root layout, clears the percent sizing and sets pixel sizes. The branches come
     * down to the video orientation alone: LANDSCAPE keeps full width with height width over
     * ratio, PORTRAIT keeps full height with width height over ratio, for example 1080 high at
     * 0.5625 gives 1920 wide.
     */
    public void onConfigurationChanged(final Configuration config) {
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb) {
                rootView.removeOnLayoutChangeListener(this);
                int width = v.getWidth();
                int height = v.getHeight();
                final int orientation = config.orientation;
                PercentRelativeLayout.LayoutParams vParams = (PercentRelativeLayout.LayoutParams) videoContainer.getLayoutParams();
                final PercentLayoutHelper.PercentLayoutInfo info = vParams.getPercentLayoutInfo();
                info.widthPercent = -1;
                info.heightPercent = -1;
                info.aspectRatio = 0;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (VideoPlayCtrl.this.orientation == Orientation.LANDSCAPE) {
                        vParams.width = width;
                        vParams.height = (int) (width / getAspectRatio());
                    } else {
                        vParams.width = (int) (height / getAspectRatio());
                        vParams.height = height;
                    }
                } else {
                    if (VideoPlayCtrl.this.orientation == Orientation.PORTRAIT) {
                        vParams.width = (int) (height / getAspectRatio());
                        vParams.height = height;
                    } else {
                        vParams.width = width;
                        vParams.height = (int) (width / getAspectRatio());
                    }
                }
                videoContainer.setLayoutParams(vParams);
            }
        });
    }

    public void onPause() {
        pausePlayback();
    }

    /**
     * After onPause from PLAYING, previousStatus is PLAYING, so this restarts playback.
     */
    public void resumeIfPlaying() {
        if (previousStatus == Status.PLAYING) {
            play();
        }
    }

    /**
     * Needs a prepared player, the autoplay option, the host's visible flag, and a visible rect
     * whose top is not 0. For example, 300 of 500 px visible is 60%, above 50, and plays from
     * PAUSING or BEGINNING; 200 of 500 is 40% and pauses if playing. A zero height is treated as 1
     * so the division cannot fail.
     */
    public void checkVisibility() {
        if (prepared && autoPlayOnScroll && visibleToUser && contentContainer != null && contentContainer.getGlobalVisibleRect(visibleRect) && visibleRect.top != 0) {
            int percentage = visibleRect.height() * 100 / (contentContainer.getHeight() != 0 ? contentContainer.getHeight() : 1);
            if (percentage > visibilityThreshold) {
                if (status == Status.PAUSING || status == Status.BEGINNING) {
                    play();
                }
            } else if (status == Status.PLAYING) {
                pausePlayback();
            }
        }
    }

    public void onStop() {
        pausePlayback();
    }

    public void play() {
        startPlayback();
    }

    public void toggleControls() {
        // The seek bar container's visibility stands for both controls.
        if (seekBarContainer.getVisibility() == View.VISIBLE) {
            hideControls();
        } else {
            showControlsTemporarily();
            showControls();
        }
    }

    /**
     * Shows the controls and restarts the hide timer: after hideDelay milliseconds (3000 by
     * default) they fade out over 300 ms, then become GONE.
     */
    public void showControlsTemporarily() {
        cancelDelayedHide();
        hideHandler.postDelayed(fadeOutRunnable, hideDelay);
    }

    private void cancelDelayedHide() {
        showControls();
        hideHandler.removeCallbacks(fadeOutRunnable);
    }

    public enum ViewType {
        FULLSCREEN, SQUARE
    }

    public interface PlaybackListener {
        /**
         * A no-op default, so the controller can call the listener without a null check when none
         * was set.
         */
        PlaybackListener DEFAULT = new PlaybackListener() {
            @Override
            public void onPrepared() {
            }

            @Override
            public void onComplete() {
            }
        };

        void onPrepared();

        void onComplete();
    }

    public interface ControlListener {
        ControlListener DEFAULT = new ControlListener() {
            @Override
            public void onControlClick() {
            }
        };

        void onControlClick();
    }


    public enum DisplayType {
        POST, FULL_PAGE
    }

    public enum Orientation {
        PORTRAIT, 
        LANDSCAPE
    }

    /**
     * SEEKING is also the resting state after playback ends, since onPlaybackEnded rewinds through
     * beginSeek.
     */
    private enum Status {
        BEGINNING, PLAYING, PAUSING, ENDING, SEEKING
    }

    /**
     * Copies the Builder's settings, looks up the views by id in the root, then calls setupViews,
     * so listeners are live as soon as build returns.
     */
    private VideoPlayCtrl(Builder builder) {
        this.activity = builder.activity;
        this.rootView = builder.rootView;
        this.coverUri = builder.coverUri;
        this.videoWidth = builder.videoWidth;
        this.videoHeight = builder.videoHeight;
        this.displayType = builder.displayType;
        this.orientation = builder.orientation;
        this.position = builder.position;
        this.hideDelay = builder.hideDelay;
        this.autoPlayOnScroll = builder.autoPlayOnScroll;
        this.startPlaying = builder.startPlaying;
        this.listener = builder.listener;
        this.controlListener = builder.controlListener;
        this.fragment = builder.fragment;
        videoContainer = rootView.findViewById(R.id.videoPlayContainer);
        contentContainer = rootView.findViewById(R.id.videoContentContainer);
        playIcon = rootView.findViewById(R.id.post_play_icon);
        controlView = rootView.findViewById(R.id.videoControlView);
        bufferingView = rootView.findViewById(R.id.bufferingView);
        networkUnstableIcon = (ImageView) rootView.findViewById(R.id.livecore_network_unstable);
        coverImage = (ImageView) rootView.findViewById(R.id.coverImage);
        seekBarContainer = (RelativeLayout) rootView.findViewById(R.id.seekBarContainer);
        playTimeText = (TextView) rootView.findViewById(R.id.playTimeText);
        totalTimeText = (TextView) rootView.findViewById(R.id.totalTimeText);
        seeker = (SeekBar) rootView.findViewById(R.id.videoSeeker);
        visibilityThreshold = builder.visibilityThreshold;
        setupViews();
    }

    /**
     * Defaults are FULL_PAGE, PORTRAIT, a 3000 ms hide delay, a 50% visibility threshold, a 1x1
     * video size and no-op listeners.
     */
    public static class Builder {

        private final Activity activity;
        private final View rootView;
        private final Uri videoUri;
        private boolean autoPlayOnScroll;
        private DisplayType displayType = DisplayType.FULL_PAGE;
        private Orientation orientation = Orientation.PORTRAIT;
        private int hideDelay = 3000;
        private int visibilityThreshold = VISIBILITY_THRESHOLD;
        private Uri coverUri;
        private boolean startPlaying;
        private PlayerFragment fragment;
        private long videoWidth = 1;
        private long videoHeight = 1;

        private PlaybackListener listener = PlaybackListener.DEFAULT;
        private ControlListener controlListener = ControlListener.DEFAULT;

        public Builder(Activity activity, View linearLayout, Uri coverUri) {
            this.activity = activity;
            this.rootView = linearLayout;
            this.videoUri = coverUri;
        }

        /**
         * Starting value of the controller's saved position, in milliseconds.
         */
        private int position = 0;

        public Builder setVideoHeight(long videoHeight) {
            this.videoHeight = videoHeight;
            return this;
        }

        public Builder setVideoWidth(long videoWidth) {
            this.videoWidth = videoWidth;
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public VideoPlayCtrl build() {
            return new VideoPlayCtrl(this);
        }

        public Builder setDisplayType(DisplayType displayType) {
            this.displayType = displayType;
            return this;
        }

        public Builder setAutoPlayOnScroll(boolean autoPlayOnScroll) {
            this.autoPlayOnScroll = autoPlayOnScroll;
            return this;
        }

        public Builder setOrientation(Orientation orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setViewType(ViewType viewType) {
            return this;
        }

        public Builder setStartPlaying(boolean startPlaying) {
            this.startPlaying = startPlaying;
            return this;
        }

        public Builder setCoverUri(Uri coverUri) {
            this.coverUri = coverUri;
            return this;
        }

        public Builder setFragment(PlayerFragment fragment) {
            this.fragment = fragment;
            return this;
        }

        public Builder setListener(PlaybackListener listener) {
            this.listener = listener;
            return this;
        }
    }

}
