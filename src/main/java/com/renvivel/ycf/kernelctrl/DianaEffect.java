package com.renvivel.ycf.kernelctrl;

import com.renvivel.ycf.kernelctrl.viewengine.RenderResult;

/**
 * A Diana (eyes, skin tone) effect of its own, apart from the helper the screen uses: a panel
 * renders the saved result with it at full size.
 */
public class DianaEffect extends DianaHelper {
    /** What the effect made: the blended (or output) buffer while an effect is applied, else the original. */
    public RenderResult getResult() {
        return getActiveOutputBuffer();
    }
}
