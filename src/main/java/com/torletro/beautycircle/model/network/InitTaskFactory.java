package com.torletro.beautycircle.model.network;

/**
 * The legacy start of the manager: loads the session through NetworkSession (which sends the init
 * request and keeps its answer) and hands the manager on with that answer.
 */
class InitTaskFactory extends com.pf.common.utility.PromisedTask<Void, Void, NetworkManager> {
    @Override
    protected NetworkManager run(Void ignore) throws Throwable {
        NetworkSession.initSession().get();
        synchronized (NetworkManager.class) {
            if (NetworkManager.instance == null) {
                NetworkManager.instance = new NetworkManager();
            }
        }
        NetworkManager manager = NetworkManager.instance;
        NetworkManager.initResponse = NetworkSession.initResponse;
        NetworkManager.misc = NetworkSession.misc;
        manager.responseReceived = NetworkSession.initResponse != null;
        return manager;
    }
}
