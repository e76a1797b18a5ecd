/*
 * Reports how the user entered the collage feature. Callers store the entry point with
 * setSourceName, then report logs one event carrying that point's display name and resets the
 * field to None. Because the constructor is private, report is the only way to build this event.
 * The reset makes a second report do nothing until a new source is set.
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class CollageFromEvent extends BaseEvent {
    /**
     * Starts at Home_Collage, so a report before any setSourceName logs "From Launcher".
     */
    public static SourceName sourceName = SourceName.Home_Collage;

    public enum SourceName {
        Home_Collage {
            @Override
            public String getDisplayName() {
                return "From Launcher";
            }
        },
        Capture_Share_Collage {
            @Override
            public String getDisplayName() {
                return "After Capture";
            }
        },
        AfterBeautify {
            @Override
            public String getDisplayName() {
                return "After Beautify";
            }
        },
        AfterPhotoEdit {
            @Override
            public String getDisplayName() {
                return "After Photo Edit";
            }
        },
        FromTemplateStore {
            @Override
            public String getDisplayName() {
                return "From Teplate Store";
            }
        },
        None {
            @Override
            public String getDisplayName() {
                return "None";
            }
        };

        /**
         * Each constant supplies the readable text sent as SourceName; for example, AfterBeautify
         * sends "After Beautify".
         */
        public abstract String getDisplayName();
    }

    private CollageFromEvent() {
        super("How_do_users_enter_collage_feature?");

        Map<String, String> params = new HashMap<>();
        params.put("SourceName", sourceName.getDisplayName());

        setParams(params);
    }

    public static void setSourceName(SourceName name) {
        CollageFromEvent.sourceName = name;
    }

    public static void report(){
        // None marks that nothing is pending, so repeated report calls log at most once per set
        // source.
        if(CollageFromEvent.sourceName != SourceName.None) {
            // The event is built here, so its SourceName reflects the field before the reset
            // below.
            FlurryAgentHelper.logEvent(new CollageFromEvent());
            CollageFromEvent.sourceName = SourceName.None;
        }
    }

}
