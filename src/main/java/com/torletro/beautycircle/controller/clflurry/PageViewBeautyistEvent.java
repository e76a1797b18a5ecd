/*
 * Records a BC_PageView_Beautyist event with no parameters of its own: the constructor never calls
 * setParams, only addCommonParamsAndReport.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

public class PageViewBeautyistEvent extends AnalyticsEvent {

    // __EVENT_TAG__
    public static final String EVENT_TAG = "BC_PageView_Beautyist";

    public PageViewBeautyistEvent() {
        super(EVENT_TAG);

        addCommonParamsAndReport();
    }
}
