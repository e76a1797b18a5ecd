package com.renvivel.ycf.kernelctrl.networkmanager.fetch;

import com.google.common.base.Joiner;

import java.util.Collection;

/**
 * Formats request parameter values the way the app's servers read them: a list is its items
 * joined with commas (like GetSkusTask's "type"), e.g. [3, 5, 8] gives "3,5,8"; null items are left out.
 */
public final class ParamFormatter {
    private ParamFormatter() {
    }

    public static String formatList(Collection<?> items) {
        return items == null ? "" : Joiner.on(",").skipNulls().join(items);
    }
}
