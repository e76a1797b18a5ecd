/*
 * Plays one video in a VideoView with play/pause buttons, a seek bar and elapsed/total time
 * labels, and returns a result to the caller. The video comes from an intent file path or URL, and
 * onCreate finishes at once if neither yields a Uri. A Status value drives which of play or pause
 * is shown, while a self-rescheduling Runnable polls the player every 300 ms to move the bar.
 * onPause stores the status and position and onResume restores them. A database media record loads
 * in the background so the video can be saved to the device, and a chat-message menu can forward
 * it.
 */
package com.torletro.you.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.torletro.you.AnimRes;
import com.torletro.you.BaseActivity;
import com.torletro.you.FriendRepository;
import com.torletro.you.LayoutRes;
import com.torletro.you.StringIds2;
import com.torletro.you.UserSession;
import com.torletro.you.ViewIds;
import com.torletro.you.chat.ChatUtility;
import com.torletro.you.database.Group;
import com.torletro.you.database.MediaDatabase;
import com.torletro.you.database.MessageObj;
import com.torletro.you.utility.AppUtils;
import com.torletro.you.utility.Permission.PermissionHelper;
import com.torletro.you.dialog.DialogFactory;
import com.torletro.you.widgetpool.dialog.SaveMediaDialog;
import com.pf.common.AppContext;
import com.pf.common.android.StorageDirs;
import com.pf.common.utility.LifecycleFilter;
import com.pf.common.utility.Log;
import com.pf.common.utility.UriUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.dialogs.AlertDialog;

