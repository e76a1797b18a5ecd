/*
 * Adapts an ExoPlayer Player to Android's MediaController.MediaPlayerControl so a stock
 * MediaController can drive playback. Play and pause map to playWhenReady, and an unknown duration
 * (C.TIME_UNSET) is reported as 0 for both position and duration.
 */
package com.pf.exoplayer2.ui;

import android.widget.MediaController;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;

/**
 * Implementation of {@link android.widget.MediaController.MediaPlayerControl}
 */
public class ExoMediaPlayerControl implements MediaController.MediaPlayerControl {

    private final Player player;

    public ExoMediaPlayerControl(final Player player) {
        this.player = player;
    }

    @Override
    public int getAudioSessionId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getBufferPercentage() {
        return player.getBufferedPercentage();
    }

    @Override
    public int getCurrentPosition() {
        // Reports 0 while getDuration() holds the sentinel.
        return player.getDuration() == C.TIME_UNSET ? 0 : (int) player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return player.getDuration() == C.TIME_UNSET ? 0 : (int) player.getDuration();
    }

    @Override
    public boolean isPlaying() {
        // Reflects the requested play state, so it can stay true while the player is buffering.
        return player.getPlayWhenReady();
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public void seekTo(final int pos) {

        long duration = player.getDuration();

        // When the duration is unknown, any requested position collapses to 0.
        long seekPos = duration == C.TIME_UNSET ? 0 : pos;
        // Clamps to [0, duration]. For example, with a duration of 10000 ms, a pos of 12000 seeks
        // to 10000 and a pos of -5 seeks to 0.
        player.seekTo(
                Math.min(Math.max(0, seekPos), (long) getDuration()));
    }

    @Override
    public void start() {
        player.setPlayWhenReady(true);
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }
}
