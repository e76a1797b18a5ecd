/*
 * Builds a YCF_Result_Page event carrying the operation name, ver=4 and install_ymk. install_ymk
 * is yes when PackageUtils reports the named package enabled at build time, otherwise no.
 */
package com.renvivel.ycf.clflurry;

import com.renvivel.ycf.utility.PackageUtils;

import java.util.HashMap;
import java.util.Map;

public class YCF_Result_PageEvent extends EventRecord {
    public YCF_Result_PageEvent(Operation operation) {
        super("YCF_Result_Page");
        final Map<String, String> tempParams = new HashMap<>();
        tempParams.put("operation", operation.getName());
        tempParams.put("ver", "4");
        // The check runs each time an event is built, so the flag reflects the package state at
        // that moment.
        tempParams.put("install_ymk", PackageUtils.isPackageEnabled("com.torletro.youcammakeup") ? "yes" : "no");
        buildParameters(tempParams);
    }

    public enum Operation {
        SHOW("show"),
        HOME("home"),
        CREATE_MORE("create_more"),
        INSTAGRAM("instagram"),
        FACEBOOK("facebook"),
        WECHAT("wechat"),
        WEIBO("weibo"),
        SHARE_MORE("share_more"),
        BACK("back"),
        YMK_BC("ymk_bc"),
        BC_MESSAGE("bc_message");

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        /**
         * Returns the lowercase string sent under operation.
         */
        public final String getName() {
            return name;
        }
    }
}
