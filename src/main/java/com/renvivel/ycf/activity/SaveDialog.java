package com.renvivel.ycf.activity;

import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.masteraccess.Exporter;
import com.renvivel.ycf.utility.DialogUtils2;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.IOException;

/**
 * Saves the recorded video of the player screen into the video folder and the media store, with
 * the waiting cursor up meanwhile; then the result page is shown. The player's own file is left
 * as it is (the player deletes it when it closes).
 */
final class SaveDialog {

    void popup(final VideoPlayActivity activity) {
        final String source = activity.videoPath;
        Globals.getInstance().getDialogUtils().showDefaultWaitingCursor(activity);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return save(source);
            }

            @Override
            protected void onPostExecute(String savedPath) {
                Globals.getInstance().getDialogUtils().hideFromContext(activity);
                activity.setButtonsClickable(true);
                if (activity.isFinishing()) {
                    return;
                }
                if (savedPath == null) {
                    Toast.makeText(activity, R.string.CAF_Message_Info_Save_Error, Toast.LENGTH_LONG).show();
                    return;
                }
                activity.afterSaveDialog.setVideoPath(savedPath);
                DialogUtils2.showDialogFragment(activity.getFragmentManager(), activity.afterSaveDialog, "ResultPageDialog");
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The saved copy's path, or null when there is nothing to save or it cannot be written.
     */
    private static String save(String source) {
        if (source == null || !new File(source).isFile()) {
            return null;
        }
        final String target = Exporter.createVideoFilePath();
        if (!Exporter.checkDirectory(null, new File(target).getParentFile())) {
            return null;
        }
        try {
            org.apache.commons.io.FileUtils.copyFile(new File(source), new File(target));
        } catch (IOException e) {
            Log.e("SaveDialog", "copy " + source, e);
            return null;
        }
        final Exporter.VideoSaveInfo info = new Exporter.VideoSaveInfo.Builder()
                .setPath(target)
                .setSize(new File(target).length())
                .build();
        Uri uri = null;
        try {
            uri = Exporter.insertVideoToMediaStore(info);
        } catch (RuntimeException e) {
            Log.e("SaveDialog", "media store", e);
        }
        if (uri == null) {
            // Without a media store entry the media scanner adds the file.
            Exporter.scanFile(target, new Exporter.ScanCallback());
        }
        return target;
    }
}
