/*
 * Records a click on a photo edit menu entry as an analytics event with one parameter, "Feature
 * Name", holding the entry's display string. The constructor reads getDisplayName from the given
 * constant and passes a one-entry map to setParams.
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class YCPPhotoEditUsageClicksEvent extends BaseEvent {

	public enum FeatureName {
		Edit {
			@Override
			public String getDisplayName() {
				return "Edit";
			}
		},
		Effects {
			@Override
			public String getDisplayName() {
				return "Effects";
			}
		},
		Frames {
			@Override
			public String getDisplayName() {
				return "Frames";
			}
		},
		Scene {
			@Override
			public String getDisplayName() {
				return "Scene";
			}
		},
		TextBubble {
			@Override
			public String getDisplayName() {
				return "Text Bubble";
			}
		},
		Brush {
			@Override
			public String getDisplayName() {
				return "Brush";
			}
		},
		MagicBrush {
			@Override
			public String getDisplayName() {
				return "Magic Brush";
			}
		}, 
		Overlay{
			@Override
			public String getDisplayName() {
				return "Overlay";
			}
		}, 
		Adjust{
			@Override
			public String getDisplayName() {
				return "Adjust";
			}
		}, 
		Blur{
			@Override
			public String getDisplayName() {
				return "Blur";
			}
		}, 
		Removal{
			@Override
			public String getDisplayName() {
				return "Removal";
			}
		}, 
		/**
		 * Beautify and Makeup appear here as entries alongside the edit tools, unlike in the apply
		 * enum.
		 */
		Beautify{
			@Override
			public String getDisplayName() {
				return "Beautify";
			}
		}, 
		Makeup{
			@Override
			public String getDisplayName() {
				return "Makeup";
			}
		};

		public abstract String getDisplayName();
	}

	/**
	 * A null featureName throws NullPointerException at getDisplayName.
	 */
	public YCPPhotoEditUsageClicksEvent(final FeatureName featureName) {
		super("YCP_PhotoEdit_Usage_Clicks");
		final Map<String, String> params = new HashMap<String, String>();
		params.put("Feature Name", featureName.getDisplayName());
		setParams(params);
	}
}
