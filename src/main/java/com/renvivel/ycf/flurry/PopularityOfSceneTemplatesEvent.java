/*
 * Reports a chosen scene template, sending its name unchanged under the key "Template Name", which
 * contains a space.
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class PopularityOfSceneTemplatesEvent extends BaseEvent {
  public PopularityOfSceneTemplatesEvent(String templateName) {
    super("Populariry of Scene templates");
    Map<String, String> map = new HashMap<>();
    map.put("Template Name", templateName);
    setParams(map);
  }
};
