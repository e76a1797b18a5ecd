/*
 * A sector-shaped progress view whose bitmap is decoded from a drawable resource right after
 * construction, whichever constructor is used.
 */
package com.renvivel.ycf.funcam;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.renvivel.ycf.R;

import w.SectorShapeView;

public final class LiveRecordingProgressView extends SectorShapeView {

    public LiveRecordingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBitmap();
    }

    public LiveRecordingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadBitmap();
    }

    private void loadBitmap() {
        // In the layout editor preview the decode is skipped and no bitmap is set.
        if (isInEditMode()) {
            return;
        }
        setBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.btn_cam_shot_n));
    }
}
