/*
 * Reports YCF_LiveCam events whose parameters are built from static camera-session state. Callers
 * set that state through the static setters: start time, sticker GUID, facing, mode, face value
 * and record time. Each constructor then writes source, lets the Operation add operation, mode,
 * record_status and its own extras, and adds ver=5. Because the state is shared and static, every
 * event reads whatever was last set, and building an event also replaces the stored source that
 * getSource returns.
 */
package com.renvivel.ycf.clflurry;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.renvivel.ycf.funcam.CameraUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class YCF_LiveCamEvent extends EventRecord {
    /**
     * Starts as AS_LAUNCHER and is overwritten by every constructor call and by setSource.
     */
    private static Source source = Source.AS_LAUNCHER;
    /**
     * Wall-clock milliseconds from setStartTime that staytime is measured from; while it is still
     * zero, staytime equals the full current epoch time.
     */
    private static long startTime;
    /**
     * Sent as sticker_guid by CAPTURE, STICKER_CLICK, RECORD_START, TRY and DOWNLOAD; it stays
     * empty until setStickerGuid runs.
     */
    private static String stickerGuid = "";
    private static CameraFacing cameraFacing = CameraFacing.FRONT_CAMERA;
    private static CameraMode cameraMode = CameraMode.CAMERA;
    /**
     * Sent as with_face only by CAPTURE, reported as the int given.
     */
    private static int withFace;
    /**
     * Sent as record_time only by RECORD_END, exactly as set.
     */
    private static long recordTime;
    /**
     * Operations that omit the mode parameter; all others report the current cameraMode.
     */
    private static final List<Operation> noModeOperations = ImmutableList.of(
            Operation.SHOW,
            Operation.SWIPE_LEFT,
            Operation.SWIPE_RIGHT,
            Operation.DOWNLOAD);

    /**
     * Operations that omit record_status; SHOW is absent here, so it still reports recording state
     * even though it skips mode.
     */
    private static final Set<Operation> noRecordStatusOperations = ImmutableSet.of(
            Operation.SWIPE_LEFT,
            Operation.SWIPE_RIGHT,
            Operation.DOWNLOAD);

    public YCF_LiveCamEvent(Source source, Operation operation) {
        super("YCF_LiveCam");
        // Stores the given source statically, so getSource and later readers see the source of the
        // most recent event.
        YCF_LiveCamEvent.source = source;
        final Map<String, String> tempParams = new HashMap<>();
        source.addParams(tempParams);
        operation.addParams(tempParams);
        tempParams.put("ver", "5");
        buildParameters(tempParams);
    }

    public static void setCameraFacing(CameraFacing cameraFacing) {
        YCF_LiveCamEvent.cameraFacing = cameraFacing;
    }

    public static void setCameraMode(CameraMode cameraMode) {
        YCF_LiveCamEvent.cameraMode = cameraMode;
    }

    public static void setWithFace(int withFace) {
        YCF_LiveCamEvent.withFace = withFace;
    }

    public static void setRecordTime(long recordTime) {
        YCF_LiveCamEvent.recordTime = recordTime;
    }

    public static void setSource(Source source) {
        YCF_LiveCamEvent.source = source;
    }

    public static void setStartTime(long startTime) {
        YCF_LiveCamEvent.startTime = startTime;
    }

    public static void setStickerGuid(String stickerGuid) {
        YCF_LiveCamEvent.stickerGuid = stickerGuid;
    }

    public static Source getSource() {
        return source;
    }

    public enum Operation {
        SHOW("show"),
        /**
         * CAPTURE adds the most keys: facing, sticker, staytime and with_face, on top of the
         * shared operation, mode and record_status keys.
         */
        CAPTURE("capture") {
            @Override
            public void addParams(Map<String, String> tempParams) {
                super.addParams(tempParams);
                tempParams.put("camera", cameraFacing.getFacing());
                tempParams.put("sticker_guid", stickerGuid);
                // Example: a startTime of 1000 and a current time of 4500 give a staytime of 3500
                // milliseconds.
                tempParams.put("staytime", String.valueOf(System.currentTimeMillis() - startTime));
                tempParams.put("with_face", String.valueOf(withFace));
            }
        },
        BACK("back") {
            @Override
            public void addParams(Map<String, String> tempParams) {
                super.addParams(tempParams);
                tempParams.put("staytime", String.valueOf(System.currentTimeMillis() - startTime));
            }
        },
        STICKER_CLICK("stickerclick") {
            @Override
            public void addParams(Map<String, String> tempParams) {
                super.addParams(tempParams);
                tempParams.put("sticker_guid", stickerGuid);
            }
        },
        RECORD_START("record_start") {
            @Override
            public void addParams(Map<String, String> tempParams) {
                super.addParams(tempParams);
                tempParams.put("sticker_guid", stickerGuid);
            }
        },
        /**
         * RECORD_END reports both the externally set record_time and the staytime since start, two
         * values that are set independently.
         */
        RECORD_END("record_end") {
            @Override
            public void addParams(Map<String, String> tempParams) {
                super.addParams(tempParams);
                tempParams.put("record_time", String.valueOf(recordTime));
                tempParams.put("staytime", String.valueOf(System.currentTimeMillis() - startTime));
            }
        },
        VIDEO_BTN("video_btn"),
        CAMERA_BTN("camera_btn"),
        SWIPE_LEFT("swipe_left") {
            @Override
            public void addParams(Map<String, String> tempParams) {
                super.addParams(tempParams);
                tempParams.put("staytime", String.valueOf(System.currentTimeMillis() - startTime));
            }
        },
        SWIPE_RIGHT("swipe_right") {
            @Override
            public void addParams(Map<String, String> tempParams) {
                super.addParams(tempParams);
                tempParams.put("staytime", String.valueOf(System.currentTimeMillis() - startTime));
            }
        },
        CHANGE_CAMERA("change_camera"),
        EDIT_BTN("edit_btn"),
        SETTING("setting"),
        TRY("try") {
            @Override
            public void addParams(Map<String, String> tempParams) {
                super.addParams(tempParams);
                tempParams.put("sticker_guid", stickerGuid);
            }
        },
        DOWNLOAD("download") {
            @Override
            public void addParams(Map<String, String> tempParams) {
                super.addParams(tempParams);
                tempParams.put("sticker_guid", stickerGuid);
            }
        },
        FILTER_STORE("filter_store"),
        LONG_PRESS("long_press"),
        APP_WALL("app_wall");

        private final String name;

        /**
         * Every constant runs this; the overrides call it first and then add their own keys. For
         * example, SHOW gets operation and record_status, SWIPE_LEFT gets only operation before
         * its staytime, and CAPTURE gets operation, mode and record_status.
         */
        public void addParams(Map<String, String> tempParams) {
            tempParams.put("operation", name);
            if (!noModeOperations.contains(this)) {
                cameraMode.addParams(tempParams);
            }
            if  (!noRecordStatusOperations.contains(this)) {
                // Recording state is read live from CameraUtils.Video when the event is built, not
                // from stored fields.
                tempParams.put("record_status", CameraUtils.Video.isRecording() ? "yes" : "no");
            }
        }

        Operation(String name) {
            this.name = name;
        }
    }

    /**
     * Each constant writes its string under source, and the constructor's argument decides which
     * one every event carries.
     */
    public enum Source {
        LAUNCHER_TILE("launcher_tile"),
        LAUNCHER_BANNER("launcher_banner"),
        SAVING_PAGE_CANCEL("savingpagecancel"),
        SAVING_PAGE_SAVE("savingpagesave"),
        YMK("ymk"),
        YCP("ycp"),
        AS_LAUNCHER("as_launcher"),
        SELECT_PHOTO("select_photo"),
        SETTING("setting"),
        RESULT_PAGE("result_page");

        private final String source;

        Source(String source) {
            this.source = source;
        }

        public void addParams(Map<String, String> tempParams) {
            tempParams.put("source", source);
        }
    }

    /**
     * VIDEO_RECORDING is a separate mode value, apart from the record_status flag computed in
     * Operation.addParams.
     */
    public enum CameraMode {
        CAMERA("camera"),
        VIDEO("video"),
        VIDEO_RECORDING("video_recording");

        private final String mode;

        CameraMode(String mode) {
            this.mode = mode;
        }

        public void addParams(Map<String, String> tempParams) {
            tempParams.put("mode", mode);
        }
    }

    /**
     * getFacing supplies the camera parameter for CAPTURE; the default FRONT_CAMERA applies until
     * setCameraFacing is called.
     */
    public enum CameraFacing {
        FRONT_CAMERA("frontcamera"),
        BACK_CAMERA("backcamera");

        private final String facing;

        CameraFacing(String facing) {
            this.facing = facing;
        }

        public final String getFacing() {
            return facing;
        }
    }

}
