/*
 * Records that a beautify feature was applied, as an analytics event with a fixed name and one
 * parameter, "Feature Name", holding the feature's display string. The FeatureName enum is the
 * only source of allowed values. Each constant supplies its own text through the abstract
 * getDisplayName, and the constructor copies that text into a fresh map that it passes to
 * setParams.
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class YCPBeautifyUsageApplyEvent extends BaseEvent {

    /**
     * Constant names and recorded text differ in places: SkinTone becomes "Skin Tone" and RedEye
     * becomes "Red-Eye", while NoseEnhance stays "NoseEnhance" with no space. Editing a returned
     * string changes the recorded value; renaming a constant does not.
     */
    public enum FeatureName {
        InstantBeautify {
            @Override
            public String getDisplayName() {
                return "Instant Beautify";
            }
        },
        Effects {
            @Override
            public String getDisplayName() {
                return "Effects";
            }
        },
        Smoother {
            @Override
            public String getDisplayName() {
                return "Smoother";
            }
        },
        SkinTone {
            @Override
            public String getDisplayName() {
                return "Skin Tone";
            }
        },
        Reshaper {
            @Override
            public String getDisplayName() {
                return "Reshaper";
            }
        },
        Enlarger {
            @Override
            public String getDisplayName() {
                return "Enlarger";
            }
        },
        Contour {
            @Override
            public String getDisplayName() {
                return "Contour";
            }
        },
        NoseEnhance {
            @Override
            public String getDisplayName() {
                return "NoseEnhance";
            }
        },
        Smile {
            @Override
            public String getDisplayName() {
                return "Smile";
            }
        },
        Sparkle {
            @Override
            public String getDisplayName() {
                return "Sparkle";
            }
        },
        Acne {
            @Override
            public String getDisplayName() {
                return "Acne";
            }
        },
        Blush {
            @Override
            public String getDisplayName() {
                return "Blush";
            }
        },
        OilFree {
            @Override
            public String getDisplayName() {
                return "Oil Free";
            }
        },
        EyeBag {
            @Override
            public String getDisplayName() {
                return "Eye Bag";
            }
        },
        RedEye {
            @Override
            public String getDisplayName() {
                return "Red-Eye";
            }
        },
        Eyelid {
            @Override
            public String getDisplayName() {
                return "Eyelid";
            }
        },
        Taller {
            @Override
            public String getDisplayName() {
                return "Taller";
            }
        },
        Slim {
            @Override
            public String getDisplayName() {
                return "Slim";
            }
        },
        /**
         * Catch-all value, recorded with exactly the same spelling as the constant.
         */
        Unknow {
            @Override
            public String getDisplayName() {
                return "Unknow";
            }
        },
        ;

        public abstract String getDisplayName();
    }

    /**
     * A null featureName throws NullPointerException when getDisplayName is called; no other
     * validation is done.
     */
    public YCPBeautifyUsageApplyEvent(final FeatureName featureName) {
        super("YCP_Beautify_Usage_Apply");

        final Map<String, String> params = new HashMap<String, String>();
        // This key contains a space, unlike the "FeatureName" key used by the after-save event, so
        // parameters from the two events do not share a key.
        params.put("Feature Name", featureName.getDisplayName());

        setParams(params);
    }
}
