/*
 * Event type whose only constructor is protected and passes a null event name.
 */
package com.renvivel.ycf.flurry;

public class CameraIntentFromEvent extends BaseEvent {
    protected CameraIntentFromEvent(){
        super(null);
    }
}
