/*
 * Records a rotation as "ApplyRotate", with the orientation text stored unchanged under
 * "Orientation".
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class ApplyRotateEvent extends BaseEvent {

    public ApplyRotateEvent(String orientation) {
        super("ApplyRotate");

        Map<String, String> params = new HashMap<>();
        params.put("Orientation", orientation);

        setParams(params);
    }

}
