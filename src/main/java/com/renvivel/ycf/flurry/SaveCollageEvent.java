/*
 * Reports a saved collage, sending its GUID as given and its item count as a decimal string, so 4
 * items send "4".
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class SaveCollageEvent extends BaseEvent {
    public SaveCollageEvent(String guid, int itemCount) {
        super("SaveCollage");
        Map<String, String> map = new HashMap<>();
        map.put("GUID", guid);
        map.put("ItemCount", String.valueOf(itemCount));
        setParams(map);
    }
}
