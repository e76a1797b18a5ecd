/*
 * Reports a template download, mapping its category type to a short label sent as the Type
 * parameter.
 */
package com.renvivel.ycf.flurry;

import com.renvivel.ycf.database.more.types.CategoryType;

import java.util.HashMap;
import java.util.Map;

public class TemplateDownloadEvent extends BaseEvent {
    public TemplateDownloadEvent(final CategoryType type) {
        super("Popularity_of_templates");
        // IMAGECHEFS maps to "Scene" and BUBBLETEXT to "TextBubble", while EFFECTS, FRAMES and
        // COLLAGES map to the singular labels "Effect", "Frame" and "Collage".
        String typeName;
        if (type == CategoryType.EFFECTS) {
            typeName = "Effect";
        } else if (type == CategoryType.FRAMES) {
            typeName = "Frame";
        } else if (type == CategoryType.COLLAGES) {
            typeName = "Collage";
        } else if (type == CategoryType.IMAGECHEFS) {
            typeName = "Scene";
        } else if (type == CategoryType.BUBBLETEXT) {
            typeName = "TextBubble";
        } else {
            // Any other type returns before setParams is called, so no "Type" entry is added.
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("Type", typeName);
        setParams(map);
    }
}
