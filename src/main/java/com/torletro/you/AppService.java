package com.torletro.you;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.torletro.you.chat.ChatManager2;

/**
 * The chat module's hold on the host application and on its background service (MonitorService,
 * which keeps the process around for the chat and tells when the app's task is removed). Its state
 * (not initialised, initialised, service started, stopped) is shown next to the "connecting" text
 * of the chat list.
 */
public class AppService {
    private static final String TAG = "AppService";
    private static final AppService INSTANCE = new AppService();

    public enum Status {
        NOT_INITIALIZED, INITIALIZED, STARTED, STOPPED
    }

    private volatile Application application;
    private volatile Status status = Status.NOT_INITIALIZED;

    public static AppService getInstance() {
        return INSTANCE;
    }

    /** Keeps the application; the first one given stays. */
    public synchronized void init(Application application) {
        if (this.application == null && application != null) {
            this.application = application;
        }
        if (status == Status.NOT_INITIALIZED && this.application != null) {
            status = Status.INITIALIZED;
        }
    }

    public Application getApplication() {
        return application;
    }

    /** Keeps the application and starts the background service. */
    public synchronized void startService(Application application) {
        init(application);
        if (this.application == null) {
            return;
        }
        try {
            this.application.startService(new Intent(this.application, MonitorService.class));
            status = Status.STARTED;
        } catch (IllegalStateException | SecurityException e) {
            // The system refuses services started from the background.
            Log.w(TAG, "[startService] " + e);
        }
    }

    /** The app's task was removed: the chat connection is closed and the service counts as stopped. */
    public void handleTaskRemoved() {
        ChatManager2.getInstance().disconnect();
        status = Status.STOPPED;
    }

    public String getStatusText() {
        return status.name().toLowerCase(java.util.Locale.US).replace('_', ' ');
    }
}
