/*
 * Process-wide registry that maps download identities to units, guarded by the enum instance's
 * lock. register stores a unit under a key that is neither null nor NULL_KEY, replacing any
 * earlier unit for that key. It drops the entry when the unit's completion callback reports that
 * the unit has finished.
 */
package com.pf.common.network;

import com.pf.common.concurrent.CallingThread;
import com.pf.common.guava.FutureSuccessCallback;
import com.pf.common.guava.FutureUtils;
import com.pf.common.network.DownloadTask.DownloadIdentity;
import com.pf.common.objects.ObjectHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public enum DownloadUnitHolder {
    INSTANCE;

    private final Map<DownloadIdentity, DownloadSource> downloadUnits = new HashMap<>();

    private void checkKey(DownloadIdentity key) {
        ObjectHelper.checkNotNull(key);
        if (key == DownloadKey.NULL_KEY) {
            throw new IllegalArgumentException(
                    "Don't use NULL key in holder");
        }
    }

    private synchronized void removeUnit(DownloadIdentity key) {
        downloadUnits.remove(key);
    }

    public synchronized void register(
            final DownloadIdentity key, final DownloadUnit unit) {

        checkKey(key);
        ObjectHelper.checkNotNull(unit);
        downloadUnits.put(key, unit);

        FutureUtils.addCallback(unit.getCompletion(), new FutureSuccessCallback<File>() {
            @Override
            public void onSuccess(File file) {
            }

            @Override
            public void onFailure(Throwable t) {
            }

            // Removes the entry only if the key still maps to this unit, so a newer unit
            // registered under the same key survives the older one's completion.
            @Override
            public void onFinished() {
                synchronized (DownloadUnitHolder.this) {
                    if (downloadUnits.get(key) == unit) {
                        removeUnit(key);
                    }
                }
            }
        }, CallingThread.ANY);
    }
}
