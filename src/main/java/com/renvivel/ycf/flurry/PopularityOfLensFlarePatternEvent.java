/*
 * Reports a lens flare pattern choice, turning both ints into decimal strings, so index 3 and
 * progress 50 send "3" and "50".
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class PopularityOfLensFlarePatternEvent extends BaseEvent {
    public PopularityOfLensFlarePatternEvent(int patternIndex, int progress) {
        super("Populariry of Lens Flare patterns");
        Map<String, String> map = new HashMap<>();
        map.put("PatternIndex", String.valueOf(patternIndex));
        map.put("Progress", String.valueOf(progress));
        setParams(map);
    }
}
