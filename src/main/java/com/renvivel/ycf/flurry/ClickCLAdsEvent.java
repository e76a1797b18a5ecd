/*
 * Event type whose only constructor is protected and passes a null event name.
 */
package com.renvivel.ycf.flurry;

public class ClickCLAdsEvent extends BaseEvent {

    protected ClickCLAdsEvent()
    {
        super(null);
    }
}
