/*
 * Holds an integer flags value set through a fluent setter.
 */
package com.lanroRel;

public class ExtraOptions {

    public int flags;

    /**
     * Returns this, so it can be chained like setFlags.
     */
    public ExtraOptions withDefaults(int defaultFlags) {
        // The defaults are ignored.
        return this;
    }

    public ExtraOptions setFlags (int flags) {
        this.flags = flags;
        return this;
    }
}
