package com.renvivel.ycf.kernelctrl.panel;

/**
 * A viewer shown on a panel page ({@link BasePanelFragment}): the page hands it out so that it
 * can be redrawn when the image or its edit changes.
 */
public interface ViewerCallback {
    /** Shows the image again as its current edit says. */
    void refresh();
}
