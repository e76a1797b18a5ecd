/*
 * Marker interface with no methods, implemented by TopToolBar.
 */
package com.renvivel.ycf.widgetpool.toolbar;

public interface ToolBarHost {
}
