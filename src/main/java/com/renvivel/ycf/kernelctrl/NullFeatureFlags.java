/*
 * A singleton whose flags always report off: isEnabled and isReady return false, and getOffset and
 * getCount return -1. The holder class creates the instance on the first getInstance call.
 */
package com.renvivel.ycf.kernelctrl;

/**
 * Null feature flags
 */
@Deprecated
public class NullFeatureFlags
{
    private static class InstanceHolder
    {
        private static final NullFeatureFlags instance = new NullFeatureFlags();
    }

    public static NullFeatureFlags getInstance()
    {
        return InstanceHolder.instance;
    }

    private NullFeatureFlags()
    {
    }

    @Deprecated
    public boolean isEnabled()
    {
        return false;
    }

    @Deprecated
    public long getOffset()
    {
        return -1 ;
    }

    @Deprecated
    public long getCount()
    {
        return -1;
    }

    @Deprecated
    public boolean isReady()
    {
        return false;
    }
}
