/*
 * Collects download settings through chained setters and turns them into a running download: start
 * builds a FileDownloadHandle that reads these package-private fields, executes it on the given
 * manager, and only afterwards registers it under its key when registerGlobally is set.
 */
package com.pf.common.network;

import com.pf.common.objects.ObjectHelper;

import java.io.File;
import java.net.URI;

public final class FileDownloadBuilder {
    File file;
    URI uri;
    File destDir;
    int parallelism;
    /**
     * Integer.MAX_VALUE marks "no limit"; FileDownloadHandle passes the value on to the task only
     * when it differs.
     */
    int speedLimit  = Integer.MAX_VALUE;
    NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
    DownloadTask.DownloadIdentity key = DownloadKey.NULL_KEY;
    DownloadListener policy = DownloadListener.NO_OP;
    private boolean registerGlobally;
    boolean keepOnFailure;
    boolean resumable;

    public FileDownloadBuilder setFile(File file){
        this.file = ObjectHelper.checkNotNull(file);
        return this;
    }

    public FileDownloadBuilder setPriority(NetworkTaskManager.TaskPriority priority){
        this.priority = ObjectHelper.checkNotNullWithMessage(priority, "priority can't be null");
        return this;
    }

    public FileDownloadBuilder setUri(URI uri){
        this.uri = ObjectHelper.checkNotNull(uri);
        return this;
    }

    public DownloadSource start(NetworkTaskManager downloader){
        FileDownloadHandle handle = new FileDownloadHandle(this);
        handle.execute(downloader);

        if (this.registerGlobally) {
            DownloadUnitHolder.INSTANCE.register(key,handle);
        }

        return handle;
    }
}
