/*
 * Sector-shaped view whose bitmap is decoded from the download progress drawable by both
 * constructors.
 */
package com.renvivel.ycf.funcam;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.renvivel.ycf.R;

import w.SectorShapeView;

public final class DownloadProgressView extends SectorShapeView
{
    public DownloadProgressView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        loadBitmap();
    }

    public DownloadProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        loadBitmap();
    }

    private void loadBitmap()
    {
        // In the layout editor the resource is not decoded, so no bitmap is set there.
        if (isInEditMode())
            return;
        setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.fun_sticker_download_progress));
    }
}
