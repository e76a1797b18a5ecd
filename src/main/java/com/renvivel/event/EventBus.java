package com.renvivel.event;

import com.renvivel.ycf.clflurry.EventRecord;

/**
 * Where screens post their analytics events: a posted event is recorded (sent) at once.
 */
public final class EventBus {

    private EventBus() {
    }

    public static void post(EventRecord event) {
        if (event != null) {
            event.send();
        }
    }
}
