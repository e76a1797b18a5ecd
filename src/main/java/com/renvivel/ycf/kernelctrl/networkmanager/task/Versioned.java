/*
 * Gives an implementing type a single long version through getVersion.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

public interface Versioned
{
    long getVersion();
}
