package com.renvivel.ycf.widgetpool.toolbar;

/**
 * What a page's top tool bar answers to: the back key, the end of an apply, and the enabled state
 * of its buttons (AutoBeautifierTopToolBar).
 */
public interface TopToolBarHandler {
    /** The hardware back key: leaves the page unless the status is busy. */
    void handleBackKey();

    /** The panel's effect has been applied: the bar opens the editor or leaves the page. */
    void onApplyComplete();

    void setTopButtonsEnabled(Boolean enabled);
}
