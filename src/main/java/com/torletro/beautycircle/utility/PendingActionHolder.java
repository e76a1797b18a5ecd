/*
 * Holds one static action and runs it on request, doing nothing while none is held.
 */
package com.torletro.beautycircle.utility;

public final class PendingActionHolder {
    private static Action pendingAction;

    public static void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
        }
    }

    public interface Action {
        void run();
    }
}
