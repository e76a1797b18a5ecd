/*
 * Collects the settings for a multi-part download through chained setters, and build() hands the
 * whole builder to the MultiPartTaskManager constructor, which reads the package-private fields
 * directly; only setFileSize, setPriority and setOnPartStart check their input.
 */
package com.pf.common.downloader;

import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.objects.ObjectHelper;

import java.io.File;
import java.net.URI;

public final class MultiPartTaskBuilder {

    URI uri;
    File file;
    int fileSize;
    Object key;
    SettableFuture<Void> onPartStart;
    boolean wifiOnly;
    boolean allowResume;
    /**
     * Defaults to FOREGROUND, and setPriority rejects null, so this field is never null.
     */
    Priority priority = Priority.FOREGROUND;
    /**
     * Not range-checked here, so zero or negative values reach the manager unchanged.
     */
    int partCount = 0;

    /**
     * Supplied by TaskExecutor.newTaskBuilder and passed on together with the rest of the builder.
     */
    final TaskExecutor2 executor;

    MultiPartTaskBuilder(TaskExecutor2 executor) {
        this.executor = executor;
    }

    @SuppressWarnings("WeakerAccess")
    public MultiPartTaskManager build() {
        return new MultiPartTaskManager(this);
    }

    public MultiPartTaskBuilder setTarget(URI uri, File file) {
        this.uri = uri;
        this.file = file;
        return this;
    }

    public MultiPartTaskBuilder setAllowResume(boolean allowResume) {
        this.allowResume = allowResume;
        return this;
    }

    @SuppressWarnings("WeakerAccess")
    public MultiPartTaskBuilder setFileSize(int sz) {
        // Zero is accepted and only negative sizes throw; for example, -1 fails with the message
        // "fileSize=-1 < 0".
        if (sz < 0) {
            throw new IllegalArgumentException("fileSize=" + sz + " < 0");
        }

        this.fileSize = sz;

        return this;
    }

    public MultiPartTaskBuilder setKey(Object key) {
        this.key = key;
        return this;
    }

    public MultiPartTaskBuilder setPriority(Priority priority) {
        ObjectHelper.checkNotNullWithMessage(priority, "priority == null");
        this.priority = priority;
        return this;
    }

    public MultiPartTaskBuilder setOnPartStart(SettableFuture<Void> onPartStart) {
        ObjectHelper.checkNotNullWithMessage(onPartStart, "onPartStart == null");
        this.onPartStart = onPartStart;
        return this;
    }

    public MultiPartTaskBuilder setPartCount(int partCount) {
        this.partCount = partCount;
        return this;
    }

    public MultiPartTaskBuilder setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
        return this;
    }
}
