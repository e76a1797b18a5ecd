/*
 * Keeps a cached size of the default display and refreshes it whenever an HDMI plug broadcast
 * arrives. The constructor reads the size once and replays the current sticky HDMI intent.
 * register and unregister count their callers, so the receiver is removed from the context only
 * when that count returns to zero. updateScreenSize is synchronized on this receiver and fills
 * screenSize in place.
 */
package com.renvivel.ycf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.view.WindowManager;

public class DisplayBroadcastReceiver extends BroadcastReceiver {
    /**
     * The same Point object is reused and overwritten by each update rather than replaced.
     */
    Point screenSize;
    final Context context;
    /**
     * Number of register calls not yet matched by an unregister call.
     */
    int refCount;

    public DisplayBroadcastReceiver(Context context) {
        this.context = context;
        screenSize = new Point();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HDMI_PLUGGED");
        this.updateScreenSize();
        // Reads the current sticky HDMI state without registering this receiver
        this.onReceive(this.context, this.context.registerReceiver(null, filter));
    }

    private synchronized void updateScreenSize() {
        ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(this.screenSize);
    }


    /**
     * registerReceiver returns the last sticky HDMI intent, or null if none has been broadcast.
     * Passing it straight to onReceive refreshes the size at once, and onReceive ignores a null
     * intent.
     */
    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HDMI_PLUGGED");
        Intent intent = this.context.registerReceiver(this, filter);
        this.onReceive(this.context, intent);
        refCount++;
    }


    /**
     * For example, two register calls followed by one unregister leave refCount at 1, and the
     * receiver stays registered. The second unregister brings it to 0 and unregisters it. Any
     * exception thrown by unregisterReceiver is discarded.
     */
    public void unregister() {
        refCount--;
        if(refCount == 0) {
            try {
                this.context.unregisterReceiver(this);
            } catch(Throwable e) {
            }
        }
    }


    /**
     * Only HDMI_PLUGGED intents refresh the size, and null intents or other actions are ignored.
     * The state extra is read, but the size is refreshed for both plug and unplug.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null) {
            String intentAction = intent.getAction();
            if(intentAction != null) {
                if(intentAction.equals("android.intent.action.HDMI_PLUGGED")) {
                    intent.getBooleanExtra("state", false);
                    this.updateScreenSize();
                }
            }
        }
    }
}
