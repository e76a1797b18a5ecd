/*
 * Immutable key/value events for downloads. The base type rejects a null key or value when it is
 * built. DownloadProgress pairs a download identity with a progress fraction, and DownloadResult
 * pairs it with the downloaded file.
 */
package com.pf.common.network;

import com.pf.common.network.DownloadTask.DownloadIdentity;
import com.pf.common.objects.ObjectHelper;

import java.io.File;

public class DownloadEvent<K,V> {

    final K key;
    final V value;

    /**
     * Package-private, so only the nested event types and other code in this package can create
     * events.
     */
    DownloadEvent(K key, V value) {
        super();
        ObjectHelper.checkNotNull(key);
        this.key = key;
        ObjectHelper.checkNotNull(value);
        this.value = value;
    }

    public final V getValue() {
        return this.value;
    }

    static public class DownloadProgress extends DownloadEvent<DownloadIdentity, Double> {
        public DownloadProgress(DownloadIdentity key, Double value) {
            super(key, value);
        }
    }

    static public class DownloadResult extends DownloadEvent<DownloadIdentity, File> {
        public DownloadResult(DownloadIdentity key, File value) {
            super(key, value);
        }

        public File getFile() {
            return this.value;
        }
    }
}
