/*
 * Records which feature a saved photo came from, using a static source that callers set beforehand
 * with setSource. logEvent reads that shared value, skips the event when it is None, and otherwise
 * builds an event whose constructor copies the source's label into the SourceName parameter.
 */
package com.renvivel.ycf.flurry;

import com.pf.common.utility.Log;

import java.util.HashMap;
import java.util.Map;

public class SavePhotoFromEvent extends BaseEvent {

    /**
     * Each constant supplies its own label; PhotoEdit's label is "Photo Edit", with a space,
     * unlike its constant name.
     */
    public enum SourceName {
        Camera {
            @Override
            public String getLabel() {
                return "Camera";
            }
        },
        PhotoEdit {
            @Override
            public String getLabel() {
                return "Photo Edit";
            }
        },
        Beautify {
            @Override
            public String getLabel() {
                return "Beautify";
            }
        },
        Collage {
            @Override
            public String getLabel() {
                return "Collage";
            }
        },
        None {
            @Override
            public String getLabel() {
                return "None";
            }
        };

        public abstract String getLabel();
    }

    /**
     * Shared by every caller and never reset in this class, so a source stays in effect until
     * setSource changes it.
     */
    public static SourceName currentSource = SourceName.Camera;

    private SavePhotoFromEvent() {
        super("Which feature was used when user save the photo?");
        Log.i("BC_LOG", "curSource=" + currentSource);
        Map<String, String> map = new HashMap<>();
        map.put("SourceName", currentSource.getLabel());
        setParams(map);
    }

    public static void setSource(SourceName source) {
        currentSource = source;
    }

    public static void logEvent() {
        if (currentSource != SourceName.None) {
            FlurryAgentHelper.logEvent(new SavePhotoFromEvent());
        }
    }

}
