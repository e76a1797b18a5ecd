/*
 * Reports YCF_Lobby events from an Operation, using static state set beforehand. setStartTime
 * drives staytime for BACK and SAVE, and setFaceDetected supplies face_detected for DETECT. Every
 * operation adds operation and ver=2 before its own keys. The enabled flag is held for callers
 * through isEnabled and setEnabled.
 */
package com.renvivel.ycf.clflurry;

import java.util.HashMap;
import java.util.Map;

public class YCF_LobbyEvent extends EventRecord {
    private static boolean enabled;
    /**
     * Wall-clock milliseconds; BACK sent at 7000 after a start of 2000 reports a staytime of 5000.
     */
    private static long startTime;
    private static int faceDetected;

    public YCF_LobbyEvent(Operation operation) {
        super("YCF_Lobby");
        Map<String, String> tempParams = new HashMap<>();
        operation.addParams(tempParams);
        buildParameters(tempParams);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        YCF_LobbyEvent.enabled = enabled;
    }

    public static void setStartTime(long startTime) {
        YCF_LobbyEvent.startTime = startTime;
    }

    public static void setFaceDetected(int faceDetected) {
        YCF_LobbyEvent.faceDetected = faceDetected;
    }

    public enum Operation {
        SHOW("show"),
        BACK("back") {
            @Override
            public void addParams(Map<String,String> params) {
                super.addParams(params);
                params.put("staytime",String.valueOf(System.currentTimeMillis() - startTime));
            }
        },
        SAVE("save") {
            @Override
            public void addParams(Map<String,String> params) {
                super.addParams(params);
                params.put("staytime",String.valueOf(System.currentTimeMillis() - startTime));
            }
        },
        ANIMAL("animal"),
        SCENE("scene"),
        FRAMES("frames"),
        TEXT("text"),
        LIGHT_LEAK("light_leak"),
        SCRATCH("scratch"),
        GRUNGE("grunge"),
        DETECT("detect") {
            @Override
            public void addParams(Map<String,String> params) {
                super.addParams(params);
                params.put("face_detected",String.valueOf(faceDetected));
            }
        };

        private final String operation;

        /**
         * Base keys for every constant; the overrides in BACK, SAVE and DETECT call this first, so
         * ver is 2 for all lobby events.
         */
        public void addParams(Map<String,String> params) {
            params.put("operation",operation);
            params.put("ver","2");
        }

        Operation(String operation) {
            this.operation = operation;
        }
    }
}
