/*
 * Reports a welcome page view with no parameters, sent on construction.
 */
package com.torletro.beautycircle.controller.clflurry;

import com.renvivel.analytics.AnalyticsEvent;

public class PageViewWelcome extends AnalyticsEvent {

	public PageViewWelcome() {
		super("BC_PageView_WelcomePage");
		send();
	}
}
