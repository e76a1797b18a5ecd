/*
 * Logs a view of the app recommendation page as a named event with no parameters.
 */
package com.renvivel.ycf.flurry;

public class YCPPageViewAPPRecommendEvent extends BaseEvent {

	public YCPPageViewAPPRecommendEvent() {
		super("YCP_PageView_App_Recommend");
	}

}
