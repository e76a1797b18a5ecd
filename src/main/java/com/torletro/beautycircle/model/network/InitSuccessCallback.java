package com.torletro.beautycircle.model.network;

import com.pf.common.utility.PromisedTask;

/**
 * Reads the body of an init answer into the manager (parseInitResponse); the result tells
 * whether it could be read.
 */
class InitSuccessCallback extends PromisedTask<String, Void, Boolean> {
    private final NetworkManager manager;

    InitSuccessCallback(NetworkManager manager) {
        this.manager = manager;
    }

    @Override
    protected Boolean run(String data) {
        return manager.parseInitResponse(data);
    }
}
