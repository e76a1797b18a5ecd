/*
 * Holds a single preferences store named "BeautyCircle", and getPrefs and getInstance both return
 * it.
 */
package com.torletro.beautycircle;

import com.pf.common.utility.NamedPreferences;

/**
 * Shared preferences for BeautyCircle Lib data
 */
public class BcPreferences extends NamedPreferences {
    /**
     * The holder class loads, and so builds INSTANCE, only on the first accessor call.
     */
    private static class InstanceHolder {
        static final BcPreferences INSTANCE = new BcPreferences("BeautyCircle");
    }

    public static BcPreferences getPrefs() {
        return InstanceHolder.INSTANCE;
    }

    public static BcPreferences getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private BcPreferences(String name) {
        super(name);
    }
}
