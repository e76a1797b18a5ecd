/*
 * Plays a fixed set of raw sound resources through one SoundPool on the system stream. The first
 * play of a sound starts an asynchronous load, and the load-complete listener plays it once it is
 * ready; later plays reuse the id stored from that load. Volume is the system stream's current
 * level as a fraction of its maximum. After release, both play and the listener return without
 * doing anything.
 */
package com.renvivel.ycf.funcam;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.pf.common.utility.Log;

public final class SoundPlayer
{
    private static final String TAG = "SoundPlayer";
    /**
     * play's speakerId indexes this array, so the order of entries is part of the calling
     * contract.
     */
    private static final int SOUND_IDS[] = new int[] { R.raw.camera_shot, R.raw.camera_focus, R.raw.camera_countdown_pre, R.raw.camera_countdown_post, R.raw.bling };

    private final SoundPool soundPool;
    private final AudioManager audioManager;
    /**
     * Runs parallel to SOUND_IDS: -1 means not loaded yet, otherwise the id returned by
     * SoundPool.load.
     */
    private final int[] streamIds = new int[SOUND_IDS.length];
    /**
     * Id of the load whose completion should start playback, or -1 when none is pending; a newer
     * first-time request overwrites it, so only the most recent pending load plays automatically.
     */
    private volatile int loadingStreamId;
    private volatile boolean enabled = true;
    private volatile boolean released;

    public SoundPlayer(Activity activity)
    {
        activity.setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        // The maximum number of simultaneous streams equals the number of sounds, so every sound
        // can overlap every other.
        this.soundPool = new SoundPool(SOUND_IDS.length, AudioManager.STREAM_SYSTEM, 0);
        this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
        {
            @Override
            public void onLoadComplete(SoundPool soundPool, int streamId, int status)
            {
                // Loads that finish after release are ignored.
                if (released)
                    return;

                if (status == 0)
                {
                    // sound loaded
                    if (loadingStreamId == streamId)
                    {
                        float volume = getVolume();
                        soundPool.play(streamId, volume, volume, 1, 0, 1.0f);
                        loadingStreamId = -1;
                    }
                }
                else
                {
                    Log.i(TAG, "Unable to load sound for playback (status: " + status + ")");
                }
            }
        });

        // Every sound starts as unloaded, so its first play goes through the loading path.
        for (int i = 0; i < this.streamIds.length; ++i)
            this.streamIds[i] = -1;

        this.loadingStreamId = -1;
    }

    private float getVolume()
    {
        // The cast to float comes before the division, so 5 of 15 gives about 0.33 rather than
        // integer 0.
        return (float) this.audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) / this.audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
    }

    /**
     * Plays the specified sound. The sound may have been loaded already or might begin loading asynchronously.  If the sound is already playing, it will be played simultaneously.
     *
     * @param speakerId Index of the sound in SOUND_IDS.
     */
    public synchronized void play(int speakerId)
    {
        if (this.released || !this.enabled)
            return;

        if (speakerId < 0 || speakerId >= SOUND_IDS.length)
            throw new RuntimeException("Unknown sound requested: " + speakerId);

        // The entry is filled as soon as load is requested rather than when it completes, so any
        // later call takes the else branch even while that load is still running.
        if (this.streamIds[speakerId] == -1)
        {
            // load initially, play as soon as loaded
            try
            {
                this.loadingStreamId = this.soundPool.load(Globals.getInstance(), SOUND_IDS[speakerId], 1);
                this.streamIds[speakerId] = this.loadingStreamId;
            }
            catch (Resources.NotFoundException e)
            {
                // On a missing resource the entry stays -1, so the next call tries the load again.
                Log.e(TAG, "play", e);
            }
        }
        else
        {
            // load completed, just play
            float volume = getVolume();
            this.soundPool.play(this.streamIds[speakerId], volume, volume, 1, 0, 1.0f);
        }
    }

    public synchronized void release()
    {
        if (this.released)
            return;

        // Set before the pool is released so that the listener and play return early from now on.
        this.released = true;
        this.soundPool.release();
    }

    public void setEnabled(boolean enabled)
    {
        // Not synchronized; the volatile field makes the new value visible to the next play call.
        this.enabled = enabled;
    }
}
