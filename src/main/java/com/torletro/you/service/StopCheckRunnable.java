package com.torletro.you.service;

/**
 * Posted to the main thread when an ack wait ends without every ack: stops the service once no
 * other wait is running.
 */
class StopCheckRunnable implements Runnable {
    private final WaitAckService service;

    StopCheckRunnable(WaitAckService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.stopIfIdle();
    }
}
