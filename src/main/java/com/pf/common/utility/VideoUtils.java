/*
 * Returns a video's duration in milliseconds. It is read first from the MediaStore row whose DATA
 * column equals the path. If that yields 0, the file is opened with MediaPlayer. The result stays
 * 0 when both fail.
 */
package com.pf.common.utility;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;

public final class VideoUtils
{
    public static long getVideoDuration(Context context, String selectedVideoPath)
    {
        long retval = 0;

        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.VideoColumns.DURATION};
        String selection = MediaStore.Video.Media.DATA + "=?";
        String[] selectionArgs = {selectedVideoPath};
        Cursor cursor = context.getContentResolver().query(videoUri, projection, selection, selectionArgs, null);

        if (cursor != null)
        {
            // With no matching row, retval stays 0 and the MediaPlayer fallback runs.
            if (cursor.moveToFirst())
            {
                retval = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
            }
            cursor.close();
        }

        // A stored duration of 0 also triggers this path. MediaPlayer.create returns null when it
        // cannot open the file, and the resulting exception is caught, so 0 is returned.
        if (retval == 0) // fallback to use MediaPlayer
        {
            try
            {
                MediaPlayer mp = MediaPlayer.create(context, Uri.parse(selectedVideoPath));
                retval = mp.getDuration();
                mp.release();
            }
            catch (Exception e)
            {
                android.util.Log.d("OtherUtils", "Fail to get duration by MediaPlayer");
            }
        }

        return retval;
    }
}
