/*
 * Enum with no constants, used as a static holder that picks cache and files directories: external
 * ones when TestConfigHelper reports test mode, internal ones otherwise.
 */
package com.renvivel.ycf.kernelctrl.networkmanager;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.kernelctrl.configuration.TestConfigHelper;

public enum DownloadFolderHelper {
    ;

    public static String getDownloadRoot() {
        if (isTestServer()) {
            return Globals.getExternalCacheDirPath();
        } else {
            return Globals.getCacheDirPath();
        }
    }

    /**
     * Appends "/download" to getBaseFolder(); e.g. "/files" gives "/files/download".
     */
    public static String getDownloadPath() {
        return getBaseFolder() + "/download";
    }

    public static String getBaseFolder() {
        if (isTestServer()) {
            return Globals.getExternalFilesDirPath();
        } else {
            return Globals.getFilesDirPath();
        }
    }

    public static boolean isTestServer() {
        return TestConfigHelper.getInstance().isTestMode();
    }
}
