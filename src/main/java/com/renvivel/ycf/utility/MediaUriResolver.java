/*
 * Turns a file-scheme image URI into a MediaStore content URI. It looks up the row whose DATA
 * column equals the path, inserts a new row when there is none and the file exists, and otherwise
 * returns the input unchanged.
 */
package com.renvivel.ycf.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.pf.common.AppContext;
import com.pf.common.utility.Bitmaps;

import java.io.File;
import java.util.Objects;

public class MediaUriResolver {
	// Uri needs to use the file scheme
	// sample:
	// Uri: file://mnt/sdcard/a.jpg
	// Media Content URI: MediaStore.Images.Media.EXTERNAL_CONTENT_URI
	// return content://media/external/images/media/22 if the file exist,
	// otherwise return Uri
	public static Uri resolveMediaUri(Uri uri, Uri mediaContentURI) {
		// Null, non-file and non-image URIs are returned as they are; requireNonNull throws if a
		// file URI has no path.
		if (uri == null || !"file".equals(uri.getScheme()) || !Bitmaps.isImageFile(Objects.requireNonNull(uri.getPath())))
			return uri;
		Context context = AppContext.get();
		String path = uri.getPath();
		Cursor cursor = null;
		// The labelled block lets the missing-file case break out to the final return of the
		// original URI.
		id:
		try {
			cursor = context.getContentResolver().query(mediaContentURI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] { path }, null);
			if (cursor == null || !cursor.moveToFirst()) {
				if (!new File(path).exists())
					break id;
				ContentValues contentValues = new ContentValues();
				contentValues.put(MediaStore.Images.ImageColumns.DATA, path);
				// The content URI of the new row is returned straight away, whatever the insert
				// gives back.
				return context.getContentResolver().insert(mediaContentURI, contentValues);
			}
			// The row's _ID is appended to the media URI, for example ".../images/media" plus
			// "22".
			return Uri.withAppendedPath(mediaContentURI, "" + cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID)));
		} catch (Exception e) {
			// Any failure in the lookup or the insert falls back to the input URI.
			return uri;
		} finally {
			// The cursor is closed on every path, including the early returns above.
			if (cursor != null)
				cursor.close();
		}
		return uri;
	}
}
