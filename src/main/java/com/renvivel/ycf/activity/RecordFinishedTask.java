/*
 * Builds the clip's save info off the UI thread from the video directory's file and from the
 * recording and video controllers, then on the UI thread stores it in StatusManager and replaces
 * the camera screen with the player.
 */
package com.renvivel.ycf.activity;

import android.content.Intent;
import android.os.AsyncTask;

import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.masteraccess.Exporter;

import java.io.File;

/**
 * The recorder has written the clip: its save info is handed to the player screen, which is
 * opened in place of the video camera.
 */
final class RecordFinishedTask extends AsyncTask<Void, Void, Exporter.VideoSaveInfo> {
    private final VideoActivity activity;

    RecordFinishedTask(VideoActivity.RecordButtonListener listener) {
        this.activity = listener.activity();
    }

    @Override
    protected Exporter.VideoSaveInfo doInBackground(Void... params) {
        // The path is the one from VideoActivity.getVideoDirectory; the size is that file's
        // length, which File.length gives as 0 when it does not exist.
        final File file = new File(VideoActivity.getVideoDirectory());
        return new Exporter.VideoSaveInfo.Builder()
                .setPath(file.getAbsolutePath())
                .setWidth(activity.recordingCtrl.getWidth())
                .setHeight(activity.recordingCtrl.getHeight())
                .setDuration(activity.videoCtrl.getDuration())
                .setSize(file.length())
                .build();
    }

    @Override
    protected void onPostExecute(Exporter.VideoSaveInfo info) {
        // A camera screen already finishing opens no player and stores no info.
        if (activity.isFinishing()) {
            return;
        }
        StatusManager.getInstance().setVideoSaveInfo(info);
        activity.startActivity(new Intent(activity, VideoPlayActivity.class));
        activity.finish();
    }
}
