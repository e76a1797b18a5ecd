/*
 * A value object for one byte range of a download: where it starts, how long it is, how many bytes
 * have been copied, and the source URL and target. Its fields are set only in the constructor, and
 * DownloadPartDao converts it to and from database rows.
 */
package com.pf.common.downloader.f;

/**
 * A single part of a multi-part download.
 */
public final class DownloadPart {
    /**
     * Offsets and lengths are int, so each value is limited to 2^31-1 bytes.
     */
    private int    startByte;
    private int    partLength;
    private int    copiedBytes;
    private String downloadUrl;
    private String downloadTarget;

    public DownloadPart(int startByte, int partLength,
                        int copiedBytes, String downloadUrl, String downloadTarget) {
        this.startByte = startByte;
        this.partLength = partLength;
        this.copiedBytes = copiedBytes;
        this.downloadUrl = downloadUrl;
        this.downloadTarget = downloadTarget;
    }

    public String getDownloadTarget() {
        return downloadTarget;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getCopiedBytes() {
        return copiedBytes;
    }

    public int getPartLength() {
        return partLength;
    }

    public int getStartByte() {
        return startByte;
    }
}
