/*
 * In-camera counterpart of the after-camera template event: the template name is stored under the
 * category's name as key.
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class YCPEffectTemplateInCameraApplyEvent extends BaseEvent {

	public YCPEffectTemplateInCameraApplyEvent(final int category ,final String templateName) {
		super("YCP_Effect_Template_in_Camera_Apply");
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
			// A null or empty templateName, or a category outside 0 to 3, means setParams is never
			// called; category 3 with "T2" stores {"Artistic": "T2"}.
			if (templateName != null && !templateName.isEmpty()) {
				params.put(categoryName, templateName);
				setParams(params);
			}
		}
	}		
}
