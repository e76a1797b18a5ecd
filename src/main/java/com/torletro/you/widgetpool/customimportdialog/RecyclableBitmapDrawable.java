/*
 * Counts holds on a BitmapDrawable and recycles its bitmap after the last hold is released.
 * Recycling needs both counters to be zero or less, at least one hold in the past, and a bitmap
 * that is not already recycled.
 */
package com.torletro.you.widgetpool.customimportdialog;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class RecyclableBitmapDrawable extends BitmapDrawable {

	private int viewCount;
	private int holdCount;
	private boolean wasHeld;

	private synchronized void recycleIfUnused() {
		if (viewCount <= 0 && holdCount <= 0 && wasHeld && isBitmapAlive()) {
			this.getBitmap().recycle();
		}
	}

	private synchronized boolean isBitmapAlive() {
		Bitmap b = this.getBitmap(); 
		return (b != null && ! b.isRecycled());
	}

	public void setHeld(boolean held) {
		synchronized (this) {
			if (held) {
				++holdCount;
				wasHeld = true;
			} else {
				--holdCount;
			}
		}

		// Runs after the counter update, so releasing the last hold recycles the bitmap straight
		// away.
		recycleIfUnused();
	}
}
