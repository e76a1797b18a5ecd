/*
 * doInBackground runs on the thread pool through start(). It keeps the thumbnail in a field
 * because the result carries only the uri. onPostExecute then sets both on
 * ctrl.previousPhotoButton, whose tag PreviousPhotoClickListener reads.
 */
package com.renvivel.ycf.camera;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.pf.common.utility.Log;

/**
 * On resume, finds the newest photo of the media store and puts its thumbnail and uri on the
 * previous-photo button.
 */
final class ResumeTask extends AsyncTask<Void, Void, Uri> {
    private final CameraCtrl ctrl;
    private Bitmap thumbnail;

    ResumeTask(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    ResumeTask start(Void param) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
        return this;
    }

    @Override
    protected Uri doInBackground(Void... params) {
        final ContentResolver resolver = ctrl.activity.getContentResolver();
        Cursor cursor = null;
        try {
            // Newest first by DATE_ADDED, so only the first row is read; only the _ID column is
            // fetched.
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            // An empty store or a null cursor gives null, and onPostExecute then leaves the button
            // unchanged.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            final long id = cursor.getLong(0);
            // The thumbnail may come back null; the uri is still returned, so the button opens the
            // photo without showing it.
            thumbnail = MediaStore.Images.Thumbnails.getThumbnail(resolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        } catch (RuntimeException e) {
            // No storage permission or no media store: the button keeps its default look.
            Log.e("BC_LOG", "ResumeTask: " + e);
            return null;
        } finally {
            // The finally block closes the cursor on every path, the early null return included.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onPostExecute(Uri uri) {
        if (uri == null) {
            return;
        }
        ctrl.previousPhotoButton.setTag(uri);
        if (thumbnail != null) {
            ctrl.previousPhotoButton.setImageBitmap(thumbnail);
        }
    }
}
