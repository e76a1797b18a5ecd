package com.renvivel.analytics;

import com.renvivel.ycf.clflurry.BaseClEvent;

/**
 * An analytics event of the social feed: a subclass names it, hands its parameters to setParams
 * and sends it (through CLFlurryAgentHelper, like every BaseClEvent).
 */
public class AnalyticsEvent extends BaseClEvent {

    public AnalyticsEvent(String name) {
        super(name);
    }
}
