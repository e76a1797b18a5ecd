/*
 * Event type whose only constructor is protected and passes a null event name.
 */
package com.renvivel.ycf.flurry;

public class ApplyAutoBeautyEvent extends BaseEvent {
    protected ApplyAutoBeautyEvent(){
        super(null);
    }
}
