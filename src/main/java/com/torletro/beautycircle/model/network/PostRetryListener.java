package com.torletro.beautycircle.model.network;

import android.content.DialogInterface;

/**
 * The button of the "token expired" dialog of a POST request: closes the dialog and wakes the
 * request's thread, which waits on the lock until the user has read the message.
 */
class PostRetryListener implements DialogInterface.OnClickListener {
    private final NetworkManager.PostRequest request;
    private final Object lock;

    PostRetryListener(NetworkManager.PostRequest request, Object lock) {
        this.request = request;
        this.lock = lock;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
