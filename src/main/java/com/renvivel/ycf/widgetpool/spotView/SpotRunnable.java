/*
 * A Runnable whose run method does nothing at all when invoked.
 */
package com.renvivel.ycf.widgetpool.spotView;

class SpotRunnable implements Runnable
{
    @Override
    public void run()
    {
    }
}
