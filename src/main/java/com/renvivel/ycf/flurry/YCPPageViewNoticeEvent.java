/*
 * Logs a view of the notice page as a named event with no parameters.
 */
package com.renvivel.ycf.flurry;

public class YCPPageViewNoticeEvent extends BaseEvent {

	public YCPPageViewNoticeEvent() {
		super("YCP_PageView_Notice");
	}

}
