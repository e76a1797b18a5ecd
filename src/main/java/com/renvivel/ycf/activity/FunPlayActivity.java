/*
 * Plays a just-recorded temporary video in a loop on a VideoView and lets the user save it to the
 * media store or share it. setupViews wires the controls. Each save or share click calls
 * VideoSaver.getFuture, which starts the save on the first call and caches one future, then
 * attaches a VideoSaveCallback subclass whose onSuccess forwards the resulting ShareData to
 * sharePanel. A small Status field pair records the playback state and the one before it, so
 * onResume restarts playback only if it was running before the pause. The shared flag makes
 * onResume and onStop finish the activity, and finish deletes the temporary file.
 */
package com.renvivel.ycf.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.NewBaseActivity;
import com.renvivel.ycf.R;
import com.renvivel.ycf.clflurry.CrossType;
import com.renvivel.ycf.clflurry.YCF_LiveCamEvent;
import com.renvivel.ycf.clflurry.YCF_SavingpageEvent;
import com.renvivel.ycf.funcam.CameraUtils;
import com.renvivel.ycf.funcam.SharePanel;
import com.renvivel.ycf.kernelctrl.ShareActionProvider;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.indicator.LoadingIndicator;
import com.renvivel.ycf.masteraccess.Exporter;
import com.renvivel.ycf.utility.ViewName;
import com.renvivel.ycf.widgetpool.dialogs.RateUsDialog;
import com.pf.common.guava.AbstractFutureCallback;
import com.pf.common.guava.FutureUtils;
import com.pf.common.io.IO;
import com.pf.common.utility.FileUtils2;
import com.pf.common.utility.LifecycleGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.StringUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import app.dialogs.AlertDialog;

/**
 * A full screen video player
 */
public final class FunPlayActivity extends NewBaseActivity {

    private static final String TAG = "FunPlayActivity";

    // view
    private VideoView videoView;
    private View saveButton;
    private View savedHintView;
    /**
     * The saving and share bottom panels are shown alternately, and their visibility decides what
     * a tap on the video and the back key do.
     */
    private View savingBottomPanel;
    private View shareBottomPanel;
    /**
     * Its activated state mirrors volumeOn only once a MediaPlayer exists; before that,
     * applyVolume keeps it off.
     */
    private View volumeSwitcher;

    // fields
    private final ShareActionProvider shareActionProvider = new ShareActionProvider(this, ShareActionProvider.ShareFilterType.single, "video/mp4");
    /**
     * Path of the temporary video taken from the intent, or empty when no save info was passed;
     * empty turns the save button into a no-op, skips loading the video and skips deletion in
     * finish.
     */
    private String videoPath;
    /**
     * Created once in setupViews; its cached future is shared by the save button and every share
     * target, so the temporary video is saved at most once per activity.
     */
    private VideoSaver saver;
    /**
     * Set in onPrepared; while it is null, applyVolume cannot change the volume and only turns the
     * switcher off.
     */
    private MediaPlayer mediaPlayer;

    // variables, primitive
    private boolean volumeOn = true;
    /**
     * Last whole second recorded by updatePosition; starting at -1 means the first call, with
     * position 0, always stores a new value.
     */
    private long lastSecond = -1;

    /**
     * setStatus shifts the current value into previousStatus before replacing it; both start at
     * BEGINNING.
     */
    private Status status;
    /**
     * Read by onResume: onPause always records PAUSING, so this then holds the state that was
     * active just before the pause.
     */
    private Status previousStatus = status = Status.BEGINNING;

    /**
     * ENDING makes playVideo rewind to the start before starting again.
     */
    private enum Status {
        BEGINNING, PLAYING, PAUSING, ENDING, SEEKING,
    }

    // flag for callback
    boolean shared;

    /**
     * Package-visible so the share callback classes can reach it through their activity field;
     * built in onCreate after setupViews.
     */
    SharePanel sharePanel;

    /**
     * Each factory below returns a VideoSaveCallback subclass whose onSuccess hands the saved
     * ShareData to one sharePanel method, while failures use the error dialog in
     * VideoSaveCallback.
     */
    private AbstractFutureCallback<SharePanel.ShareData> createCustomShareCallback(final String chosenPackageName) {
        return new CustomShareCallback(this, chosenPackageName);
    }

