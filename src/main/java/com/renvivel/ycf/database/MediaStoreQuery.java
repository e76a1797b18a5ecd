/*
 * Looks up image records in the Android media store by id, URI or path, and deletes them by path,
 * all through one ContentResolver taken from Globals when the instance is built. Most lookups
 * first query an image URI and, when that gives no cursor or no row, repeat the lookup against the
 * external Files table, by _id through queryFiles or, for a path, with the same path selection.
 * Each lookup reads only the first row, logs when several rows match, and closes its cursor in a
 * finally block. Failures, missing rows or columns and exceptions become null, or an empty string
 * in getFilePathByFileId. getIdByUri and getIdByPath share readId to pull the _id column.
 */
package com.renvivel.ycf.database;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.google.common.base.Joiner;
import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.Globals;
import com.pf.common.utility.Log;

import java.util.Arrays;

public class MediaStoreQuery {
	/**
	 * Fetched once in the constructor and shared by every method except getFilePathByFileId, which
	 * asks Globals for its own resolver.
	 */
	private ContentResolver resolver;

	public MediaStoreQuery() {
		this.resolver = Globals.getInstance().getContentResolver();
	}

	/**
	 * Returns the DATA path and DATE_MODIFIED value of the row whose _id equals fileId. It returns
	 * null when neither table has that row, when either column is absent, or when any exception is
	 * thrown.
	 */
	public MediaFileInfo getFileInfo(long fileId) {
		final String TAG = "[get(long)] ";

		final String[] projection = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED };

		Cursor cursor = null;
		try {
			long startTime = System.currentTimeMillis();

			Uri uri = DatabaseManager.EXTERNAL_IMAGE_URI;
			final String selection = BaseColumns._ID + "=?";
			final String[] args = { String.valueOf(fileId) };
			cursor = resolver.query(uri, projection, selection, args, null);

			double totalSeconds = (System.currentTimeMillis() - startTime) / 1000.;
			Log.v("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(TAG, "Querying takes ", totalSeconds, " seconds.")));

			// A null or empty cursor is closed and replaced by the same _id lookup on the Files
			// table. The checks below then run against whichever cursor is now held.
			if (cursor == null || !cursor.moveToFirst()) {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				cursor = queryFiles(args, null, projection);
			}

			if (cursor == null) {
				final String msg = "Failed to query: cursor is null";
				Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(TAG, msg)));
				return null;
			}

			if (!cursor.moveToFirst()) {
				final String msg = "Database has no records. id: " + fileId;
				Log.v("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(TAG, msg)));
				return null;
			}

			final int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			final int modifiedDateColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);

