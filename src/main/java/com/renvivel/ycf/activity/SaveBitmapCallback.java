package com.renvivel.ycf.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.pf.common.utility.Log;

import java.io.File;

/**
 * Ends a "save to the caller's uri" request of the camera list beautifier: a file written to a
 * temporary path (a content uri) is copied into the uri; the result goes back to the caller and
 * the screen closes. The buffer written from is released either way.
 */
class SaveBitmapCallback implements Globals.ImageSaver.Callback {
    final AutoBeautifierActivityForCamList activity;
    final ImageBufferWrapper buffer;
    /**
     * True when the file was written to a temporary path, which must not stay behind.
     */
    final boolean deleteDestFile;
    final String saveFilePath;
    final Uri saveUri;

    SaveBitmapCallback(AutoBeautifierActivityForCamList activity, ImageBufferWrapper buffer, boolean deleteDestFile,
                       String saveFilePath, Uri saveUri) {
        this.activity = activity;
        this.buffer = buffer;
        this.deleteDestFile = deleteDestFile;
        this.saveFilePath = saveFilePath;
        this.saveUri = saveUri;
    }

    @Override
    public void onSaved(String path) {
        buffer.release();
        if (deleteDestFile) {
            // copyFileToUri deletes the temporary file when done.
            activity.copyFileToUri(saveFilePath, saveUri);
        }
        activity.setResult(Activity.RESULT_OK, new Intent().setData(saveUri));
        activity.finish();
    }

    @Override
    public void onError(String path) {
        Log.e("BC_LOG", "save to " + saveUri + " failed");
        buffer.release();
        if (deleteDestFile) {
            new File(saveFilePath).delete();
        }
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
