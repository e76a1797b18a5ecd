/*
 * Builds local file paths for DownloadItems under NetworkManager's secondary download folder. The
 * class itself is a DownloadUriTask subclass constructed with no URI, file or listener.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.download;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;

import java.io.File;

public class DownloadPaths extends DownloadUriTask {

    public interface DownloadListener {

        void onFileReady(File file, DownloadItem font);

        void onTaskSuccess(NetworkManager networkManager, DownloadItem version);

    }

    /**
     * Example with separator "/": folder "/sd", file name "a.ttf", timestamp 100 and guid "g" give
     * "/sd/download/a.ttf/100_g", so the file name becomes a directory.
     */
    public static final String buildFilePath(DownloadItem font) {
        final StringBuilder pathBuilder = new StringBuilder();
        String slash = Globals.fileSeparator;
        pathBuilder.append(NetworkManager.getSecondaryDownloadFolder()).append(slash)
                .append("download").append(slash)
                .append(font.getFileName());
        pathBuilder.append(slash).append(font.getTimestamp()).append("_").append(font.getGuid());
        return pathBuilder.toString();
    }

    protected DownloadPaths() {
        super(null, null, null);
    }

}
