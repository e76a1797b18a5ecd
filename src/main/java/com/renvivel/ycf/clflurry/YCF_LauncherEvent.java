/*
 * Builds a YCF_Launcher event from one Operation, sending its lowercase name under operation
 * together with the fixed ver value 1.
 */
package com.renvivel.ycf.clflurry;

import java.util.HashMap;
import java.util.Map;

public class YCF_LauncherEvent extends EventRecord {


    public YCF_LauncherEvent(Operation operation) {
        super("YCF_Launcher");
        final Map<String, String> tempParams = new HashMap<>();
        tempParams.put("operation",operation.getName());
        tempParams.put("ver", "1");
        buildParameters(tempParams);
    }

    public enum Operation {
        SHOW("show"),
        BANNER_SHOW("banner_show"),
        BANNER("banner"),
        FUN_CAM("fun_cam"),
        PHOTO_FUN("photo_fun"),
        YMK("ymk"),
        YMK_BC("ymk_bc"),
        SETTING("setting");

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        /**
         * Returns the string sent as the operation parameter; for example, BANNER_SHOW gives
         * banner_show.
         */
        public final String getName() {
            return name;
        }
    }
}
