/*
 * A Runnable whose run method does nothing, for use as a no-op callback.
 */
package com.renvivel.ycf.widgetpool.panel.framepanel;

class EmptyRunnable implements Runnable
{
	@Override
	public void run()
	{
	}
}
