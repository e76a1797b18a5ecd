/*
 * Records a click on a beautify feature as an analytics event with one parameter, "Feature Name",
 * set to the clicked feature's display string. It follows the same pattern as the apply event: an
 * enum whose constants each override getDisplayName, and a constructor that builds a one-entry map
 * from that string and passes it to setParams. Its enum is a separate type with extra constants,
 * so values cannot be passed between the two events.
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class YCPBeautifyUsageClicksEvent extends BaseEvent {

    /**
     * Each constant's display string, not its name, is the value recorded.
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
        /**
         * Here the text has a space, "Nose Enhance", whereas the apply event's constant of the
         * same name returns "NoseEnhance", so the same feature is recorded with different values
         * by the two events.
         */
        NoseEnhance {
            @Override
            public String getDisplayName() {
                return "Nose Enhance";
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
         * Edit and Makeup appear only in this enum, not in the beautify apply enum.
         */
        Edit {
            @Override
            public String getDisplayName() {
                return "Edit";
            }
        },
        Makeup {
            @Override
            public String getDisplayName() {
                return "Makeup";
            }
        },
        /**
         * Catch-all value, recorded with the same spelling as the constant.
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
     * featureName must be non-null, because getDisplayName is called on it directly.
     */
    public YCPBeautifyUsageClicksEvent(final FeatureName featureName) {
        super("YCP_Beautify_Usage_Clicks");

        final Map<String, String> params = new HashMap<String, String>();
        params.put("Feature Name", featureName.getDisplayName());

        setParams(params);
    }
}
