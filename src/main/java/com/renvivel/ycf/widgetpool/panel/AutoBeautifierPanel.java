package com.renvivel.ycf.widgetpool.panel;

/**
 * The effect panel that the auto beautifier's top tool bar drives (AutoBeautifierTopToolBar.setPanel):
 * the bar's apply/advance buttons commit the panel's effect through {@link #apply}, and leaving the
 * page releases it.
 */
public interface AutoBeautifierPanel {
    /**
     * Commits the panel's current effect to the image; onApplied runs once it is done (on the main
     * thread).
     */
    void apply(Runnable onApplied);

    /** Frees what the panel holds (buffers, listeners); the panel is not used afterwards. */
    void release();
}
