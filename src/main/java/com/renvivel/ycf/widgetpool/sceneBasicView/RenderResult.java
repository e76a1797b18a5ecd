/*
 * Holds a background render's outcome: the bitmap, or the throwable that stopped it, with the
 * other field null.
 */
package com.renvivel.ycf.widgetpool.sceneBasicView;

import android.graphics.Bitmap;

final class RenderResult
{
    final Bitmap bitmap;
    final Throwable error;

    RenderResult(final Bitmap bitmap)
    {
        this.bitmap = bitmap;
        this.error = null;
    }

    RenderResult(final Throwable error)
    {
        this.bitmap = null;
        this.error = error;
    }
}
