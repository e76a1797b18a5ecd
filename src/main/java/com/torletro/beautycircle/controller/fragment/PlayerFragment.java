/*
 * Hosts a LivePlayer video in a fragment. onCreateView inflates the layout and reads the content
 * URI, content type and scale mode from the arguments. onActivityCreated installs the shared
 * cookie manager and builds the player on that layout, so it needs onCreateView to have run first.
 * The lifecycle callbacks then start, pause, background or release the player, using
 * onStart/onStop above SDK 23 and onResume below it. Player events go to an optional listener, and
 * captureFrame saves the current frame as a JPEG.
 */
package com.torletro.beautycircle.controller.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.util.Util;
import com.pf.common.AppContext;
import com.pf.common.android.DeveloperMode;
import com.pf.common.utility.FileUtils2;
import com.pf.common.utility.Log;
import com.pf.exoplayer2.ui.LivePlayer;
import com.pf.exoplayer2.ui.LivePlayer.PlayerListener;
import com.pf.exoplayer2.ui.PlayerControlAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class PlayerFragment extends Fragment implements LivePlayer.PlayerListener {
    protected LivePlayer player;
    /**
     * One cookie manager is shared by every instance. It keeps cookies only from the server that
     * set them and becomes the process-wide default in onActivityCreated.
     */
    protected static final CookieManager cookieManager;

    static {
        cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private Uri contentUri;
    private int contentType;
    private boolean scaleMode;
    private View rootView;
    private PlayerListener listener;

    /**
     * Synchronized so concurrent captures do not clear and write the folder at the same time. The
     * folder is emptied on each call, so only the newest frame remains. Any failure, including a
     * failed stream write that is logged, ends at Uri.EMPTY.
     */
    private synchronized Uri saveBitmapToFile(@NonNull Bitmap bitmap) {
        try {
            String cachePath = AppContext.get().getFilesDir().getAbsolutePath() + "/videoframe";
            File folder = new File(cachePath);
            if (folder.exists())
                FileUtils2.cleanDirectory(folder);
            else
                folder.mkdir();

            // The name is the current time in milliseconds, for example 1700000000000.jpg.
            File file =new File(cachePath, Long.toString(System.currentTimeMillis())+".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                return Uri.fromFile(file);
            } catch (Throwable e) {
                Log.e("PlayerFragment", "saveToFile FileOutputStream", e);
            }
        } catch (Exception e) {
            Log.e("PlayerFragment", "saveToFile", e);
        }

        return Uri.EMPTY;
    }

    /**
     * Profile is to control player behavior.
     */
    enum PlayerProfile {
        /**
         * EMBEDDED is always muted. Neither profile allows background audio, so enterBackground
         * releases the player for both.
         */
        EMBEDDED(false, true),
        FULL_SCREEN(false, false);

        boolean enableBackgroundAudio;
        boolean alwaysMute;
        PlayerProfile(boolean enableBackgroundAudio, boolean alwaysMute) {
            this.enableBackgroundAudio = enableBackgroundAudio;
            this.alwaysMute = alwaysMute;
        }
    }

    /**
     * Subclasses override this to change muting and background behaviour.
     */
    protected PlayerProfile getProfile() {
        return PlayerProfile.FULL_SCREEN;
    }

    public PlayerControlAdapter getControls() {
        // Returns null until initPlayer has created the player.
        return player != null ? player.createMediaController() : null;
    }

    /**
     * Does nothing if no playback is prepared. Otherwise it either releases the player or only
     * hides video while audio continues, depending on the profile.
     */
    public void enterBackground() {
        if (player == null || !player.hasPlayer()) {
            return;
        }
        
        if (!getProfile().enableBackgroundAudio) {
            releasePlayer();
        }
        else {
            player.setVideoDisabled(true);
        }
    }

    /**
     * Rebuilds playback if enterBackground released it, or re-enables video if it was only hidden.
     */
    public void resumePlayback() {
        if (player == null) {
            return;
        }

        if (!player.hasPlayer()) {
            startPlayback();
        }
        else {
            player.setVideoDisabled(false);
        }
    }

    protected void cleanupPlayer() {
        releasePlayer();
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    //-- Method of player control.
    protected final void startPlayback() {
        // When the fragment is detached, getActivity is null and playback is skipped. contentUri
        // stays null if the fragment had no arguments.
        if (getActivity() != null) {
            player.preparePlayer(getActivity(), false, contentUri, contentType, LivePlayer.VideoControlMode.NORMAL, getProfile().alwaysMute);
            player.setVideoDisabled(false);
        }
    }

    protected final void releasePlayer() {
        // The hasPlayer check lets this be called repeatedly, for example from onDestroyView after
        // enterBackground.
        if (player.hasPlayer()) {
            player.releasePlayer();
        }
    }
    //-- End of block

    //-- Implement PlayerListener.
    @Override
    public void onFirstFrameRendered() {
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // 2: buffering
        if (state == 2) {
            Log.d(stateName(state));
        }
        // 3: ready
        if (state == 3 && getProfile().alwaysMute) {
            player.setAudioMuted(true);
        }

        if (listener != null) {
            listener.onPlaybackStateChanged(state);
        }
    }

    @Override
    public void onLoadError(IOException error, int typeHint) {
        if (listener != null) {
            listener.onLoadError(error, typeHint);
        }
    }

    @Override
    public void onBufferLow() {
    }

    @Override
    public void onBufferNormal() {
    }

    @Override
    public void onBufferHigh() {
    }

    @Override
    public void onBufferReconnect() {
    }
    //-- End of block


    //-- Override Fragment
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("Lifecycle: onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Installed as the JVM-wide handler so HTTP requests made through it share these cookies;
        // the check skips reassigning it when it is already set.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        // Relies on rootView, which onCreateView set before this callback.
        initPlayer(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.bc_layout_unit_replay_video_area, container, false);

        Bundle arguments = getArguments();
        if (arguments != null) {
             contentUri = arguments.getParcelable("CONTENT_URI");
             // Missing keys default to content type 3 and scale mode off.
             contentType = arguments.getInt("CONTENT_TYPE", 3);
             scaleMode = arguments.getBoolean("VIEW_TYPE", false);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        Log.d("Lifecycle: onDestroyView");
        super.onDestroyView();

        // The player is bound to this fragment's views, so it is released together with them.
        cleanupPlayer();
    }

    @Override
    public void onPause() {
        Log.d("Lifecycle: onPause");
        super.onPause();

        // Only pauses here. Releasing or backgrounding happens in onStop above SDK 23, and
        // otherwise only in onDestroyView.
        if (player != null && player.createMediaController() != null) {
            player.createMediaController().pause();
        }
    }

    @Override
    public void onResume() {
        Log.d("Lifecycle: onResume");
        super.onResume();

        // Resuming is split by SDK so that each version resumes in exactly one of onStart or
        // onResume.
        if (Util.SDK_INT <= 23) {
            resumePlayback();
        }
    }

    @Override
    public void onStart() {
        Log.d("Lifecycle: onStart");
        super.onStart();

        if (Util.SDK_INT > 23) {
            resumePlayback();
        }
    }

    @Override
    public void onStop() {
        Log.d("Lifecycle: onStop");
        super.onStop();

        if (Util.SDK_INT > 23) {
            enterBackground();
        }
    }
    //-- End of block

    public final Uri captureFrame() {
        // Requires initPlayer to have run. A null frame gives Uri.EMPTY without touching the
        // folder.
        Bitmap captureBitmap = player.captureFrame();
        if(captureBitmap == null) {
            return Uri.EMPTY;
        }

        return saveBitmapToFile(captureBitmap);
    }

    public void initPlayer(Activity activityContext) {
        AspectRatioFrameLayout videoView = (AspectRatioFrameLayout) rootView.findViewById(BeautyCircleResourceIds.video_frame);
        player = LivePlayer.create(activityContext, videoView, this, false, null);
        // scaleMode true maps to resize mode 1, false maps to 0.
        player.setResizeMode(scaleMode ? 1 : 0);
        // The status view is looked up in the activity, not this fragment's root. The
        // developer-mode flag is passed along with it.
        player.bindViews(activityContext.findViewById(BeautyCircleResourceIds.status_view), DeveloperMode.isDeveloperMode());
    }

    /**
     * Maps 1 to 4 to readable names for logging. Any other value, such as 5 or 0, gives "?".
     */
    public static String stateName(final int state) {
        switch (state) {
            case 1:
                return "Idle";
            case 2:
                return "Buffering";
            case 3:
                return "Ready";
            case 4:
                return "Ended";
            default:
                return "?";
        }
    }
}
