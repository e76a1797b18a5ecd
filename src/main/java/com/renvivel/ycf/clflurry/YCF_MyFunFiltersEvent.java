/*
 * Reports YCF_my_fun_filters events built from an Operation plus static state: a sticker GUID, a
 * start time and an ads-shown flag, all set by the static setters. The constructor first calls
 * putSessionSource on the map, then adds ver=2, then the operation's keys.
 */
package com.renvivel.ycf.clflurry;

import java.util.HashMap;
import java.util.Map;

public class YCF_MyFunFiltersEvent extends EventRecord {
    /**
     * Sent as sticker_guid by DOWNLOAD, STICK_CLICK and ADS; it is an empty string until
     * setStickerGuid runs.
     */
    private static String stickerGuid = "";
    private static long startTime;
    /**
     * Reported as ads yes or no, only by LEAVE.
     */
    private static boolean adsShown;

    public YCF_MyFunFiltersEvent(Operation operation) {
        super("YCF_my_fun_filters");
        final Map<String, String> tempParams = new HashMap<>();
        putSessionSource(tempParams);
        tempParams.put("ver","2");
        operation.addParams(tempParams);
        buildParameters(tempParams);
    }

    public static void setAdsShown(boolean adsShown) {
        YCF_MyFunFiltersEvent.adsShown = adsShown;
    }

    public static void setStartTime(long startTime) {
        YCF_MyFunFiltersEvent.startTime = startTime;
    }

    public static void setStickerGuid(String stickerGuid) {
        YCF_MyFunFiltersEvent.stickerGuid = stickerGuid;
    }

    public enum Operation {
        DOWNLOAD("download") {
            @Override
            public void addParams(Map<String, String> map) {
                super.addParams(map);
                map.put("sticker_guid",stickerGuid);
            }
        },
        STICK_CLICK("stickclick") {
            @Override
            public void addParams(Map<String, String> map) {
                super.addParams(map);
                map.put("sticker_guid",stickerGuid);

            }
        },
        /**
         * LEAVE reports the milliseconds since setStartTime and whether ads were shown; for
         * example, a start of 10000 and a current time of 25000 give a staytime of 15000.
         */
        LEAVE("leave") {
            @Override
            public void addParams(Map<String, String> map) {
                super.addParams(map);
                map.put("staytime",String.valueOf(System.currentTimeMillis() - startTime));
                map.put("ads",adsShown ? "yes" : "no");
            }
        },
        SHOW("show"),
        ADS("ads") {
            @Override
            public void addParams(Map<String, String> map) {
                super.addParams(map);
                map.put("sticker_guid",stickerGuid);
            }
        };

        private final String name;

        /**
         * SHOW uses only this base and sends just operation.
         */
        public void addParams(Map<String, String> map) {
            map.put("operation",name);
        }
        Operation(String name) {
            this.name = name;
        }
    }
}
