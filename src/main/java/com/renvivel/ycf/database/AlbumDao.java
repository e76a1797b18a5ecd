/*
 * Reads image albums from the MediaStore content provider and adds virtual albums held in a static
 * map under reserved ids. Real albums are found by bucket id. Below Android P, the file-id query
 * also filters by file suffix, using a selection string that is built once and cached. The only
 * virtual album is All Photos under id -2. It is created anew on each request from a query over
 * PNG and JPEG images outside the cache directory. getAlbum and getFileIds send reserved ids to
 * the factory map and all other ids to MediaStore queries. The query methods catch exceptions and
 * return null or empty results.
 */
package com.renvivel.ycf.database;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.google.common.collect.ImmutableMap;
import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Use MediaStore to get album. */
public class AlbumDao {
    /**
     * Column order here does not matter, because every reader looks columns up by name.
     */
    private static final String[] PROJECTION = new String[]{
            ImageColumns.getBucketIdColumn(),
            ImageColumns.getBucketNameColumn(),
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATE_ADDED
    };

    private static final String[] ID_PROJECTION = new String[]{
            MediaStore.Images.Media._ID
    };
    /**
     * Built lazily by getSelection, reused afterwards, and shared by all instances because it is
     * static.
     */
    private static String cachedSelection = null;

    /**
     * Resolved once per instance when the DAO is constructed.
     */
    private ContentResolver contentResolver = Globals.getInstance().getContentResolver();

