/*
 * Reports a chosen collage category, passing its id and name unchanged as the CategoryId and
 * CategoryName parameters for FlurryAgentHelper.logEvent.
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class PopularityOfCollageCategories extends BaseEvent {
    public PopularityOfCollageCategories(String categoryId, String categoryName) {
        super("Populariry of collage categories");
        Map<String, String> map = new HashMap<>();
        map.put("CategoryName", categoryName);
        map.put("CategoryId", categoryId);
        setParams(map);
    }
}
