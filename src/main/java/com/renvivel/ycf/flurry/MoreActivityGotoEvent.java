/*
 * Event with a null name, which FlurryAgentHelper.logEvent skips without sending.
 */
package com.renvivel.ycf.flurry;

public class MoreActivityGotoEvent extends BaseEvent {
    protected MoreActivityGotoEvent() {
        super(null);
    }
}
