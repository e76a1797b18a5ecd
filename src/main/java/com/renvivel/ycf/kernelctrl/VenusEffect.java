package com.renvivel.ycf.kernelctrl;

import com.renvivel.ycf.kernelctrl.viewengine.RenderResult;

/**
 * A Venus (face beautify) effect of its own, apart from the helper the screen uses: a panel
 * renders the saved result with it at full size (initBeautify on the full-size source, one
 * apply, then getResult).
 */
public class VenusEffect extends VenusHelper {
    /** The buffer the effect rendered into (null before initBeautify). */
    public RenderResult getResult() {
        return getDstImageBuffer();
    }

    /**
     * The effect renders for saving and is not shown: its result stays in dst (getResult) and
     * the view engine keeps what the screen's helper gave it.
     */
    @Override
    protected void replaceSourceBuffer(RenderResult buffer) {
    }

    /** Frees the effect's source and result buffers. */
    public void releaseEngine() {
        releaseBuffers();
    }
}
