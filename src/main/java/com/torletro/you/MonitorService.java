/*
 * Android service that tracks in a static flag whether it is alive: onCreate sets the flag, and
 * onDestroy or removal of the app's task clears it. START_STICKY asks the system to recreate the
 * service after it is killed, and onBind returns null so clients cannot bind.
 */
package com.torletro.you;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MonitorService extends Service {

    private static final String TAG = "MonitorService";

    private static boolean running = true;

    private static void markNotRunning() {
        running = false;
    }

    public MonitorService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        running = true;
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        markNotRunning();
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        markNotRunning();
        Log.d(TAG, "onTaskRemoved " + rootIntent.toString());
        // Task removal is forwarded to the AppService singleton before stopSelf ends the service.
        AppService.getInstance().handleTaskRemoved();
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }
}
