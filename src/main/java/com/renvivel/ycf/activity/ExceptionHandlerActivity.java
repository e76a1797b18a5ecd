package com.renvivel.ycf.activity;

import com.google.common.util.concurrent.Runnables;
import com.renvivel.ycf.NewBaseActivity;
import com.pf.common.utility.Log;

/**
 * Lets subclasses run an action if the thread that armed the guard dies from an uncaught
 * exception. Finishing or destroying the activity cancels the action.
 */
public abstract class ExceptionHandlerActivity extends NewBaseActivity {
    private TerminationGuard guard;

    @Override
    public void finish() {
        disarmGuard();
        super.finish();
    }

    protected final void disarmGuard() {
        if (guard != null) {
            guard.disarm();
        }
    }

    /**
     * Only one guard's action is live. The old guard is disarmed, and its handler is removed from
     * the thread if it is still the installed one; otherwise it stays and runs a no-op.
     */
    protected final void armGuard(Runnable action) {
        disarmGuard();
        guard = new TerminationGuard(action);
    }

    @Override
    protected void onDestroy() {
        disarmGuard();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // When the activity is pausing on its way out, the action is dropped, so a crash during
        // teardown does not run it.
        if (isFinishing()) {
            disarmGuard();
        }

        super.onPause();
    }

    public static class TerminationGuard {
        private Runnable terminationAction = Runnables.doNothing();
        private final Thread thread;
        private final Thread.UncaughtExceptionHandler previousHandler;
        private final Thread.UncaughtExceptionHandler handler;
        public TerminationGuard(Runnable action) {
            terminationAction = action == null ? Runnables.doNothing() : action;

            thread = Thread.currentThread();
            // Chains to the handler present at construction. Each arm adds one more handler, and
            // each handler calls the one installed before it. Disarming restores the previous
            // handler when this one is still installed.
            previousHandler = thread.getUncaughtExceptionHandler();

            handler = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    Log.e("UnexpectedTerminationHelper", "thread=" + t, e);
                    // The action is read before disarm() replaces it with a no-op, so it runs at
                    // most once.
                    final Runnable terminationAction = TerminationGuard.this.terminationAction;
                    disarm();
                    // A failing action must not stop the previous handler from receiving the
                    // original crash. Only Exception is caught here.
                    try {
                        terminationAction.run();
                    } catch (Exception ignore) {
                    }
                    if (previousHandler != null) {
                        previousHandler.uncaughtException(t, e);
                    }
                }
            };
            thread.setUncaughtExceptionHandler(handler);
        }

        public void disarm() {
            terminationAction = Runnables.doNothing();
            if (thread.getUncaughtExceptionHandler() == handler) {
                thread.setUncaughtExceptionHandler(previousHandler);
            }
        }
    }
}
