/*
 * Plays one asset file at a time through a MediaPlayer, keeping a two-value state and reporting
 * state changes, completion and errors to one optional listener. play builds a fresh player,
 * attaches the completion and error callbacks, prepares it synchronously and starts it, while stop
 * stops and releases the player and sets the state back to 0. Both callbacks call stop before they
 * notify, so by the time the listener hears onCompleted or onError, the player is released and the
 * listener has already seen state 0. A stream type set through setStreamType applies only from the
 * next play call.
 */
package com.torletro.you.utility;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public class AudioPlayer
{
    // 0: stopped, 1: playing
    int state = 0;
    /**
     * -1 means no stream type was chosen, so play leaves the player's default stream in place.
     */
    private int streamType = -1;
    MediaPlayer player = null;

    private android.media.MediaPlayer.OnCompletionListener completionListener = new android.media.MediaPlayer.OnCompletionListener()
    {
        public void onCompletion(MediaPlayer mediaplayer)
        {
            stop();
            notifyCompletion();
        }
    };

    private android.media.MediaPlayer.OnErrorListener errorListener = new android.media.MediaPlayer.OnErrorListener()
    {
        // Returning true marks the error handled, so MediaPlayer does not also call the completion
        // listener; the listener gets only onError(2).
        public boolean onError(MediaPlayer player, int code, int extra)
        {
            stop();
            notifyError(2);
            return true;
        }
    };

    private void notifyCompletion()
    {
        if (listener != null)
        {
            listener.onCompleted();
            return;
        } else
        {
            return;
        }
    }

    private void notifyError(int code)
    {
        if (listener != null)
        {
            listener.onError(code);
            return;
        } else
        {
            return;
        }
    }

    private void setState(int newstate)
    {
        // Repeated values return early, so the listener hears only real transitions, 0 to 1 or 1
        // to 0.
        if (newstate == state)
        {
            return;
        } else
        {
            state = newstate;
            notifyStateChanged(newstate);
            return;
        }
    }

    private void notifyStateChanged(int newState)
    {
        if (listener != null)
        {
            listener.onStateChanged(newState);
        }
    }

    public boolean play(AssetFileDescriptor file, boolean bOverride)
    {
        // When something is already playing, bOverride decides between refusing the call and
        // stopping the current playback first.
        if (player != null && state == 1)
        {
            if (!bOverride)
            {
                return false;
            }
            stop();
        }
        player = new MediaPlayer();
        try
        {
            player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            player.setOnCompletionListener(completionListener);
            player.setOnErrorListener(errorListener);
            if (streamType != -1)
            {
                player.setAudioStreamType(streamType);
            }
            // prepare blocks until the data is ready, and the callbacks are attached before it, so
            // failures during prepare or playback reach the listeners.
            player.prepare();
            player.start();
        } catch (IOException ioexception)
        {
            // IOException from setDataSource or prepare is reported as code 1 and any other
            // exception as code 2, the same code the error callback uses; the new player is
            // released and the state is left unchanged.
            notifyError(1);
            player.release();
            player = null;
            return false;
        }
        catch (Exception ex)
        {
            notifyError(2);
            player.release();
            player = null;
            return false;
        }
        // After an override, stop has already set the state to 0, so the listener sees 0 and then
        // 1.
        setState(1);
        return true;
    }

    public void setStreamType(int type)
    {
        streamType = type;
    }

    /**
     * With no player this does nothing and reports nothing; otherwise the player is stopped,
     * released and cleared before the state change is reported.
     */
    public void stop()
    {
        if (player == null)
        {
            return;
        } else
        {
            player.stop();
            player.release();
            player = null;
            setState(0);
            return;
        }
    }

    public static interface PlayerListener {
        void onStateChanged(int newState);

        void onCompleted();
        
        void onError(int error);
    }
    
    /**
     * Only one listener is held: setListener replaces it, and null turns all notifications off.
     */
    private PlayerListener listener = null;

    public void setListener(PlayerListener listener)
    {
        this.listener = listener;
    }


}