    private AbstractFutureCallback<SharePanel.ShareData> createFacebookCallback() {
        return new FacebookCallback2(this);
    }

    private AbstractFutureCallback<SharePanel.ShareData> createInstagramCallback() {
        return new InstagramCallback(this);
    }

    private AbstractFutureCallback<SharePanel.ShareData> createShareMoreCallback() {
        return new ShareMoreCallback(this);
    }

    private AbstractFutureCallback<SharePanel.ShareData> createWeChatCallback() {
        return new WeChatCallback(this);
    }

    private AbstractFutureCallback<SharePanel.ShareData> createWeChatMomentCallback() {
        return new WeChatMomentCallback(this);
    }

    private AbstractFutureCallback<SharePanel.ShareData> createCrossShareCallback(final String trackPhotoSource, final CrossType crossType) {
        return new CrossShareCallback(this, trackPhotoSource, crossType);
    }

    /**
     * Starts playback from BEGINNING, PAUSING or ENDING; in PLAYING or SEEKING the tap does
     * nothing. playVideo itself rewinds when the state is ENDING.
     */
    private void resumeForStatus(Status status) {
        switch (status) {
            case BEGINNING:
                playVideo();
                break;
            case PAUSING:
                playVideo();
                break;
            case ENDING:
                playVideo();
                break;
        }
    }

    /**
     * Returns null when the caller sent no save info extra, which onCreate answers by finishing.
     */
    private Exporter.VideoSaveInfo getVideoSaveInfo() {
        return getIntent().getParcelableExtra("INTENT_VIDEO_SAVE_INFO");
    }