    /**
     * Must match getSelection placeholder for placeholder: first the album id, then one suffix per
     * OR term, with suffixes added only below Android P as the terms are. With two suffixes on
     * Android O this yields three arguments.
     */
    private static String[] buildSelectionArgs(long albumId) {
        ArrayList<String> selectionArgs = new ArrayList<String>();
        selectionArgs.add(String.valueOf(albumId));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            selectionArgs.addAll(new ArrayList(Arrays.asList(DatabaseManager.IMAGE_SUFFIXES)));
        }
        return selectionArgs.toArray(new String[0]);
    }

    /**
     * synchronized so that two first callers cannot both build and assign the cached field at
     * once.
     */
    private synchronized static String getSelection() {
        if (cachedSelection == null) {
            final int substringFactor = DatabaseManager.IMAGE_SUFFIXES.length;

            StringBuilder selectionBuilder = new StringBuilder();
            selectionBuilder.append(ImageColumns.getBucketIdColumn() + "=?");

            // From Android P on, or with no suffixes, only the bucket test is used, which matches
            // buildSelectionArgs.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && substringFactor > 0) {
                selectionBuilder.append(" AND (");
                for (int i = 0; i < substringFactor; ++i) {
                    // Each term compares the lower-cased tail of _data against one argument, using
                    // a negative SUBSTR start equal to the suffix length; a four-character suffix
                    // gives LOWER(SUBSTR(_data, -4))=?.
                    selectionBuilder
                            .append("LOWER(SUBSTR(_data, ")
                            .append(-(DatabaseManager.IMAGE_SUFFIXES[i].length()))
                            .append("))=?");
                    if (i < substringFactor - 1)
                        selectionBuilder.append(" OR ");
                }

                selectionBuilder.append(")");
            }
            cachedSelection = selectionBuilder.toString();
        }

        return cachedSelection;
    }

    // API private helpers
    private Album findAlbum(long albumId) {
        Cursor cursor = null;
        try {
            // Filters by bucket id only, newest-modified first, so the first row supplies the
            // header item and date while getCount gives the album size.
            cursor = contentResolver.query(
                    DatabaseManager.EXTERNAL_IMAGE_URI,
                    PROJECTION,
                    ImageColumns.getBucketIdColumn() + "=?",
                    new String[]{String.valueOf(albumId)},
                    "date_modified DESC");
            if (cursor == null) {
                return null;
            }

            if (!cursor.moveToFirst()) {
                return null;
            }

            int bucketIdIndex = cursor.getColumnIndex(ImageColumns.getBucketIdColumn());
            int bucketNameIndex = cursor.getColumnIndex(ImageColumns.getBucketNameColumn());
            int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int dateTakenIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
            // A missing column gives null, the same result as an unknown album.
            if (bucketIdIndex < 0 || bucketNameIndex < 0 || idIndex < 0 || dateTakenIndex < 0) {
                return null;
            }

            long bucketId = cursor.getLong(bucketIdIndex);
            String bucketName = cursor.getString(bucketNameIndex);
            int count = cursor.getCount();
            long headerItemId = cursor.getLong(idIndex);
            long dateAdded = cursor.getLong(dateTakenIndex);
            // Cover id -1 and a false last flag mark a plain MediaStore album; VirtualAlbum passes
            // true instead.
            return new com.renvivel.ycf.database.Album(
                    bucketId,
                    bucketName,
                    count,
                    headerItemId,
                    -1L,
                    dateAdded,
                    false);
        } catch (Exception ex) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns ids newest-modified first, or an empty array on a null cursor, no rows, a missing
     * column or any exception.
     */
    private long[] queryFileIds(long albumId) {
        long[] fileIds = new long[0];
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(
                    DatabaseManager.EXTERNAL_IMAGE_URI,
                    ID_PROJECTION,
                    getSelection(),
                    buildSelectionArgs(albumId),
                    "date_modified DESC");
            if (cursor == null) {
                return fileIds;
            }

            if (!cursor.moveToFirst()) {
                return fileIds;
            }

            int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            if (idIndex < 0) {
                return fileIds;
            }

            int count = cursor.getCount();
            long[] ids = new long[count];
            int index = 0;
            while (true) {
                ids[index] = cursor.getLong(idIndex);
                ++index;
                if (index > count) {
                    return fileIds;
                }
                if (!cursor.moveToNext()) {
                    break;
                }
            }

            // A count that disagrees with the number of rows read also yields the empty array.
            if (index != count) {
                return fileIds;
            }

            return ids;
        } catch (Exception ex) {
            return fileIds;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Built anew on every call, so the count reflects the MediaStore at call time.
     */
    public com.renvivel.ycf.database.Album getAllPhotosAlbum() {
        return specialAlbums.get(ALL).create();
    }

    public com.renvivel.ycf.database.Album getAlbum(long albumId) {
        if (isSpecialAlbum(albumId)) {
            return specialAlbums.get(albumId).create();
        } else {
            return findAlbum(albumId);
        }
    }

    /**
     * Scans every image once, with no selection and no sort order, and folds the rows into one
     * Album per bucket; the first row seen for a bucket gives its name, header item and date.
     */
    public List<com.renvivel.ycf.database.Album> getAlbums(boolean isNeedSpecialAlbum) {
        List<com.renvivel.ycf.database.Album> albums = null;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(
                    DatabaseManager.EXTERNAL_IMAGE_URI,
                    PROJECTION,
                    null,
                    null,
                    null);
            if (cursor == null) {
                Log.i("AlbumDao", "get(): cursor == null!");
                albums = new ArrayList<com.renvivel.ycf.database.Album>();
                return albums;
            }

            if (!cursor.moveToFirst()) {
                Log.i("AlbumDao", "get(): Nothing to query.");
                albums = new ArrayList<com.renvivel.ycf.database.Album>();
                return albums;
            }

            final int bucketIdIndex;
            final int bucketNameIndex;
            final int idIndex;
            final int dateTakenIndex;

            // getColumnIndexOrThrow throws on a missing column, and the catch below turns that
            // into an empty list.
            bucketIdIndex = cursor.getColumnIndexOrThrow(ImageColumns.getBucketIdColumn());
            bucketNameIndex = cursor.getColumnIndexOrThrow(ImageColumns.getBucketNameColumn());
            idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            dateTakenIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);

            if (bucketIdIndex < 0 || bucketNameIndex < 0 || idIndex < 0) {
                albums = new ArrayList<com.renvivel.ycf.database.Album>();
                return albums;
            }

            albums = new ArrayList<com.renvivel.ycf.database.Album>(cursor.getCount());
            do {
                boolean bingo = false;
                long bucketId = cursor.getLong(bucketIdIndex);
                // Linear search over the albums collected so far, so the work grows with rows
                // times buckets. Five images in two buckets give two albums whose counts add up to
                // five.
                for (com.renvivel.ycf.database.Album album : albums) {
                    if (album.id == bucketId) {
                        bingo = true;
                        album.count += 1;
                        break;
                    }
                }

                if (!bingo) {
                    String bucketName = cursor.getString(bucketNameIndex);
                    long headerItemId = cursor.getLong(idIndex);
                    long dateAdded = cursor.getLong(dateTakenIndex);
                    albums.add(
                            new com.renvivel.ycf.database.Album(
                                    bucketId,
                                    bucketName,
                                    1,
                                    headerItemId,
                                    -1L,
                                    dateAdded,
                                    false));
                }
            } while (cursor.moveToNext());

            if (isNeedSpecialAlbum) {
                // move the app album to the front, followed by the sample album.
                HashMap<String, com.renvivel.ycf.database.Album> specialAlbums = new HashMap<String, com.renvivel.ycf.database.Album>();
                for (int i = 0; i < albums.size(); i++) {
                    if ("YouCam Fun".equalsIgnoreCase(albums.get(i).getName())) {
                        // 1 : app album
                        specialAlbums.put("1", albums.get(i));
                    } else if ("YouCam Fun Sample".equalsIgnoreCase(albums
                            .get(i).getName())) {
                        // 2 : sample
                        specialAlbums.put("2", albums.get(i));
                    }

                    // Stops once both names are found; if several albums share a name, the first
                    // one in the list is used.
                    if (specialAlbums.size() == 2) {
                        break;
                    }
                }

                // The sample album is inserted at index 0 before the app album is, which is why
                // the app album ends up first; swapping these two blocks would reverse them.
                com.renvivel.ycf.database.Album sampleAlbum = specialAlbums.get("2");
                if (sampleAlbum != null) {
                    albums.remove(sampleAlbum);
                    albums.add(0, sampleAlbum);
                }
                com.renvivel.ycf.database.Album YPAlbum = specialAlbums.get("1");
                if (YPAlbum != null) {
                    albums.remove(YPAlbum);
                    albums.add(0, YPAlbum);
                }
            }
        } catch (final Exception ex) {
            Log.e("AlbumDao", "get(): error! return errorValue!", ex);
            albums = new ArrayList<com.renvivel.ycf.database.Album>();
        } finally {
            IO.closeQuietly(cursor);
        }
        return albums;
    }

    /**
     * Reserved ids get a new virtual album on each call; other ids use the bucket query with the
     * suffix filter.
     */
    public long[] getFileIds(long albumId) {
        if (isSpecialAlbum(albumId)) {
            return specialAlbums.get(albumId).create().getFileIds();
        } else {
            return queryFileIds(albumId);
        }
    }

    /**
     * Ordering is delegated to the media store's sortFileIds, and the ids passed in are
     * newest-modified first.
     */
    public long[] getOrderedFileIds(long albumId) {
        ImageDatabase metadataEditor = DatabaseManager.getMediaStore();
        long[] fileIds = getFileIds(albumId);
        return metadataEditor.sortFileIds(fileIds);
    }

    /**
     * Key of the All Photos entry in specialAlbums.
     */
    private final static long ALL = -2L;

    private interface AlbumFactory {
        VirtualAlbum create();
    }

    /**
     * Virtual albums pass true for the last Album flag and supply their own file ids, since they
     * do not stand for one bucket.
     */
    private static abstract class VirtualAlbum extends com.renvivel.ycf.database.Album {
        public VirtualAlbum(long albumId, String albumName, int size, long headerItemId, long coverItemId, long dateAdded) {
            super(albumId, albumName, size, headerItemId, coverItemId, dateAdded, true);
        }

        public abstract long[] getFileIds();
    }

    /**
     * AllPhotosFactory returns this whenever the image query has no usable rows or fails.
     */
    private static final class EmptyAlbum extends VirtualAlbum {
        public EmptyAlbum(long albumId, String albumName) {
                        /*
                         * Room for improvement:
                         * the headerItemId and the dateAdded don't work as promised here, but only serve as a placeholder
                         */
            super(albumId, albumName, 0, -1L, -1L, -1L);
        }

        @Override
        public long[] getFileIds() {
            return new long[0];
        }
    }

    private static final class MediaStoreAlbum extends VirtualAlbum {
        public MediaStoreAlbum(
                long albumId,
                String albumName,
                int size,
                long headerItemId,
                long coverItemId,
                long dateAdded) {
            super(albumId, albumName, size, headerItemId, coverItemId, dateAdded);
        }

        @Override
        public long[] getFileIds() {
            Cursor cursor = null;
            try {
                cursor = queryImages();
                if (cursor == null) {
                    return new long[0];
                }

                if (!cursor.moveToFirst()) {
                    return new long[0];
                }

                int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                if (idIndex < 0) {
                    return new long[0];
                }

                int count = cursor.getCount();
                long[] fileIds = new long[count];
                // Reads exactly getCount rows and advances after each read.
                for (int i = 0; i < count; ++i) {
                    fileIds[i] = cursor.getLong(idIndex);
                    cursor.moveToNext();
                }
                return fileIds;
            } catch (Exception ex) {
                return new long[0];
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Only keys in specialAlbums count, and the map built below holds ALL alone.
     */
    public static boolean isSpecialAlbum(long albumId) {
        return specialAlbums.containsKey(albumId);
    }

    /**
     * The caller owns the returned cursor, which may be null, and must close it.
     */
    private static Cursor queryImages() {
        final ContentResolver cr = Globals.getInstance().getContentResolver();

        Uri extImageUri = DatabaseManager.EXTERNAL_IMAGE_URI;

        final String[] IMAGE_PROJECTION = null; // projection; get all columns

        // Keeps PNG and JPEG rows whose path does not contain the cache directory; the path is
        // wrapped in % so that LIKE matches it anywhere in _data.
        String IMAGE_SELECTION = "(" + MediaStore.Images.Media.MIME_TYPE + "=? OR "
                + MediaStore.Images.Media.MIME_TYPE
                + "=? ) AND _data NOT LIKE ?";

        final String[] IMAGE_SELECTION_ARGS = new String[]{
                "image/png", "image/jpeg", "%" + DatabaseManager.cacheDirPath + "%"};

        String IMAGE_SORT_ORDER = MediaStore.Images.Media.DATE_MODIFIED + " desc";

        Cursor cursor = cr.query(extImageUri, IMAGE_PROJECTION,
                IMAGE_SELECTION, IMAGE_SELECTION_ARGS, IMAGE_SORT_ORDER);

        return cursor;
    }

    private static final Map<Long, AlbumFactory> specialAlbums;

    private static final class AllPhotosFactory implements AlbumFactory {
        @Override
        public VirtualAlbum create() {
            String albumName = Globals.getInstance().getString(R.string.common_All_Photos);

            Cursor cursor = null;
            try {
                cursor = queryImages();
                if (cursor == null) {
                    return new EmptyAlbum(ALL, albumName);
                }

                if (!cursor.moveToFirst()) {
                    return new EmptyAlbum(ALL, albumName);
                }

                // Rows are newest-modified first, so the first row gives the latest image id and
                // date, used as the album's header item and date.
                int latestImageDateIndex = cursor.getColumnIndex(ImageColumns.getDateColumn());
                int latestImageIdIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                if (latestImageDateIndex < 0 || latestImageIdIndex < 0) {
                    return new EmptyAlbum(ALL, albumName);
                }
                int count = cursor.getCount();
                long latestImageDate = cursor.getLong(latestImageDateIndex);
                long latestImageId = cursor.getLong(latestImageIdIndex);

                return new MediaStoreAlbum(ALL, albumName, count, latestImageId, -1L,
                        latestImageDate);
            } catch (Exception ex) {
                return new EmptyAlbum(ALL, albumName);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    static {
        // The static block follows the field and the nested classes, and ImmutableMap keeps the
        // map fixed after class initialization.
        ImmutableMap.Builder<Long, AlbumFactory> builder = new ImmutableMap.Builder<Long, AlbumFactory>();
        builder.put(ALL, new AllPhotosFactory());
        specialAlbums = builder.build();
    }
}
