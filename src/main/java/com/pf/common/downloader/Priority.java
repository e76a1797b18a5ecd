package com.pf.common.downloader;

/**
 * Whether a download is waited for by the user (FOREGROUND) or runs ahead of need (BACKGROUND). The prefix starts a
 * task's queue order: every foreground task comes before every background one, and within one priority the older
 * task comes first.
 */
public enum Priority {
    FOREGROUND(0L),
    BACKGROUND(Long.MAX_VALUE / 2);

    final long prefix;

    Priority(long prefix) {
        this.prefix = prefix;
    }
}
