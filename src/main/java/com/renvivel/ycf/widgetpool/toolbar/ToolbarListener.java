/*
 * Declares an empty interface, so implementing classes take on no methods.
 */
package com.renvivel.ycf.widgetpool.toolbar;

public interface ToolbarListener
{
}