    /**
     * Must run after setContentView because it looks views up. It counts this visit toward the
     * rate prompt, wraps each listener with the activity lifecycle condition, loads the video when
     * a path exists and sizes the preview.
     */
    private void setupViews() {
        // Incremented before shouldPrompt is checked, so this visit is included in the decision.
        RateUsDialog.Mode.FUN_CAM_PREVIEW.incrementCount();
        if (RateUsDialog.Mode.FUN_CAM_PREVIEW.shouldPrompt()) {
            RateUsDialog.Mode.FUN_CAM_PREVIEW.showIfEligible(this);
        }

        LifecycleGuards.LifecycleCondition condition = LifecycleGuards.activityCondition(this);
        // Retake behaves exactly like pressing back.
        findViewById(R.id.retakeButton).setOnClickListener(LifecycleGuards.guardOnClickListener(condition, new BackClickListener(this)));
        final Exporter.VideoSaveInfo saveInfo = this.getVideoSaveInfo();
        // An empty string rather than null lets the same TextUtils.isEmpty checks guard the save
        // button, playback setup and file deletion.
        this.videoPath = ((saveInfo) != null ? (saveInfo.path) : (""));
        // Built even when the info is null; VideoSaver then uses an empty path, so getFuture fails
        // at once and the callbacks show the error dialog.
        this.saver = new VideoSaver(saveInfo);
        // Inflated once and reused as the custom view of the saved-hint indicator; while it is
        // shown, onPrepared does not autoplay.
        this.savedHintView = View.inflate(this, R.layout.image_saved_dialog, null);
        ((TextView) (this.savedHintView.findViewById(R.id.savedHintTextView))).setText(R.string.common_Saved);
        this.saveButton = this.findViewById(R.id.saveButton);
        this.saveButton.setOnClickListener(LifecycleGuards.guardOnClickListener(condition, new View.OnClickListener() {
            public void onClick(View v) {
                new YCF_SavingpageEvent(YCF_SavingpageEvent.Operation.SAVE, YCF_SavingpageEvent.Mode.VIDEO).send();
                // Without a temporary video, the click is still recorded but nothing is saved.
                if (TextUtils.isEmpty(FunPlayActivity.this.videoPath)) {
                    return;
                }
                // Pausing records PAUSING, so a later tap on the video resumes playback.
                FunPlayActivity.this.pauseVideo();
                // Uses the same future as the share buttons: if a share already saved the video,
                // this completes with the cached result. On success the activity finishes, which
                // also deletes the temporary file.
                FutureUtils.addCallback(FunPlayActivity.this.saver.getFuture(), LifecycleGuards.guardCompletionCallback(LifecycleGuards.activityCondition(FunPlayActivity.this),
                        new VideoSaveCallback() {
                            @Override
                            public void onSuccess(SharePanel.ShareData result) {
                                YCF_LiveCamEvent.setSource(YCF_LiveCamEvent.Source.SAVING_PAGE_SAVE);
                                FunPlayActivity.this.finish();
                            }
                        }));
            }
        }));
        this.videoView = (VideoView) this.findViewById(R.id.videoPlayView);
        // The MediaPlayer is only available here, so the chosen volume is applied now; autoplay is
        // skipped while the saved hint is on screen.
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer player) {
                Log.d("FunPlayActivity", "onPrepared");
                FunPlayActivity.this.mediaPlayer = player;
                FunPlayActivity.this.applyVolume();
                FunPlayActivity.this.updatePosition(0);
                if (!FunPlayActivity.this.savedHintView.isShown()) {
                    FunPlayActivity.this.playVideo();
                }
            }
        });
        // Loops the video: marking ENDING and seeking to 0 restart it from the start, and
        // playVideo sets PLAYING again if playback actually begins.
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer player) {
                Log.d("FunPlayActivity", "OnCompletionListener");
                FunPlayActivity.this.setStatus(Status.ENDING);
                FunPlayActivity.this.resetPosition(0);
                FunPlayActivity.this.videoView.seekTo(0);
                FunPlayActivity.this.playVideo();
            }
        });
        this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            private void showErrorDialog() {
                AlertDialog.Builder builder = new AlertDialog.Builder(FunPlayActivity.this);
                builder.setMessage(R.string.video_cannot_play_error);
                builder.setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int which) {
                        FunPlayActivity.this.finish();
                    }
                });
                builder.show();
            }

            // Returning true marks the error as handled, so VideoView shows no dialog of its own
            // and does not call the completion listener. Saving is disabled, and OK in the dialog
            // closes the activity.
            public boolean onError(MediaPlayer player, int what, int extra) {
                Log.i("FunPlayActivity", "onError what=" + what + ", extra=" + extra);
                FunPlayActivity.this.saveButton.setEnabled(false);
                this.showErrorDialog();
                return true;
            }
        });
        this.savingBottomPanel = this.findViewById(R.id.funCamSavingBottomPanel);
        this.shareBottomPanel = this.findViewById(R.id.funCamShareBottomPanel);
        this.findViewById(R.id.videoControlView).setOnClickListener(LifecycleGuards.guardOnClickListener(condition,
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // A tap on the saving panel resumes; a tap
                        // on the share panel plays and goes back to the saving panel.
                        if (FunPlayActivity.this.savingBottomPanel.getVisibility() == View.VISIBLE) {
                            FunPlayActivity.this.resumeForStatus(FunPlayActivity.this.status);
                        } else if (FunPlayActivity.this.shareBottomPanel.getVisibility() == View.VISIBLE) {
                            FunPlayActivity.this.playVideo();
                            FunPlayActivity.this.showSavingPanel();
                        }

                    }
                }));
        this.volumeSwitcher = this.findViewById(R.id.volumeSwitcher);
        this.volumeSwitcher.setOnClickListener(LifecycleGuards.guardOnClickListener(condition, new View.OnClickListener() {
            public void onClick(View v) {
                // Takes effect immediately once the player exists; before that, the switcher stays
                // off and onPrepared applies the chosen value.
                FunPlayActivity.this.volumeOn = !FunPlayActivity.this.volumeOn;
                FunPlayActivity.this.applyVolume();
            }
        }));
        // With an empty path no video is loaded, so onPrepared never runs and the player stays
        // null.
        if (!TextUtils.isEmpty(this.videoPath)) {
            this.setVideoPath(this.videoPath);
        }
        // These fixed buttons pass an empty package name, which only the default branch of shareTo
        // would use; the throttler limits rapid repeated taps.
        int[] buttonIds = {R.id.facebookButton, R.id.moreButton, R.id.makeupButton, R.id.makeupBcMessageButton};
        int length = buttonIds.length;
        for (int i = 0; i < length; ++i) {
            final int buttonId = buttonIds[i];
            this.findViewById(buttonId).setOnClickListener(LifecycleGuards.guardOnClickListener(condition, this.getThrottler().throttleClickDefault(new View.OnClickListener() {
                public void onClick(View v) {
                    FunPlayActivity.this.shareTo(buttonId, "");
                }
            })));
        }
        // Sharing pauses playback and swaps the saving panel for the share panel; back or a tap on
        // the video swaps them again.
        this.findViewById(R.id.shareButton).setOnClickListener(LifecycleGuards.guardOnClickListener(condition, this.getThrottler().throttleClickDefault(new View.OnClickListener() {
            public void onClick(View v) {
                new YCF_SavingpageEvent(YCF_SavingpageEvent.Operation.SHARE_BTN, YCF_SavingpageEvent.Mode.VIDEO).send();
                FunPlayActivity.this.pauseVideo();
                FunPlayActivity.this.showSharePanel();
            }
        })));
        this.adjustPreviewHeight(saveInfo);
    }

    /**
     * Starts muted when the music stream volume is 0. If the player is not prepared yet,
     * applyVolume only turns the switcher off, and onPrepared applies volumeOn later.
     */
    private void initVolume() {
        this.volumeOn = !this.isVolumeMuted();
        this.applyVolume();
    }

    private boolean isVolumeMuted() {
        return ((AudioManager) this.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    /**
     * Builds the panel over the share bottom panel with at most two targets and the mp4 MIME type.
     * A chosen target goes through shareTo with its own button id and package name, so ids that
     * match no fixed case use the custom-intent branch.
     */
    private SharePanel createSharePanel() {
        SharePanel.Builder builder = SharePanel.builder(this, this.findViewById(R.id.funCamShareBottomPanel), this.shareActionProvider);
        builder.setMaxTargets(2);
        builder.setListener(new SharePanel.ShareTargetListener() {
            public void onTargetSelected(SharePanel.ShareTarget target) {
                FunPlayActivity.this.shareTo(target.buttonId, target.packageName);
            }
        });
        builder.setMimeType("video/mp4");

        // The region decides which target list is offered.
        builder.setTargets(SharePanel.isChinaRegion() ?
                SharePanel.getDefaultTargets() :
                SharePanel.SHARE_TARGETS_FULL_ALT);
        return builder.build();
    }

    /**
     * Maps a button id to a callback and attaches it to the shared save future, so each share
     * first saves the video, at most once, and then shares the saved copy. Setting shared makes
     * onResume or onStop finish the activity afterwards. moreButton clears it because its dialog's
     * dismiss listener sets it later.
     */
    private void shareTo(int buttonId, String pkg) {
        AbstractFutureCallback<SharePanel.ShareData> callback;
        this.shared = true;
        switch (buttonId) {
            case R.id.weChatMomentButton:
                callback = this.createWeChatMomentCallback();
                break;
            case R.id.weChatButton:
                new YCF_SavingpageEvent(YCF_SavingpageEvent.Operation.WECHAT, YCF_SavingpageEvent.Mode.VIDEO).send();
                callback = this.createWeChatCallback();
                break;
            case R.id.instagramButton:
                new YCF_SavingpageEvent(YCF_SavingpageEvent.Operation.INSTAGRAM, YCF_SavingpageEvent.Mode.VIDEO).send();
                callback = this.createInstagramCallback();
                break;
            case R.id.facebookButton:
                new YCF_SavingpageEvent(YCF_SavingpageEvent.Operation.FACEBOOK, YCF_SavingpageEvent.Mode.VIDEO).send();
                callback = this.createFacebookCallback();
                break;
            case R.id.moreButton:
                new YCF_SavingpageEvent(YCF_SavingpageEvent.Operation.SHARE_MORE, YCF_SavingpageEvent.Mode.VIDEO).send();
                callback = this.createShareMoreCallback();
                this.shared = false;
                break;
            case R.id.makeupBcMessageButton:
                new YCF_SavingpageEvent(YCF_SavingpageEvent.Operation.BC_MESSAGE, YCF_SavingpageEvent.Mode.VIDEO).send();
                // Both cross-share buttons use the same callback type and differ only in the
                // source string and CrossType passed to shareToBeautyCircle.
                callback = this.createCrossShareCallback("U_MESSAGE", CrossType.YCF_SHARE_FUNCAM_BCM);
                break;
            case R.id.makeupButton:
                new YCF_SavingpageEvent(YCF_SavingpageEvent.Operation.YMK_BC, YCF_SavingpageEvent.Mode.VIDEO).send();
                callback = this.createCrossShareCallback("BC_POST", CrossType.YCF_SHARE_FUNCAM);
                break;
            default:
                // Any other id, such as a SharePanel target outside the fixed buttons, shares
                // through an intent to pkg.
                callback = this.createCustomShareCallback(pkg);
                break;
        }

        // The lifecycle guard wraps the callback, so share actions are tied to the activity's
        // condition.
        FutureUtils.addCallback(this.saver.getFuture(), LifecycleGuards.guardCompletionCallback(LifecycleGuards.activityCondition(this), callback));
    }

    /**
     * Always records PAUSING, even when nothing was playing, so previousStatus keeps the earlier
     * state for onResume.
     */
    private void pauseVideo() {
        this.videoView.pause();
        this.setStatus(Status.PAUSING);
    }

    /**
     * Sets PLAYING only if start actually began playback; if the player is not ready yet, the
     * status is left unchanged.
     */
    private void playVideo() {
        if (this.status == Status.ENDING) {
            this.videoView.seekTo(0);
        }

        videoView.start();

        if (videoView.isPlaying()) {
            setStatus(Status.PLAYING);
        }
    }

    /**
     * Converts to whole seconds and stores the value only when it changes; for example, 2500 ms
     * gives 2, and a later 2900 ms leaves it unchanged.
     */
    private void updatePosition(long pos) {
        long second = TimeUnit.MILLISECONDS.toSeconds(pos);
        if (this.lastSecond == second) {
            return;
        }

        this.lastSecond = second;
    }

    private void setStatus(Status newStatus) {
        this.previousStatus = this.status;
        this.status = newStatus;
    }

    /**
     * Fits the preview to the screen width at the video's aspect ratio. For example, a 1080 px
     * wide screen and a 720x1280 video at rotation 0 give ceil(1080*1280/720) = 1920. At rotation
     * 90 the ratio flips to 1080*720/1280 = 607.5, rounded up to 608. Without save info, the
     * height starts from the full window height.
     */
    private void adjustPreviewHeight(Exporter.VideoSaveInfo saveInfo) {
        View previewContainer = this.findViewById(R.id.previewContainer);
        ViewGroup.LayoutParams layoutParams = previewContainer.getLayoutParams();
        int windowHeight = this.getResources().getDisplayMetrics().heightPixels;

        if (saveInfo == null) {
            layoutParams.height = windowHeight;
        } else {
            float windowWidth = this.getResources().getDisplayMetrics().widthPixels;
            // swap width and height when the video is rotated by 90 or 270 degrees
            if (saveInfo.rotation % 180 == 0) {
                layoutParams.height = ((int) (Math.ceil(windowWidth * saveInfo.height / saveInfo.width)));
            } else {
                layoutParams.height = ((int) (Math.ceil(windowWidth * saveInfo.width / saveInfo.height)));
            }
        }

        float space = this.getResources().getDimension(R.dimen.t90dp);
        // Caps the height at the window height minus the t90dp dimension. A zero width or height
        // yields infinity, which the int cast turns into Integer.MAX_VALUE and this cap then
        // trims.
        if (layoutParams.height >= windowHeight - space) {
            layoutParams.height = ((int) (windowHeight - space));
        }

        previewContainer.setLayoutParams(layoutParams);
    }

    /**
     * Used after saving to switch playback to the media store copy.
     */
    private void setVideoUri(Uri uri) {
        this.videoView.setVideoURI(uri);
    }

    private void setVideoPath(String path) {
        this.videoView.setVideoURI(Uri.parse(path));
    }

    /**
     * setVolume can throw IllegalStateException when the player is in an invalid state; the
     * switcher is then left as it was.
     */
    private void applyVolume() {
        if (this.mediaPlayer != null) {
            float volume = this.volumeOn ? 1 : 0;
            try {
                mediaPlayer.setVolume(volume, volume);
                this.volumeSwitcher.setActivated(this.volumeOn);
            } catch (IllegalStateException e) {
                Log.w(TAG, "setVolume", e);
            }
        } else {
            this.volumeSwitcher.setActivated(false);
        }
    }

    private void showSavingPanel() {
        this.savingBottomPanel.setVisibility(View.VISIBLE);
        this.shareBottomPanel.setVisibility(View.INVISIBLE);
    }

    private void showSharePanel() {
        this.savingBottomPanel.setVisibility(View.INVISIBLE);
        this.shareBottomPanel.setVisibility(View.VISIBLE);
    }

    private void resetPosition(long position) {
        this.updatePosition(position);
    }

    /**
     * Deletes the temporary video the intent pointed to, and suspends the VideoView so its player
     * releases resources before the activity closes.
     */
    @Override
    public void finish() {
        Log.d(TAG, "finish");
        if (!TextUtils.isEmpty(this.videoPath)) {
            FileUtils2.deleteRecursive(new File(this.videoPath));
        }
        this.videoView.suspend();
        super.finish();
    }

    /**
     * Back on the share panel only returns to the saving panel and resumes playback. Otherwise the
     * activity is left and the camera source is marked as a cancel from the saving page.
     */
    @Override
    public void handleBackPressed() {
        if (this.shareBottomPanel.getVisibility() == View.VISIBLE) {
            this.playVideo();
            this.showSavingPanel();
        } else {
            super.handleBackPressed();
            YCF_LiveCamEvent.setSource(YCF_LiveCamEvent.Source.SAVING_PAGE_CANCEL);
            new YCF_SavingpageEvent(YCF_SavingpageEvent.Operation.BACK, YCF_SavingpageEvent.Mode.VIDEO).send();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null discards any saved instance state, so the screen always starts fresh.
        super.onCreate(null);
        Log.d(TAG, "onCreate");
        this.setContentView(R.layout.activity_fun_play);
        StatusManager.getInstance().setTag(ViewName.videoPlayView);
        CameraUtils.setupWindow(this);
        // The message share button is shown only in the global region.
        this.findViewById(R.id.makeupBcMessageButton).setVisibility(!SharePanel.isGlobalRegion() ? View.GONE : View.VISIBLE);
        this.setStatus(Status.BEGINNING);
        this.setupViews();
        this.initVolume();
        this.sharePanel = this.createSharePanel();
        // The views are set up first, so finish can reach videoView even when the save info is
        // missing.
        if (this.getVideoSaveInfo() == null) {
            this.finish();
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        Globals.getInstance().setCurrentViewName(ViewName.funPlayActivity);
        pauseVideo();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        Globals.getInstance().setCurrentViewName(null);
        new YCF_SavingpageEvent(YCF_SavingpageEvent.Operation.SHOW, YCF_SavingpageEvent.Mode.VIDEO).send();
        // After a share, coming back closes the activity instead of resuming playback.
        if (this.shared) {
            this.finish();
            return;
        }

        StatusManager.getInstance().setTag(ViewName.funPlayActivity);
        // Resumes only if the video was running when onPause paused it.
        if (this.previousStatus == Status.PLAYING) {
            this.playVideo();
        }
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        // Leaving after a share, for example to the target app, finishes the activity at once.
        if (this.shared) {
            this.finish();
        }
        super.onStop();
    }

    /**
     * Holds the save info and the temporary file path. getFuture creates resultFuture on its first
     * call and returns it on every later call, so the first outcome, success or failure, is
     * remembered for the activity's life.
     */
    private final class VideoSaver {

        private final Exporter.VideoSaveInfo saveInfo;
        private final String videoPath;

        private SettableFuture<SharePanel.ShareData> resultFuture;

        /**
         * Fallback when no media store URI could be obtained. It shows a saving indicator, scans
         * the given path, and on the UI thread fails the future if the scanner returned no URI, or
         * otherwise continues as after a copy.
         */
        private void scanMedia(final String videoPath) {

            final LoadingIndicator loadingIndicator = showBusyIndicatorWith(0L, R.string.auto_beautifier_saving);
            MediaScannerConnection.scanFile(FunPlayActivity.this, new String[]{videoPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(final String path, final Uri uri) {

                    Log.d(TAG, "path=" + path);
                    Log.d(TAG, "uri=" + uri);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingIndicator.close();
                            if (uri == null) {
                                resultFuture.setException(new IllegalStateException("Insert video to media store failed"));
                            } else {
                                onVideoSaved(path, uri);
                            }
                        }
                    });
                }
            });
        }

        /**
         * Catches any Throwable and returns null, which makes saveVideoFile fall back to
         * scanMedia.
         */
        private Uri insertIntoMediaStore(String videoPath) {
            Exporter.VideoSaveInfo.Builder builder = new Exporter.VideoSaveInfo.Builder();
            builder.setPath(videoPath);
            builder.setWidth(saveInfo.width);
            builder.setHeight(saveInfo.height);
            Exporter.VideoSaveInfo info = builder.build();
            try {
                return Exporter.insertVideoToMediaStore(info);
            } catch (Throwable e) {
                Log.e(TAG, "insertVideoToMediaStore failed", e);
            }
            return null;
        }

        /**
         * Switches playback to the media store URI and builds ShareData from the destination file
         * URI plus the media store URI.
         */
        private void onVideoSaved(String videoPath, Uri uri) {
            setVideoUri(uri);
            showSavedResult(new SharePanel.ShareData(Uri.fromFile(new File(videoPath)), uri));
        }

        /**
         * The parameter is the destination path; the copy reads from the field videoPath, the
         * temporary file. In media store mode, a destination inside the save folder gets a created
         * media store URI; otherwise it is inserted with the save info's size. The returned future
         * is already failed if the copy threw, and otherwise completes after the saved hint.
         */
        private ListenableFuture<SharePanel.ShareData> saveVideoFile(final String videoPath) {
            Uri uri;
            String downloadDir = Exporter.getSaveFolder();
            if (Exporter.isMediaStoreMode() && !StringUtils2.isEmpty(downloadDir) && videoPath.startsWith(downloadDir)) {
                uri = Exporter.createMediaStoreUri(videoPath, "video/mp4");
            } else {
                uri = insertIntoMediaStore(videoPath);
            }
            if (uri != null) {
                // copy the temporary video into the media store entry
                File srcFile = new File(this.videoPath);
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    inputStream = new FileInputStream(srcFile);
                    outputStream = Globals.getInstance().getContentResolver().openOutputStream(uri);
                    IO.copyAndClose(inputStream, outputStream, true);
                    onVideoSaved(videoPath, uri);

                } catch (Exception e) {
                    android.util.Log.e(TAG, "saveVideoFile: ", e);
                    resultFuture.setException(e);
                } finally {
                    // Closes both streams quietly in case opening the output or the copy threw
                    // before they were closed.
                    IO.closeAllArrayQuietly(inputStream, outputStream);
                }
            } else {
                scanMedia(videoPath);
            }
            return resultFuture;
        }

        /**
         * Shows the saved hint for 1000 ms, then resolves the future, so waiting callbacks run
         * only after the hint closes.
         */
        private void showSavedResult(final SharePanel.ShareData shareData) {
            final NewBaseActivity.Support.BusyIndicatorHandle dialog = (NewBaseActivity.Support.BusyIndicatorHandle) showBusyIndicatorWith(0L, 0);
            dialog.setCustomView(savedHintView);

            Globals.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.close();
                    resultFuture.set(shareData);
                }
            }, 1000);
        }

        /**
         * An empty path fails immediately, and because resultFuture stays null, each such call
         * makes a new failed future. Otherwise resultFuture is created before the save starts, so
         * the nested methods can complete it.
         */
        ListenableFuture<SharePanel.ShareData> getFuture() {
            if (TextUtils.isEmpty(videoPath)) {
                return Futures.immediateFailedFuture(new IllegalArgumentException("Temporal video file is unavailable!!!"));
            }
            if (this.resultFuture != null) {
                return this.resultFuture;
            }
            this.resultFuture = SettableFuture.create();
            return saveVideoFile(Exporter.createVideoFilePath());
        }

        /**
         * Null info leaves an empty path, which makes getFuture fail.
         */
        private VideoSaver(Exporter.VideoSaveInfo saveInfo) {
            super();
            this.saveInfo = saveInfo;
            if (saveInfo != null) {
                this.videoPath = saveInfo.path;
            } else {
                this.videoPath = "";
            }
        }
    }

    /**
     * Base of all save-then-share callbacks; subclasses supply onSuccess. A failed save logs the
     * error and shows a dialog whose OK finishes the activity. As an inner class, it is
     * constructed from outside with activity.super().
     */
    abstract class VideoSaveCallback extends AbstractFutureCallback<SharePanel.ShareData> {


        @Override
        public void onFailure(Throwable error) {
            Log.e(FunPlayActivity.TAG, "VideoSaveCallback", error);
            AlertDialog.Builder builder = new AlertDialog.Builder(FunPlayActivity.this);

            builder.setMessage(R.string.CAF_Message_Info_Save_Error);
            builder.setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    FunPlayActivity.this.finish();
                }
            });
            builder.create().show();
        }
    }
}
