/*
 * Builds a YCF_Savingpage event from an Operation and a Mode. It sends operation, mode,
 * install_ymk, ver=5 and, when one has been set, the sticker GUID. The GUID is static, so it
 * carries over across events until setStickerGuid replaces it.
 */
package com.renvivel.ycf.clflurry;

import android.text.TextUtils;

import com.renvivel.ycf.utility.PackageUtils;

import java.util.HashMap;
import java.util.Map;

public class YCF_SavingpageEvent extends EventRecord {
    private static String stickerGuid = "";

    public YCF_SavingpageEvent(Operation operation, Mode mode) {
        super("YCF_Savingpage");
        final Map<String, String> tempParams = new HashMap<>();
        tempParams.put("operation", operation.getName());
        tempParams.put("mode", mode.getName());
        // install_ymk is yes only when PackageUtils reports that package enabled at the moment the
        // event is built.
        tempParams.put("install_ymk", PackageUtils.isPackageEnabled("com.torletro.youcammakeup") ? "yes" : "no");
        tempParams.put("ver", "5");
        operation.addStickerGuid(tempParams);
        buildParameters(tempParams);
    }

    public static void setStickerGuid(String stickerGuid) {
        YCF_SavingpageEvent.stickerGuid = stickerGuid;
    }

    public enum Mode {
        PHOTO("photo"),
        VIDEO("video");

        private final String name;

        Mode(String name) {
            this.name = name;
        }

        public final String getName() {
            return name;
        }
    }

    public enum Operation {
        SHOW("show"),
        SAVE("save"),
        INSTAGRAM("instagram"),
        FACEBOOK("facebook"),
        WECHAT("wechat"),
        WEIBO("weibo"),
        SHARE_MORE("share_more"),
        BACK("back"),
        YMK_BC("ymk_bc"),
        SHARE_BTN("share_btn"),
        BC_MESSAGE("bc_message");

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        /**
         * Reads the shared static GUID rather than any per-constant value, so every operation
         * behaves the same; an empty or null GUID leaves sticker_guid out.
         */
        public void addStickerGuid(Map<String, String> params) {
            if (!TextUtils.isEmpty(stickerGuid))
                params.put("sticker_guid", stickerGuid);
        }

        public final String getName() {
            return name;
        }
    }
}
