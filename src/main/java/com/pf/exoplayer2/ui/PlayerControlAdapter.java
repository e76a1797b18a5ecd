/*
 * Adapts an ExoPlayer to Android's MediaController.MediaPlayerControl; play and pause map to
 * playWhenReady, and an unknown duration is reported as 0.
 */
package com.pf.exoplayer2.ui;

import android.widget.MediaController;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;

public class PlayerControlAdapter implements MediaController.MediaPlayerControl {

  private final ExoPlayer player;

  public PlayerControlAdapter(ExoPlayer player) {
    this.player = player;
  }

  @Override
  public int getAudioSessionId() {
    // Throws for any caller that asks for an audio session.
    throw new UnsupportedOperationException();
  }

  @Override
  public int getBufferPercentage() {
    return player.getBufferedPercentage();
  }

  @Override
  public int getCurrentPosition() {
    // Reports 0 while the duration is unknown, even if the player has a position.
    return player.getDuration() == C.TIME_UNSET ? 0 : (int) player.getCurrentPosition();
  }

  @Override
  public int getDuration() {
    return player.getDuration() == C.TIME_UNSET ? 0 : (int) player.getDuration();
  }

  @Override
  public boolean isPlaying() {
    // Reflects the requested play state, so it is true while buffering.
    return player.getPlayWhenReady();
  }

  @Override
  public void pause() {
    player.setPlayWhenReady(false);
  }

  @Override
  public void seekTo(int position) {
    // Clamps into range, e.g. a duration of 60000 turns -5 into 0 and 70000 into 60000.
    long durationMills = player.getDuration() == C.TIME_UNSET ? 0 : getDuration();
    long seekMills = Math.min(Math.max(0, position), durationMills);
    player.seekTo(player.getDuration() == C.TIME_UNSET ? 0 : seekMills);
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