			// getColumnIndex gives -1 for a column the cursor lacks, so both indexes must be
			// checked before they are read.
			if (dataColumnIndex < 0 || modifiedDateColumnIndex < 0) {
				final String msg = "cursor.getColumnIndex() returned negative number";
				Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(TAG, msg)));
				return null;
			}

			startTime = System.currentTimeMillis();
			{
				final int count;
				{
					int c = cursor.getCount();
					// Several matching rows are only logged. The row read is still the first one,
					// where moveToFirst left the cursor.
					if (c > 1) {
						Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(TAG, "cursor.getCount() > 1, count: ", c)));
					}
					count = c;
				}
				Log.v("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(TAG, "count: ", count, " items.")));

				final String path = cursor.getString(dataColumnIndex);

				final long dateModified = cursor.getInt(modifiedDateColumnIndex);
				MediaFileInfo info = new MediaFileInfo(fileId, path, dateModified);

				double iterateSeconds = (System.currentTimeMillis() - startTime) / 1000.;
				Log.v("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(TAG, "Iterating takes ", iterateSeconds, " seconds.")));
				return info;
			}
		} catch (Exception e) {
			final String msg = "Exception: " + e.getMessage();
			Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(TAG, msg)));
			return null;
		} finally {
			// Closes whichever cursor is live, including a fallback cursor that replaced the
			// first. This also runs after the early returns above.
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

	/**
	 * A single-column projection whose name comes from ImageColumns.getBucketIdColumn(). It is
	 * reused both for the query and for the column lookup further down.
	 */
	private static final String[] albumIdProjection = new String[] { ImageColumns.getBucketIdColumn() };

	/**
	 * Uses the same query, Files fallback and checks as getFileInfo, but returns the bucket column
	 * of the first row, boxed as a Long. It returns null on any failure.
	 */
	public Long getAlbumId(long fileId) {
		final String TAG = "[getAlbumId(long)] ";

		Cursor cursor = null;
		try {
			long startTime = System.currentTimeMillis();

			Uri uri = DatabaseManager.EXTERNAL_IMAGE_URI;
			final String selection = BaseColumns._ID + "=?";
			final String[] args = { String.valueOf(fileId) };
			cursor = resolver.query(uri, albumIdProjection, selection, args, null);

			double totalSeconds = (System.currentTimeMillis() - startTime) / 1000.;
			Log.v("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(TAG, "Querying takes ", totalSeconds, " seconds.")));

			if (cursor == null || !cursor.moveToFirst()) {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				cursor = queryFiles(args, null, albumIdProjection);
			}

			if (cursor == null) {
				final String msg = "Failed to query: cursor is null";
				Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(TAG, msg)));
				return null;
			}

			if (!cursor.moveToFirst()) {
				final String msg = "Database has no records. fileId: " + fileId;
				Log.v("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(TAG, msg)));
				return null;
			}

			final int columnIndex = cursor.getColumnIndex(ImageColumns.getBucketIdColumn());

			if (columnIndex < 0) {
				final String msg = "cursor.getColumnIndex() returned negative number";
				Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(TAG, msg)));
				return null;
			}

			startTime = System.currentTimeMillis();
			{
				{
					int count = cursor.getCount();
					if (count > 1) {
						Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(TAG, "cursor.getCount() > 1, count: ", count)));
					}
				}

				// The cursor is still on the first row from moveToFirst above. The value is boxed
				// to Long on return.
				long albumId = cursor.getLong(columnIndex);

				double iterateSeconds = (System.currentTimeMillis() - startTime) / 1000.;
				Log.v("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(TAG, "Iterating takes ", iterateSeconds, " seconds.")));
				return albumId;
			}
		} catch (Exception e) {
			final String msg = "Exception: " + e.getMessage();
			Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(TAG, msg)));
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

	/**
	 * Queries only the Files table, with no image-table attempt. Every failure returns an empty
	 * string instead of null, so callers must test for "" rather than null.
	 */
	public String getFilePathByFileId(long fileId) {
		ContentResolver cr = Globals.getInstance().getContentResolver();
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			Uri uri = MediaStore.Files.getContentUri("external");
			final String selection = BaseColumns._ID + "=?";
			final String[] args = { String.valueOf(fileId) };
			cursor = cr.query(uri, projection, selection, args, null);

			if (cursor == null) {
				return "";
			}

			if (!cursor.moveToFirst()) {
				Log.v("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("[getFilePathByFileId] ", "Database has no records. fileId: ", fileId)));
				return "";
			}

			final int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

			if (columnIndex < 0) {
				return "";
			}

			// More than one matching row counts as a failure here, whereas the other lookups only
			// log it and use the first row.
			if (cursor.getCount() > 1)
				return "";

			return cursor.getString(columnIndex);
		} catch (Exception e) {
			return "";
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

	/**
	 * Queries the given URI with no selection and returns the _id of its first row. A null URI
	 * returns null before any query runs.
	 */
	public Long getIdByUri(Uri uri) {
		final String TAG = "[getId(Uri)] ";

		if (uri == null) {
			return null;
		}

		Log.v("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(TAG, "getId(), uri: ", uri)));

		Cursor cursor = null;
		try {
			long startTime = System.currentTimeMillis();

			cursor = resolver.query(uri, idProjection, null, null, null);
			if (cursor == null || !cursor.moveToFirst()) {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				// The fallback treats the URI's last path segment as an _id in the Files table.
				// For example, a URI ending in "/media/42" is looked up with _id "42".
				cursor = queryFiles(new String[] { uri.getLastPathSegment() }, null, idProjection);
			}

			if (cursor == null) {
				final String msg = "Failed to query: cursor is null";
				Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(TAG, msg)));
				return null;
			}

			if (!cursor.moveToFirst()) {
				final String msg = "Database has no records. uri: " + uri;
				Log.v("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(TAG, msg)));
				return null;
			}

			// readId repeats the null and first-row checks, which have already passed at this
			// point. If it returns null because the _id column is missing, unboxing into long
			// throws. The catch below then logs that exception and returns null.
			long id = readId(TAG, cursor);

			double totalSecond = (System.currentTimeMillis() - startTime) / 1000.;
			Log.v("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(TAG, "Querying takes ", totalSecond, " seconds.")));
			return id;
		} catch (Exception e) {
			final String msg = "Exception: " + e.getMessage();
			Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(TAG, msg)));
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

	private static final String[] idProjection = new String[]{BaseColumns._ID};

	/**
	 * Finds the _id of the row whose DATA column equals path exactly. It returns null for a null
	 * path, for no match, or on any exception.
	 */
	public Long getIdByPath(String path) {
		final String TAG = "[getId(String)] ";

		if (path == null) {
			return null;
		}

		Log.v("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(TAG, "getId(), path: ", path)));

		Cursor cursor = null;
		try {
			long startTime = System.currentTimeMillis();

			Uri uri = DatabaseManager.EXTERNAL_IMAGE_URI;
			final String selection = MediaStore.Images.Media.DATA + "=?";
			final String[] args = { path };
			cursor = resolver.query(uri, idProjection, selection, args, null);
			if (cursor == null || !cursor.moveToFirst()) {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				// The fallback queries the Files table directly with the same path selection.
				// queryFiles cannot be used here because it always selects by _id.
				cursor = resolver.query(MediaStore.Files.getContentUri("external"), idProjection, selection, args, null);
			}

			if (cursor == null) {
				final String msg = "Failed to query: cursor is null";
				Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(TAG, msg)));
				return null;
			}

			if (!cursor.moveToFirst()) {
				final String msg = "Database has no records. path: " + path;
				Log.v("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(TAG, msg)));
				return null;
			}

			long id = readId(TAG, cursor);

			double totalSecond = (System.currentTimeMillis() - startTime) / 1000.;
			Log.v("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(TAG, "Querying takes ", totalSecond, " seconds.")));
			return id;
		} catch (Exception e) {
			final String msg = "Exception: " + e.getMessage();
			Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(TAG, msg)));
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

	// Fallback lookup by _id in the external Files table.
	private Cursor queryFiles(String[] selectionArgs, String sortOrder, String[] projection) {
		// The selection has one placeholder, so selectionArgs must hold exactly one value, the _id
		// as a string. A null sortOrder leaves row order to the provider.
		final Uri uri = MediaStore.Files.getContentUri("external");

		final String selection = BaseColumns._ID + "=?";

		return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
	}

	/**
	 * Moves to the first row and returns its _id. It returns null when the cursor is null, has no
	 * rows, or lacks an _id column. Extra rows are only logged.
	 */
	private Long readId(String TAG, Cursor cursor) {
		if (cursor == null) {
			String msg = "Failed to query: cursor is null";
			Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(TAG, msg)));
			return null;
		}
		if (!cursor.moveToFirst()) {
			String msg = "Database has no records.";
			Log.v("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(TAG, msg)));
			return null;
		}

		int columnIndex = cursor.getColumnIndex(BaseColumns._ID);
		if (columnIndex < 0) {
			String msg = "cursor.getColumnIndex() returned negative number";
			Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(TAG, msg)));
			return null;
		}

		{
			int count = cursor.getCount();
			if (count > 1) {
				Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(TAG, "cursor.getCount() > 1, count: ", count)));
			}
		}
		return cursor.getLong(columnIndex);
	}

	/**
	 * Deletes matching rows from the external image table only. A path with no match deletes
	 * nothing.
	 */
	public void deleteByPath(String path) {
		final Uri uri = DatabaseManager.EXTERNAL_IMAGE_URI;

		// The stored value and path are both lowercased before they are compared. For example,
		// stored "/Pics/A.jpg" is matched by "/Pics/A.jpg" and by "/pics/a.jpg".
		final String selection = "LOWER(" + MediaStore.Files.FileColumns.DATA + ") = LOWER(?)";
		final String[] selectionArgs = {path};
		// The count of deleted rows returned by delete is discarded, so callers cannot tell
		// whether anything was removed.
		resolver.delete(uri, selection, selectionArgs);
	}
}
