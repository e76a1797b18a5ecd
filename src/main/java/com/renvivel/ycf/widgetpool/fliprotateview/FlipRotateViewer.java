package com.renvivel.ycf.widgetpool.fliprotateview;

import android.content.Context;
import android.util.AttributeSet;

import com.renvivel.ycf.kernelctrl.behavior.RegisteredObject;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageViewer;

import java.util.UUID;

/**
 * Image viewer used by the flip and rotate panel. It keeps no behavior state of its own.
 */
public class FlipRotateViewer extends ImageViewer implements RegisteredObject {

    /**
     * Static field, so every instance returns the same id, generated once when the class loads.
     */
    public static UUID viewId = UUID.randomUUID();

    public FlipRotateViewer(Context context) {
        super(context, null);
    }

    public FlipRotateViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlipRotateViewer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UUID getViewID() {
        return viewId;
    }

    @Override
    public void reset(){}

    @Override
    public void setBehavior(UUID viewId){}

    /**
     * Always returns null, so callers must handle having no behavior.
     */
    public UUID getCurrentBehavior(){
        return null;
    }
}
