/*
 * Reports the settings of a text bubble pattern as string parameters for
 * FlurryAgentHelper.logEvent.
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class PopularityOfTextBubblePatternEvent extends BaseEvent {
	public PopularityOfTextBubblePatternEvent(final String guid, final String fontName,
			final int fontColor, final int fontBorderColor, final int imageOpacity,
			final int fontOpacity, final int fontBorderOpacity) {
		super("Populariry of Text Bubble patterns");
		
		Map<String, String>  map = new HashMap<>();
		map.put("GUID", guid);
		// String.valueOf turns a null font name into the text "null", unlike the GUID above, which
		// is stored as given.
		map.put("FontName", String.valueOf(fontName));
		// Colors are written as unsigned hex with no prefix, so 0xFFFF0000 becomes "ffff0000"; the
		// opacities below stay decimal.
		map.put("FontColor", String.format("%x", fontColor));
		map.put("FontBorderColor", String.format("%x", fontBorderColor));
		map.put("ImageOpacity", String.valueOf(imageOpacity));
		map.put("FontOpacity", String.valueOf(fontOpacity));
		map.put("FontBorderOpacity", String.valueOf(fontBorderOpacity));
		setParams(map);
	}
}
