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
	public static Uri resolveMediaUri(Uri URI, Uri mediaContentURI) {
		// A null URI, a non-file scheme or a non-image path is returned unchanged.
		if (URI == null || !"file".equals(URI.getScheme()) || !Bitmaps.isImageFile(Objects.requireNonNull(URI.getPath())))
			return URI;
		Context context = AppContext.get();
		String resolveUri = URI.getPath();
		Cursor cursor = null;
		// The label lets a missing file break out to the final return of the input URI.
		id:
		try {
			cursor = context.getContentResolver().query(mediaContentURI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] { resolveUri }, null);
			// When there is no matching row, an existing file is inserted into the media store and
			// the new content URI is returned.
			if (cursor == null || !cursor.moveToFirst()) {
				if (!new File(resolveUri).exists())
					break id;
				ContentValues contentValues = new ContentValues();
				contentValues.put(MediaStore.Images.ImageColumns.DATA, resolveUri);
				return context.getContentResolver().insert(mediaContentURI, contentValues);
			}
			return Uri.withAppendedPath(mediaContentURI, "" + cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID)));
		} catch (Exception e) {
			return URI;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return URI;
	}
}
