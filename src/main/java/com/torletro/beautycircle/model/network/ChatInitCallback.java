package com.torletro.beautycircle.model.network;

import com.torletro.beautycircle.utility.BcMessageSync;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

/** After the chat connection attempt: logs it and tells the message screens the state changed. */
class ChatInitCallback extends PromisedTask.TaskCallback<Boolean> {
    @Override
    protected void onDone(Boolean connected) {
        Log.d("NetworkManager", "chat connected: " + connected);
        BcMessageSync.stateNotifier.notifyChanged();
    }

    @Override
    protected void onError(PromisedTask.TaskError error) {
        Log.d("NetworkManager", "chat connection failed: " + error);
        BcMessageSync.stateNotifier.notifyChanged();
    }
}
