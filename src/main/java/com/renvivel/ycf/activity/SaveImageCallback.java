package com.renvivel.ycf.activity;

import android.net.Uri;

import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;

/**
 * Ends a "save to the caller's uri" request made with an image buffer; the same ending as for a
 * bitmap (SaveBitmapCallback).
 */
final class SaveImageCallback extends SaveBitmapCallback {
    SaveImageCallback(AutoBeautifierActivityForCamList activity, ImageBufferWrapper buffer, boolean deleteDestFile,
                      String saveFilePath, Uri saveUri) {
        super(activity, buffer, deleteDestFile, saveFilePath, saveUri);
    }
}
