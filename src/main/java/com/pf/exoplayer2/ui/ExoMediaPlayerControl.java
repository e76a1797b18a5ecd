package com.pf.exoplayer2.ui;

import android.widget.MediaController;

import com.google.android.exoplayer2.h;

/**
 * Implementation of {@link android.widget.MediaController.MediaPlayerControl}
 */
public class ExoMediaPlayerControl implements MediaController.MediaPlayerControl {

    private final h player;

    /**
     * Adapts the given player to MediaPlayerControl. The long positions and durations are narrowed
     * to int.
     */
    public ExoMediaPlayerControl(final h player) {
        this.player = player;
    }

    @Override
    public int getAudioSessionId() {
        // Callers of this control must not ask for an audio session.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getBufferPercentage() {
        return player.q();
    }

    @Override
    public int getCurrentPosition() {
        // Reports 0 while n() holds the sentinel.
        return player.n() == -9223372036854775807L ? 0 : (int) player.o();
    }

    @Override
    public int getDuration() {
        return player.n() == -9223372036854775807L ? 0 : (int) player.n();
    }

    @Override
    public boolean isPlaying() {
        return player.e();
    }

    @Override
    public void pause() {
        player.a(false);
    }

    @Override
    public void seekTo(final int pos) {

        long duration = player.n();

        // Seeks to 0 when the duration is the sentinel. Otherwise pos is clamped to 0..duration:
        // -500 becomes 0, and 90000 against 60000 becomes 60000.
        long seekPos = duration == -9223372036854775807L ? 0 : pos;
        player.a(
                Math.min(Math.max(0, seekPos), (long) getDuration()));
    }

    @Override
    public void start() {
        player.a(true);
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