public class VideoPlaybackActivity extends BaseActivity implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private static final String TAG = "VideoPlaybackActivity";
    /**
     * Chosen from the "isVideoMessage" extra: true shows delete/save buttons and lets the top
     * panel toggle; false shows cancel/send and keeps the top panel hidden.
     */
    private boolean isVideoMessage;
    private View backButton;
    private MessageObj messageObj;
    private View moreButton;
    private View bottomPanel;
    private View topPanel;
    private View playButton;
    private View pauseButton;
    private VideoView videoView;
    private View loadingView;
    private SeekBar seeker;
    private TextView playTimeText;
    private TextView totalTimeText;
    /**
     * Position in ms captured in onPause and sought to in onResume; stays 0 when the video had
     * ended so a resume starts from the beginning.
     */
    private int pausedPosition;
    private Group group;
    private Status status;
    /**
     * Last whole second written to playTimeText; starting at -1 forces the first update, since no
     * position maps to a negative second.
     */
    private long lastSecond = -1;
    private Uri videoUri;
    /**
     * Polls the player position and reposts itself through startSeekerUpdates, so it keeps running
     * until stopSeekerUpdates removes it or the player throws.
     */
    private final Runnable updateSeekerTask = new Runnable() {
        @Override
        public void run() {
            long currentPosition;
            try {
                currentPosition = videoView.getCurrentPosition();
                Log.v(TAG, "[updateSeekerTask] position=" + currentPosition);
            } catch (IllegalStateException e) {
                Log.w(TAG, "[updateSeekerTask] MediaPlayer destroyed!!!", e);
                return;
            }

            updateSeeker(currentPosition);
            startSeekerUpdates();
        }
    };
    /**
     * Written on the AsyncTask thread in onCreate; stays null until that load finishes or when no
     * "mediaId" extra was given, and sendMedia then does nothing.
     */
    private MediaDatabase media;
    private final OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Hands the played Uri back to the caller; with no Uri the activity finishes with the default
     * cancelled result.
     */
    private final OnClickListener sendClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (videoUri != null) {
                Intent intent = new Intent();
                intent.setData(videoUri);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    };
    /**
     * Asks for confirmation, then returns RESULT_OK with "operationResult" 1 and the message so
     * the caller can remove it; the lifecycle check skips this if the activity is already gone.
     */
    private final OnClickListener deleteClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.StyledBuilder(getActivity());
            builder.setPositiveButton(StringIds2.u_delete_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int a) {
                    BaseActivity activity = getActivity();
                    if (LifecycleFilter.forActivity(activity).check()) {
                        Bundle bundle = new Bundle();
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("operationResult", 1);
                        resultIntent.putExtra("messageObj", VideoPlaybackActivity.this.messageObj);
                        resultIntent.putExtras(bundle);
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    }
                }
            });
            builder.setNegativeButton(StringIds2.u_cancel_text, null);
            builder.setMessage(StringIds2.u_delete_media_content);
            builder.show();
        }
    };

    private final OnClickListener saveClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            saveToDevice();
        }
    };
    /**
     * Starts as an empty disposable so onDestroy can always dispose it, even when nothing was
     * saved.
     */
    private Disposable disposable = Disposables.empty();
    /**
     * The chained assignment sets both status and resumeStatus to BEGINNING.
     */
    private Status resumeStatus = status = Status.BEGINNING;

    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            android.app.AlertDialog.Builder builder = DialogFactory.createBuilder(VideoPlaybackActivity.this);
            final BaseActivity activity = getActivity();
            // The dialog is only built for a message; with a null sender id the item list stays
            // null.
            if (messageObj == null)
                return;
            String[] items = null;

            if (messageObj.getSenderId() != null) {
                boolean isMyMsg = messageObj.getSenderId().equals(String.valueOf(UserSession.getInstance().getUserId()));
                items = new String[]{
                        activity.getString(StringIds2.u_menu_share),
                        activity.getString(StringIds2.u_menu_save_to_my_device)
                };
            }

            builder.setItems(items
                    , new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    android.util.Log.d(TAG, "Dialog click item : " + which);
                    // Indexes follow the items array: 0 is share (forward), 1 is save.
                    switch (which) {
                        case 0:
                            forwardMessage();
                            break;
                        case 1:
                            saveToDevice();
                            break;
                    }
                }
            });

            android.app.AlertDialog dialog = builder.create();
            dialog.show();
        }
    };

    private void pausePlayback() {
        videoView.pause();
        setStatus(Status.PAUSING);
        stopSeekerUpdates();
    }

    private void startPlayback() {
        // After completion the player sits at the end, so it is rewound to 0 before start.
        if (status == Status.ENDING) {
            videoView.seekTo(0);
        }
        videoView.start();
        startSeekerUpdates();
        setStatus(Status.PLAYING);
    }

    private void startSeekerUpdates() {
        scheduleSeekerUpdate(300L);
    }

    /**
     * Removing any pending run first keeps at most one updateSeekerTask queued on AppContext.
     */
    private void scheduleSeekerUpdate(long delay) {
        stopSeekerUpdates();
        AppContext.postDelayed(updateSeekerTask, delay);
    }

    private void stopSeekerUpdates() {
        AppContext.removeCallbacks(updateSeekerTask);
    }

    private void startSeeking() {
        videoView.pause();
        setStatus(Status.SEEKING);
        stopSeekerUpdates();
    }

    /**
     * Only touches the label when the whole second changes, e.g. 1999 ms and 1500 ms both give 1 s
     * and skip, 2000 ms gives 2 s and updates.
     */
    private void updatePlayTimeText(long milliseconds) {
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds);
        if (lastSecond == seconds) {
            return;
        }
        lastSecond = seconds;
        String timeText = AppUtils.formatTime(milliseconds);
        playTimeText.setText(timeText);
    }

    private void setStatus(Status status) {
        this.status = status;
        // The play button shows for PAUSING, ENDING and SEEKING; PLAYING and BEGINNING show the
        // pause button instead, so exactly one of the two is visible.
        playButton.setVisibility(status != Status.PLAYING && status != Status.BEGINNING ? View.VISIBLE : View.INVISIBLE);
        pauseButton.setVisibility(playButton.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The bar max is the full duration in ms, while the total label is truncated to whole seconds,
     * e.g. 65432 ms shows as 65000 ms.
     */
    private void setupDuration(long milliseconds) {
        updatePlayTimeText(0);
        totalTimeText.setText(AppUtils.formatTime(milliseconds / 1000L * 1000L));
        seeker.setProgress(0);
        seeker.setMax((int) milliseconds);
    }

    private void updateSeeker(long milliseconds) {
        updatePlayTimeText(milliseconds);
        int progress = seeker.getProgress();
        // Polling only moves the bar forward, so a reported position below the current progress is
        // ignored (progress 5000, position 4800 stays 5000); 0 is the exception so onCompletion
        // can reset it.
        if (milliseconds == 0 || milliseconds > progress) {
            seeker.setProgress((int) milliseconds);
        }
    }

    private void forwardMessage() {
        if (messageObj != null) {

            ArrayList<MessageObj> messageList = new ArrayList<MessageObj>();
            messageList.add(messageObj);

            // The forward screen gets a one-item list and the current group as "excludeGroup".
            Intent intent = new Intent(getActivity(), ForwardActivity.class);
            intent.putParcelableArrayListExtra("forwardMesageList", messageList);
            intent.putExtra("excludeGroup", group);
            startActivity(intent);
        }
    }

    private void saveToDevice() {
        // The save runs only through the storage-permission helper's callback.
        PermissionHelper.showStoragePermissionDialog(this, new Runnable() {
            @Override
            public void run() {
                sendMedia(media);
            }
        });
    }

    /**
     * Shows a progress dialog while ChatUtility saves the single record; results are observed on
     * the main thread, success plays the dialog's finish animation, and failure shows an error and
     * dismisses it.
     */
    public void sendMedia(MediaDatabase media) {
        if (media != null) {

            final SaveMediaDialog saveDialog = new SaveMediaDialog(this);
            saveDialog.show();

            final BaseActivity activity = getActivity();
            // Kept in the field so onDestroy can cancel a save still running.
            disposable = ChatUtility.saveMedia(
                    activity, Collections.singleton(media)
            ).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
                @Override
                public void run() {
                    saveDialog.playAndDismiss(VideoPlaybackActivity.this);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {

                    AppUtils.showMessage(VideoPlaybackActivity.this, getString(StringIds2.u_error_server_response));

                    saveDialog.dismiss();
                }
            });
        }

    }

    @Override
    public void finish() {
        // videoView is null when onCreate finished early for lack of a Uri; otherwise suspend
        // releases the player before leaving.
        if (videoView != null) {
            videoView.suspend();
        }
        super.finish();
        int noAnimationRes = AnimRes.no_animation;
        // Same resource for enter and exit, so the screen closes with the no-animation transition.
        overridePendingTransition(noAnimationRes, noAnimationRes);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A RESULT_OK for request code 0 closes this screen too.
            case 0:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        android.util.Log.d(TAG, "onCompletion");
        // Marks ENDING so the play button returns and the next start rewinds; the bar is reset to
        // 0 and polling stops.
        setStatus(Status.ENDING);
        stopSeekerUpdates();
        updateSeeker(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.u_activity_video_playback);

        Intent intent = getIntent();
        if (intent != null) {
            // Path must have higher priority than URL.
            if (intent.hasExtra("video_playback_path")) {
                String videoPath = intent.getStringExtra("video_playback_path");
                File videoFile = new File(videoPath);

                if (videoFile.exists()) {
                    Uri uri = Uri.fromFile(videoFile);
                    // Some paths must go through a content resolver, so the file Uri is turned
                    // into a content Uri for them.
                    if (AppContext.needsContentResolver(videoPath)) {
                        uri = UriUtils.toContentUri(uri);
                    }
                    videoUri = uri;
                }
            }

            if ((videoUri == null) && intent.hasExtra("video_playback_url")) {
                Uri uri = Uri.parse(intent.getStringExtra("video_playback_url"));
                // Under scoped storage the URL is also converted to a content Uri before playback.
                videoUri = StorageDirs.isScopedStorage() ? UriUtils.toContentUri(uri) : uri;
            }
            messageObj = intent.getParcelableExtra("messageObj");
            isVideoMessage = intent.getBooleanExtra("isVideoMessage", false);
            group = intent.getParcelableExtra("Group");
        }

        // Without a playable Uri the screen cannot work; returning here skips all view setup,
        // which is why finish and onDestroy null-check videoView.
        if (videoUri == null) {
            finish();
            return;
        }

        playButton = findViewById(ViewIds.videoPlayButton);
        // Play and pause stay disabled until onPrepared, as do the seek bar and panels.
        playButton.setEnabled(false);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startPlayback();
            }
        });

        pauseButton = findViewById(ViewIds.videoPauseButton);
        pauseButton.setEnabled(false);
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pausePlayback();
            }
        });

        // BEGINNING shows the pause button and lets onPrepared auto-start playback.
        setStatus(Status.BEGINNING);

        loadingView = findViewById(ViewIds.loading);

        backButton = findViewById(ViewIds.VideoPlaybackBackBtn);
        backButton.setOnClickListener(backClickListener);

        moreButton = findViewById(ViewIds.VideoPlaybackMoreBtn);
        // The more button is hidden, so its menu listener is not reachable from the UI as laid out
        // here.
        moreButton.setVisibility(View.GONE);
        moreButton.setOnClickListener(moreClickListener);

        videoView = (VideoView) findViewById(ViewIds.videoView);
        videoView.setVideoURI(videoUri);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.requestFocus();

        playTimeText = (TextView) findViewById(ViewIds.playTimeText);
        totalTimeText = (TextView) findViewById(ViewIds.totalTimeText);

        topPanel = findViewById(ViewIds.videoPlaybackTopPanel);
        topPanel.setEnabled(false);

        bottomPanel = findViewById(ViewIds.videoPlaybackBottomPanel);
        bottomPanel.setEnabled(false);

        if (!isVideoMessage) {
            topPanel.setVisibility(View.INVISIBLE);
        }

        // Tapping the video area toggles the bottom panel, and the top panel with it only for
        // video messages.
        findViewById(ViewIds.videoControlView).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int visibility = bottomPanel.getVisibility() != View.VISIBLE ? View.VISIBLE : View.INVISIBLE;
                if (isVideoMessage) {
                    topPanel.setVisibility(visibility);
                }
                bottomPanel.setVisibility(visibility);
            }
        });

        seeker = (SeekBar) findViewById(ViewIds.videoSeeker);
        seeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player; programmatic setProgress calls from
                // updateSeeker come back here with fromUser false and are ignored.
                if (!fromUser) {
                    return;
                }
                videoView.seekTo(progress);
                updatePlayTimeText(progress);
                // Replaces any pending poll with one 500 ms out; from then the task keeps
                // reposting itself every 300 ms.
                scheduleSeekerUpdate(500);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The status before the drag is remembered so the release resumes playback only if
                // it was playing.
                resumeStatus = status;
                startSeeking();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (resumeStatus == Status.PLAYING) {
                    startPlayback();
                }
            }
        });
        // A max of 0 marks the bar as not yet set up; onPrepared sets the duration only in that
        // state.
        seeker.setMax(0);
        seeker.setEnabled(false);

        View cancelButton = findViewById(ViewIds.video_cancel_button);
        View sendButton = findViewById(ViewIds.video_send_button);
        View deleteButton = findViewById(ViewIds.video_delete_button);
        View saveButton = findViewById(ViewIds.video_save_button);

        cancelButton.setOnClickListener(backClickListener);
        sendButton.setOnClickListener(sendClickListener);
        deleteButton.setOnClickListener(deleteClickListener);
        saveButton.setOnClickListener(saveClickListener);


        if (!isVideoMessage) {
            cancelButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
            saveButton.setVisibility(View.INVISIBLE);
        } else {
            cancelButton.setVisibility(View.INVISIBLE);
            sendButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
        }

        if (intent != null) {
            // -1 is the "no media" default, checked before querying the DAO.
            final long mediaId = intent.getLongExtra("mediaId", -1);
            AsyncTask<Void, Void, Void> loader = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    if (mediaId != -1) {
                        media = FriendRepository.getMediaDao().getMedia(mediaId);
                    }
                    return null;
                }
            };

            // The thread pool executor runs this load in parallel with other AsyncTasks instead of
            // on the serial executor.
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    } // end onCreate

    @Override
    public void onDestroy() {
        // Clearing listeners stops player callbacks reaching this activity after it is destroyed.
        if (videoView != null) {
            videoView.setOnCompletionListener(null);
            videoView.setOnPreparedListener(null);
            videoView.setOnErrorListener(null);
        }
        disposable.dispose();
        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        android.util.Log.d(TAG, "onError what=" + what + " extra=" + extra);
        loadingView.setVisibility(View.GONE);
        AppUtils.showMessage(this, getString(StringIds2.u_error_server_response));
        // Returning true marks the error as handled by this listener after the loading view is
        // hidden and the error message shown.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumeStatus = status;
        // An ended video is saved at 0 rather than its end position so resuming starts again from
        // the beginning.
        if (status == Status.ENDING) {
            pausedPosition = 0;
        } else {
            pausedPosition = videoView.getCurrentPosition();
        }
        // Also sets PAUSING and stops polling; resumeStatus was saved before this so onResume can
        // tell whether to restart.
        pausePlayback();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        android.util.Log.d(TAG, "onPrepared");
        loadingView.setVisibility(View.GONE);
        long milliseconds = videoView.getDuration();
        // Duration setup happens only while the bar has no max yet, and auto-start only before
        // first playback, so a later prepare does not reset the bar or restart a paused video. A
        // negative duration is clamped to 0.
        if (seeker.getMax() == 0) {
            setupDuration(milliseconds >= 0 ? milliseconds : 0);
        }
        // Controls become usable only once the player has a duration.
        playButton.setEnabled(true);
        pauseButton.setEnabled(true);
        seeker.setEnabled(true);
        if (status == Status.BEGINNING) {
            startPlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Seeks back to the stored position on every resume, including the first one, where the
        // value is still 0.
        videoView.seekTo(pausedPosition);
        if (resumeStatus == Status.PLAYING) {
            startPlayback();
        }
    }

    private BaseActivity getActivity() {
        return this;
    }

    /**
     * Playback state read by setStatus for button visibility, by startPlayback for rewinding, and
     * saved in resumeStatus across pauses and seek drags.
     */
    private enum Status {
        BEGINNING, PLAYING, PAUSING, ENDING, SEEKING
    }
}
