/*
 * Declares an empty interface, so implementing it requires no methods.
 */
package com.renvivel.ycf.widgetpool.toolbar;

public interface ToolBarMarker {
}
