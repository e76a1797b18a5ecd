/*
 * Builds an after-save-photo analytics event whose name depends on where the photo was saved and
 * whose single parameter records the chosen feature. SourceName only steers the event name, while
 * FeatureName supplies the value stored under the key "FeatureName". The constructor does all the
 * work: it passes a base name to BaseEvent, then calls setEventName with a source-specific name or
 * null, logs the result and hands over the parameter map.
 */
package com.renvivel.ycf.flurry;

import com.pf.common.utility.Log;

import java.util.HashMap;
import java.util.Map;

public class YCPAfterSavePhotoEvent extends BaseEvent {

    /**
     * Only Beautify and PhotoEdit lead to a distinct event name; every other constant, None
     * included, ends in the null branch of the constructor.
     */
    public enum SourceName {
        Camera,
        Video,
        PhotoEdit,
        Beautify,
        Collage,
        Scene,
        None
    }

    /**
     * Each constant overrides getDisplayName, and that string, not the constant's name, is what
     * gets stored and logged, so SocialNetwork is recorded as "Social Network".
     */
    public enum FeatureName {
        Makeup {
            @Override
            public String getDisplayName() {
                return "Makeup";
            }
        },
        Collage {
            @Override
            public String getDisplayName() {
                return "Collage";
            }
        },
        Scene {
            @Override
            public String getDisplayName() {
                return "Scene";
            }
        },
        U {
            @Override
            public String getDisplayName() {
                return "U";
            }
        },
        SocialNetwork {
            @Override
            public String getDisplayName() {
                return "Social Network";
            }
        },
        Home {
            @Override
            public String getDisplayName() {
                return "Home";
            }
        },
        Close {
            @Override
            public String getDisplayName() {
                return "Close";
            }
        },
        BeautyCircle {
            @Override
            public String getDisplayName() {
                return "Beauty Circle";
            }
        },
        None {
            @Override
            public String getDisplayName() {
                return "None";
            }
        },
        ;

        public abstract String getDisplayName();
    }

    public YCPAfterSavePhotoEvent(final SourceName sourceName, final FeatureName featureName) {
        super("YCP_AfterSavePhoto");

        if (sourceName == SourceName.Beautify) {
            setEventName("YCP_AfterSavePhoto_From_Beautify");
        } else if (sourceName == SourceName.PhotoEdit) {
            setEventName("YCP_AfterSavePhoto_From_PhotoEdit");
        } else {
            setEventName((String) null);
        }

        final Map<String, String> params = new HashMap<String, String>();
        // featureName must not be null, since getDisplayName is called on it here and again in the
        // log line below.
        params.put("FeatureName", featureName.getDisplayName());
        Log.d("BC_LOG", "eventName=" + getEventName() + ", featureName=" + featureName.getDisplayName());
        setParams(params);
    }
}
