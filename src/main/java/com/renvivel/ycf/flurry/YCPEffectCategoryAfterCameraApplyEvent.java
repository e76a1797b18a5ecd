/*
 * Logs which effect category was applied after the camera, mapping the integer codes 0 to 3 to
 * Portrait, Scenery, Food and Artistic under "Category Name".
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class YCPEffectCategoryAfterCameraApplyEvent extends BaseEvent {

	public YCPEffectCategoryAfterCameraApplyEvent(final int category) {
		super("YCP_Effect_Category_after_Camera_Apply");
		// Codes outside 0 to 3 skip the block, so setParams is never called and the event carries
		// only its name; for example 2 yields "Food", while 4 or -1 adds nothing.
		if (category >= 0 && category <= 3) {
			final Map<String, String> params = new HashMap<String, String>();
			String categoryName = null;
			if (category==0) {
				categoryName = "Portrait";
			} else if (category==1) {
				categoryName = "Scenery";
			} else if (category==2) {
				categoryName = "Food";
			} else if (category==3) {
				categoryName = "Artistic";
			}
			params.put("Category Name", categoryName);
			setParams(params);
		}
	}		
}
