/*
 * A callback with a single no-argument action method and no result.
 */
package com.renvivel.ycf.widgetpool.adapter;

public interface ActionCallback {
    void onAction();
}
