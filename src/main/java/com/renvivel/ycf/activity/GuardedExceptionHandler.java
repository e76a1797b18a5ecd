package com.renvivel.ycf.activity;

/**
 * The uncaught exception handler that CameraActivity.ExceptionGuard installs on its thread. While
 * the guard still holds a callback (it has not been cleared), that callback runs first, so the
 * screen can let go of the camera; the exception then goes on to the thread's previous handler.
 */
final class GuardedExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final CameraActivity.ExceptionGuard guard;
    private final Thread.UncaughtExceptionHandler previousHandler;

    GuardedExceptionHandler(CameraActivity.ExceptionGuard guard, Thread.UncaughtExceptionHandler previousHandler) {
        this.guard = guard;
        this.previousHandler = previousHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        final Runnable callback = guard.callback;
        if (callback != null) {
            try {
                callback.run();
            } catch (Throwable t) {
                // The original exception is the one to report.
            }
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
