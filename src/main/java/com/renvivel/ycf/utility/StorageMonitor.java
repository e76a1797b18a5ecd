/*
 * Process-wide receiver for media-eject broadcasts that carry file URIs. register() attaches the
 * single instance to the application context once. Each eject is then passed as a Uri first to
 * every added Listener and then to the one MediaEjectListener set through setEjectListener or
 * replaceEjectListener.
 */
package com.renvivel.ycf.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.renvivel.ycf.Globals;
import com.pf.common.utility.Log;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class StorageMonitor extends BroadcastReceiver {
    private static final StorageMonitor INSTANCE = new StorageMonitor();
    private MediaEjectListener ejectListener;
    /**
     * Screens that react to a lost storage while they are in front; added on resume, removed on
     * pause.
     */
    private final Set<Listener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Prevents registering the receiver twice; nothing in this class sets it back to false.
     */
    private boolean registered = false;

    private StorageMonitor() {
    }

    public static StorageMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void setEjectListener(MediaEjectListener listener) {
        ejectListener = listener;
    }

    /**
     * The copy-on-write set ignores a duplicate add and lets listeners be added or removed while
     * onReceive is iterating.
     */
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void register() {
        if (registered) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Without a data scheme the filter would not match broadcasts that carry a file URI as
        // their data.
        intentFilter.addDataScheme("file");
        Globals.getInstance().getApplicationContext().registerReceiver(this, intentFilter);
        registered = true;
    }

    public synchronized void replaceEjectListener(MediaEjectListener l) {
        this.ejectListener = l;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String act = intent.getAction();
            // Any exception from a listener ends handling of this broadcast: later listeners and
            // the eject listener are skipped, and the catch below discards it.
            if (act.compareTo(Intent.ACTION_MEDIA_EJECT) == 0) {
                Log.v("BC_LOG", "onReceive: " + act);
                // The eject listener is read into a local before the loop, so a replacement made
                // while the listeners run takes effect on the next broadcast.
                MediaEjectListener tmp = this.ejectListener;
                for (Listener listener : listeners) {
                    listener.onStorageUnavailable(intent.getData());
                }
                tmp.onMediaEject(intent.getData());
            }
        } catch (Exception ex) {
            // failures while handling the eject event are ignored
        }
    }

    public interface Listener {
        void onStorageUnavailable(Uri localPath);
    }

    public interface MediaEjectListener {
        public void onMediaEject(final Uri uri);
    }
}
