/*
 * Reads the current image id from the StatusManager singleton and passes it to
 * DataEditCenter.getImageData, without keeping the value returned.
 */
package com.renvivel.ycf.utility;

import com.renvivel.ycf.kernelctrl.dataeditcenter.DataEditCenter;
import com.renvivel.ycf.kernelctrl.status.StatusManager;

public class CurrentStatusUpdater {

    public void refresh() {
        long imageId = StatusManager.getInstance().getCurrentImageId();
        //取得數據
        final DataEditCenter dataEditCenter = DataEditCenter.getInstance();
        dataEditCenter.getImageData(imageId);
    }
}
