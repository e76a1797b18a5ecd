/*
 * Logs the effect template applied after the camera, using the category name itself as the
 * parameter key and the template name as its value.
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class YCPEffectTemplateAfterCameraApplyEvent extends BaseEvent {

	public YCPEffectTemplateAfterCameraApplyEvent(final int category ,final String templateName) {
		super("YCP_Effect_Template_after_Camera_Apply");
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
			// Parameters are set only when the category is 0 to 3 and the template name is
			// non-empty; category 1 with "T1" gives the map {"Scenery": "T1"}, anything else
			// leaves the event without parameters.
			if (templateName != null && !templateName.isEmpty()) {
				params.put(categoryName, templateName);
				setParams(params);
			}
		}
	}		
}
