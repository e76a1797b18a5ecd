/*
 * Reports a light leak pattern choice, turning index and progress into decimal strings, so 2 and
 * 75 send "2" and "75".
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class PopularityOfLightLeakPatternEvent extends BaseEvent {
    public PopularityOfLightLeakPatternEvent(int index, int progress) {
        super("Populariry of Light Leak patterns");
        Map<String, String> map = new HashMap<>();
        map.put("Index", String.valueOf(index));
        map.put("Progress", String.valueOf(progress));
        setParams(map);
    }
}
