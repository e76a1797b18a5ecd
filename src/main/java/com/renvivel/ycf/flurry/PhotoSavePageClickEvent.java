/*
 * Records which button was clicked on the save page. The event name is built from a static
 * EventFrom value that setEventFrom derives from a YCPAfterSavePhotoEvent.SourceName, so that call
 * must come before construction. The button's readable display name goes into the "ButtonName"
 * param. Since eventFrom is static and never reset here, one setEventFrom call affects every later
 * click event until the next call.
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class PhotoSavePageClickEvent extends BaseEvent {
    /**
     * Each constant supplies the exact text sent for its button, and some differ from the constant
     * name: FaceBeautify sends "Face Beautify" and WhatsApp sends "What's App". Renaming a
     * constant leaves the reported data unchanged, but editing a display string changes it.
     */
    public enum ButtonName {
        Back {
            @Override
            public String getDisplayName() {
                return "Back";
            }
        },
        Home {
            @Override
            public String getDisplayName() {
                return "Home";
            }
        },
        Capture {
            @Override
            public String getDisplayName() {
                return "Capture";
            }
        },
        Library {
            @Override
            public String getDisplayName() {
                return "Library";
            }
        },
        FaceBeautify {
            @Override
            public String getDisplayName() {
                return "Face Beautify";
            }
        },
        PhotoEdit {
            @Override
            public String getDisplayName() {
                return "Photo Edit";
            }
        },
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
        BeautyCircle {
            @Override
            public String getDisplayName() {
                return "Beauty Circle";
            }
        },
        U {
            @Override
            public String getDisplayName() {
                return "U";
            }
        },
        Facebook {
            @Override
            public String getDisplayName() {
                return "Facebook";
            }
        },
        WhatsApp {
            @Override
            public String getDisplayName() {
                return "What's App";
            }
        },
        Instagram {
            @Override
            public String getDisplayName() {
                return "Instagram";
            }
        },
        WeChat {
            @Override
            public String getDisplayName() {
                return "WeChat";
            }
        },
        WeChatMoments {
            @Override
            public String getDisplayName() {
                return "WeChat Moments";
            }
        },
        Line {
            @Override
            public String getDisplayName() {
                return "Line";
            }
        },
        More {
            @Override
            public String getDisplayName() {
                return "More";
            }
        };

        public abstract String getDisplayName();
    }

    /**
     * Supplies the middle part of the event name; Camera maps to "Capture", not "Camera".
     */
    public enum EventFrom {
        Photo {
            @Override
            public String getDisplayName() {
                return "Photo";
            }
        },
        Camera {
            @Override
            public String getDisplayName() {
                return "Capture";
            }
        },
        Video {
            @Override
            public String getDisplayName() {
                return "Video";
            }
        };

        public abstract String getDisplayName();
    }

    /**
     * Defaults to Photo, so clicks before any setEventFrom call are reported as
     * YCP_Clicks_Photo_SavePage.
     */
    private static EventFrom eventFrom = EventFrom.Photo;

    /**
     * Only the Camera and Video source names get their own kinds; every other constant falls to
     * Photo. A null argument makes the enum switch throw NullPointerException.
     */
    public static void setEventFrom(YCPAfterSavePhotoEvent.SourceName sourceName) {
        switch (sourceName) {
            case Camera:
                eventFrom = EventFrom.Camera;
                break;
            case Video:
                eventFrom = EventFrom.Video;
                break;
            default:
                eventFrom = EventFrom.Photo;
                break;
        }
    }

    public PhotoSavePageClickEvent(ButtonName buttonName) {
        // For example, after setEventFrom with Camera, a Home click gives the name
        // "YCP_Clicks_Capture_SavePage" and ButtonName "Home".
        super("YCP_Clicks_" + eventFrom.getDisplayName() + "_SavePage");

        Map<String, String> params = new HashMap<>();
        params.put("ButtonName", buttonName.getDisplayName());
        setParams(params);
    }
}
