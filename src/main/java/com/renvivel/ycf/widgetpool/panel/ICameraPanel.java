/*
 * Holds only the fling directions a camera panel can report.
 */
package com.renvivel.ycf.widgetpool.panel;

public interface ICameraPanel {
	enum FlingDirection { LEFT, RIGHT, UP, DOWN };
}
