/*
 * Records whether the share page had a network connection, sending the flag as the text "true" or
 * "false" under IsConnected.
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class IsNetworkConnectedInSharePageEvent extends BaseEvent {
    public IsNetworkConnectedInSharePageEvent(boolean isConnected) {
        super("Is_Network_Connected_In_SharePage");
        Map<String, String> map = new HashMap<>();
        map.put("IsConnected", String.valueOf(isConnected));
        setParams(map);
    }
}
