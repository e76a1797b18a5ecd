/*
 * Provides a CancellableTask whose bodies are empty: setEnabled ignores its flag, the constructor
 * keeps neither argument, run and onError do nothing, and resolveFilePath returns null for every
 * input.
 */
package com.renvivel.ycf.network;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.task.CancellableTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;

public class SdkNetworkTask extends CancellableTask {

    public static void setEnabled(boolean enabled) {
    }

    @Nullable
    public static String resolveFilePath(@NonNull Context context, @NonNull String fileDir) {
        // Callers must treat the path as absent, since no input yields a value.
        return null;
    }

    public SdkNetworkTask(@NonNull Context context, @NonNull NetworkManager manager) {
    }

    @Override
    public void run() {
        
    }

    @Override
    public void onError(@NonNull TaskFailure result) {
    }
}
