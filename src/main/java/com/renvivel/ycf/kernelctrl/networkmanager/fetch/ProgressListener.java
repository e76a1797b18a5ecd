/*
 * Callback that receives progress as a double rate.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.fetch;

public interface ProgressListener {
    void onProgress(double progressRate);
}
