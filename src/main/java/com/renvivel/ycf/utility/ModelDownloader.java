package com.renvivel.ycf.utility;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.kernelctrl.networkmanager.ImmutableFraction;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.download.DownloadUriTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.pf.common.utility.Log;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fetches the face engine's model files that are not on the device yet into the model folder, as
 * files named like the engine expects them (Globals model paths). A missing entry is either the
 * full path of a model file, or a classifier version (its path is then Globals'
 * classifier path). The files come from the app's download host, under "model/" and the file
 * name. The callback is told once every requested download has ended, whether it worked or not,
 * so the engine can re-check which files exist.
 */
public final class ModelDownloader {
    private static final String TAG = "ModelDownloader";

    public interface Callback {
        void onFinished();
    }

    private Callback callback;

    public static ModelDownloader getInstance() {
        return Holder.INSTANCE;
    }

    private ModelDownloader() {
    }

    /** Replaces the callback of the next download. */
    public synchronized void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Starts downloading the missing entries; the list is copied, so the caller may change it. */
    public void download(Collection<String> models) {
        final Callback finished;
        synchronized (this) {
            finished = callback;
        }
        final List<File> targets = new ArrayList<>();
        for (String model : new ArrayList<>(models)) {
            final File target = toModelFile(model);
            if (target != null && !target.exists() && !targets.contains(target)) {
                targets.add(target);
            }
        }
        if (targets.isEmpty()) {
            notifyFinished(finished);
            return;
        }
        final AtomicInteger pending = new AtomicInteger(targets.size());
        for (final File target : targets) {
            final URI uri = URI.create(NetworkManager.getUriDomain() + "/model/" + target.getName());
            NetworkManager.getInstance().enqueueTask(new DownloadUriTask(uri, target, new DownloadUriTask.Listener() {
                @Override
                public void onResult(File result) {
                    Log.i(TAG, "downloaded " + result);
                    done();
                }

                @Override
                public void onProgress(ImmutableFraction progress) {
                }

                @Override
                public void onCancel(Void v) {
                    done();
                }

                @Override
                public void onError(TaskFailure failure) {
                    Log.i(TAG, "download failed: " + target.getName() + " " + failure);
                    done();
                }

                private void done() {
                    if (pending.decrementAndGet() == 0) {
                        notifyFinished(finished);
                    }
                }
            }));
        }
    }

    private static File toModelFile(String model) {
        if (model == null || model.isEmpty()) {
            return null;
        }
        if (model.indexOf(File.separatorChar) >= 0) {
            return new File(model);
        }
        final String path = Globals.getClassifierModelPath(model);
        return path != null ? new File(path) : null;
    }

    private static void notifyFinished(Callback finished) {
        if (finished != null) {
            finished.onFinished();
        }
    }

    private static final class Holder {
        private static final ModelDownloader INSTANCE = new ModelDownloader();
    }
}
