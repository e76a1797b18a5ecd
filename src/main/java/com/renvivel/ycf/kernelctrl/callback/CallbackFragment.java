/*
 * Abstract Fragment that holds one Callback listener. When it is destroyed while it is the
 * fragment registered in the CallbackRegistry at Globals.getInstance().kernelController, it first
 * has that registry refresh the Refreshables it reports, then clears the registration.
 */
package com.renvivel.ycf.kernelctrl.callback;

import android.app.Fragment;

import com.renvivel.ycf.Globals;

import java.lang.ref.WeakReference;
import java.util.Collection;

public abstract class CallbackFragment extends Fragment {
    static public interface Callback {
        public void onReleased();
    }

    protected Callback listener = null;

    /**
     * Notifies the listener, then drops it, so repeated calls fire onReleased only once per
     * setListener.
     */
    protected void releaseListener() {
        if (listener != null) {
            listener.onReleased();
        }
        listener = null;
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        CallbackRegistry registry = Globals.getInstance().kernelController;
        WeakReference<CallbackFragment> reference = registry.getReference();
        if (reference != null && reference.get() == this) {
            registry.notifyCallbacks();
            registry.clear();
        }
        super.onDestroy();
    }

    public abstract void bindFragment(Fragment frag);

    /**
     * The default null makes CallbackRegistry.notifyCallbacks refresh nothing.
     */
    public Collection<WeakReference<Refreshable>> getCallbacks() {
        return null;
    }
}
