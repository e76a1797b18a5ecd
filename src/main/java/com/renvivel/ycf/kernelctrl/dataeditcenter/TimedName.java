/*
 * Pairs a name with a timestamp; only the constructor clamps it, so -5 becomes -1 and 0 stays 0.
 */
package com.renvivel.ycf.kernelctrl.dataeditcenter;

public class TimedName
{
    public String name;
    public long   timestamp;    // Negative values are stored as -1.

    TimedName(String name, long timestamp)
    {
        this.timestamp = (timestamp < 0) ? -1 : timestamp;
        this.name = name;
    }
}
