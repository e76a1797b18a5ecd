/*
 * Holds one random UUID, created when this constant-free enum loads.
 */
package com.renvivel.ycf.kernelctrl;

import java.util.UUID;

public enum Camera {;
    public static final UUID uniqueId = UUID.randomUUID();
}
