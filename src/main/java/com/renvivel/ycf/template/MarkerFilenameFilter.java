package com.renvivel.ycf.template;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files whose name starts with a prefix, e.g. the SQLite master journals
 * ("<db name>-mj...") next to a database file.
 */
final class MarkerFilenameFilter implements FilenameFilter {
    private final String prefix;

    MarkerFilenameFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith(prefix);
    }
}
