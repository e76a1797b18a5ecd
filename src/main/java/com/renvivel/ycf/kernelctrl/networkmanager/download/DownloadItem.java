/*
 * Exposes a download's timestamp, URI, file name and guid to path builders.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.download;

import java.net.URI;

public interface DownloadItem {
    public long getTimestamp();
    public URI getUri();
    public String getFileName();
    public String getGuid();
}
