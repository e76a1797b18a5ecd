/*
 * Records that a photo edit feature was applied, as an analytics event with one parameter,
 * "Feature Name", holding the feature's display string. FeatureName lists the apply-level tools,
 * each constant overriding the abstract getDisplayName. The constructor reads that string and
 * passes a one-entry map to setParams.
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class YCPPhotoEditUsageApplyEvent extends BaseEvent {

	/**
	 * Display strings are the recorded values, so AutoTone is logged as "Auto Tone" and TextBubble
	 * as "Text Bubble"; editing a string changes the recorded data, while renaming a constant does
	 * not.
	 */
	public enum FeatureName {
		Crop {
			@Override
			public String getDisplayName() {
				return "Crop";
			}
		},
		Rotate {
			@Override
			public String getDisplayName() {
				return "Rotate";
			}
		},
		AutoTone {
			@Override
			public String getDisplayName() {
				return "Auto Tone";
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
		LensFlare {
			@Override
			public String getDisplayName() {
				return "Lens Flare";
			}
		},
		LightLeak {
			@Override
			public String getDisplayName() {
				return "Light Leak";
			}
		},
		Grunge {
			@Override
			public String getDisplayName() {
				return "Grunge";
			}
		},
		Scratch {
			@Override
			public String getDisplayName() {
				return "Scratch";
			}
		},
		
		/**
		 * WhiteBalance, Tone, Saturation, HDR and Vignette are separate values here, while the
		 * click event groups tools differently, having for example an Adjust constant and no Crop.
		 */
		WhiteBalance {
			@Override
			public String getDisplayName() {
				return "White Balance";
			}
		},
        Tone {
            @Override
            public String getDisplayName() {
                return "Tone";
            }
        },
        Saturation {
            @Override
            public String getDisplayName() {
                return "Saturation";
            }
        },
        HDR {
            @Override
            public String getDisplayName() {
                return "HDR";
            }
        },
        Vignette {
            @Override
            public String getDisplayName() {
                return "Vignette";
            }
        },
		
		Blur{
			@Override
			public String getDisplayName(){
				return "Blur";
			}
		},
		
		Removal{
			@Override
			public String getDisplayName(){
				return "Removal";
			}
		};

		public abstract String getDisplayName();
	}

	/**
	 * featureName must be non-null; getDisplayName is called on it with no check.
	 */
	public YCPPhotoEditUsageApplyEvent(final FeatureName featureName) {
		super("YCP_PhotoEdit_Usage_Apply");
		final Map<String, String> params = new HashMap<String, String>();
		params.put("Feature Name", featureName.getDisplayName());
		setParams(params);
	}
}
