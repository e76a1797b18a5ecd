/*
 * Static helpers over the image metadata database: look up stored file items, rebuild an item from
 * the file on disk, and check whether a file can be opened. refreshFileInfo reads the path from
 * the file store and decodes orientation and size through the native codec. It rejects images that
 * are too small or too elongated, reads the first embedded thumbnail's orientation, and writes the
 * resulting row back with updateFileItem. validateFile shows a waiting indicator while it checks
 * the database; on a miss it shows an error dialog chosen by whether the path is an existing file.
 */
package com.renvivel.ycf.database;

import android.content.Context;

import com.torletro.youcammakeup.jniproxy.ImageCodec;
import com.torletro.youcammakeup.jniproxy.ImageInfoHolder;
import com.torletro.youcammakeup.jniproxy.ImageMetadata;
import com.torletro.youcammakeup.jniproxy.ImageResizeOptions;
import com.torletro.youcammakeup.jniproxy.ThumbnailPropertyVector;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.utility.DialogUtils2;
import com.pf.common.utility.Log;

import java.io.File;

public enum Utility {
    /**
     * With no constants, the enum only holds static helpers and cannot be instantiated.
     */
    ;
    private static final ImageCodec nativeImageInfo = new ImageCodec();
    private static final MediaStoreQuery fileDao = DatabaseManager.getFileStore();
    private static final ImageDatabase metadataEditor = DatabaseManager.getMediaStore();

    /**
     * Returns null when the file is unknown, unreadable by the codec, under 32 pixels on either
     * side, or more than ten times longer than wide.
     */
    private static DatabaseHelper2 createFileEntry(long fileId) {
        final String TAG = "database.Utility";
        MediaFileInfo fileInfo = fileDao.getFileInfo(fileId);
        if (fileInfo == null) {
            Log.v(TAG, "file id: " + fileId);
            Log.v(TAG, "get failed.");
            return null;
        }

        final String path = fileInfo.getPath();

        final ImageInfoHolder imageInfoHolder = new ImageInfoHolder();
        if (!nativeImageInfo.readOrientation(path, imageInfoHolder)) {
            Log.v(TAG, "file path: " + path);
            Log.v(TAG, "GetMetadataFromFile failed.");
            return null;
        }

        final ImageMetadata imageInfo = imageInfoHolder.getMetadata();

        int fileHeight = (int) imageInfo.getHeight();
        int fileWidth = (int) imageInfo.getWidth();

        if (fileHeight < 32 || fileWidth < 32) {
            Log.v(TAG, "file path: " + path);
            Log.v(TAG, "fileHeight or fileWidth < 32, treat as a bad file.");
            return null;
        }

        // Integer division of the longer side by the shorter: 1000 by 120 gives 8 and passes, 1050
        // by 100 gives 10 and still passes, and 3300 by 300 gives 11 and is rejected.
        int ratio = (fileHeight > fileWidth) ?
                fileHeight / fileWidth : fileWidth / fileHeight;
        if (ratio > 10) {
            Log.v(TAG, "file path: " + path);
            Log.v(TAG, "ratio > 10, treat as a bad file.");
            return null;
        }

        long rowId = fileInfo.getId();
        // This default stays if the metadata call throws.
        UIImageOrientation fileOrientation = UIImageOrientation.ImageUnknownOrientation;
        try {
            fileOrientation = imageInfo.getNOrientation();
        } catch (Exception ex) {
            Log.e(TAG, "fileInfo.getNOrientation()", ex);
        }
        String fileName = fileInfo.getName();
        // The modification time is stored in the date-taken slot.
        long dateTaken = fileInfo.getDateModified();
        UIImageOrientation thumbOrientation = UIImageOrientation.ImageUnknownOrientation;

        // read thumbnail property
        {
            ImageResizeOptions outThumb = new ImageResizeOptions();
            // A thumbnail failure is logged but does not reject the file; the thumb orientation
            // then stays unknown and becomes ImageRotate0 below.
            boolean isOK = nativeImageInfo.decodeFileStubWithTag(path,
                    outThumb);
            Log.d(TAG, "file path: " + path);
            if (!isOK) {
                Log.d(TAG, "GetThumbnailPropertyFromFile failed");
            } else {
                ThumbnailPropertyVector pvThumb = outThumb.getThumbnailProperties();
                if (pvThumb.size() <= 0) {
                    Log.d(TAG, "thumbPropertyVector.size() <= 0");
                } else {
                    try {
                        thumbOrientation = pvThumb.get(0)
                                .getNOrientation();
                    } catch (Exception ex) {
                        Log.e(TAG, "item.getNOrientation()", ex);
                    }
                    Log.d(TAG, "thumbOrientation: " + thumbOrientation);
                }
            }
        }

        // Unknown orientations are stored as ImageRotate0, while a null orientation is left as
        // null.
        if (fileOrientation != null && fileOrientation == UIImageOrientation.ImageUnknownOrientation) {
            fileOrientation = UIImageOrientation.ImageRotate0;
        }
        UIImageOrientation thumbOrientation2 = thumbOrientation;
        if (thumbOrientation2 != null && thumbOrientation2 == UIImageOrientation.ImageUnknownOrientation) {
            thumbOrientation2 = UIImageOrientation.ImageRotate0;
        }
        // The file path and thumb path are stored empty, the group id and select order as -1, and
        // the thumb size as 0; fileOrientation fills both orientation slots.
        DatabaseHelper2 dbHelper = new DatabaseHelper2(
                /* _id */ rowId,
                /* file orientation */ fileOrientation,
                /* file path */ "",
                /* file id */ fileId,
                /* group id */ -1,
                /* file name */ fileName,
                /* file height */ fileHeight,
                /* file width */ fileWidth,
                /* file select order */ -1,
                /* thumb path */ "",
                /* date taken */ dateTaken,
                /* thumb size */ 0,
                /* thumb orientation */ thumbOrientation2,
                /* file orientation */ fileOrientation,
                /* last accessed time */ -1L
        );

        return dbHelper;
    }

    /**
     * Get the file item with a given file ID.
     */
    public static ImageInfo loadFileItem(long fileId) {
        ImageDatabase metadataEditor = DatabaseManager.getMediaStore();

        // Returns null when there is no row. Otherwise the row goes through checkFileItem, and its
        // result is returned even if it is a different object.
        ImageInfo fileItem = metadataEditor.findFileItem(fileId);
        if (fileItem == null) {
            return null;
        }

        fileItem = metadataEditor.checkFileItem(fileItem);
        return fileItem;
    }

    /**
     * Get the file item with a given file ID, without further processing.
     */
    public static ImageInfo getFileItem(long fileId) {
        ImageDatabase metadataEditor = DatabaseManager.getMediaStore();
        return metadataEditor.findFileItem(fileId);
    }

    public static ImageInfo refreshFileInfo(ImageInfo fileItem) {
        // Re-reads the file by its file id and passes the row's own id to updateFileItem; if the
        // file fails the checks, nothing is written and null is returned.
        DatabaseHelper2 dbHelper = createFileEntry(fileItem.getFileId());
        if (dbHelper == null) {
            return null;
        }

        return metadataEditor.updateFileItem(fileItem.getId(), dbHelper);
    }

    public static boolean validateFile(final Context context, long fileId) {
        final ImageDatabase metadataEditor = DatabaseManager.getMediaStore();
        final DialogUtils2 dialogUtils = Globals.getInstance().getDialogUtils();
        // The waiting cursor is hidden on both paths before the method returns.
        dialogUtils.showWaitingCursor(context, null, 0L);
        if (metadataEditor.findFileItem(fileId) != null) {
            dialogUtils.hideFromContext(context);
            return true;
        }

        // The message depends on the path: a regular file at that path means its format is
        // unsupported, and anything else means the file was not found.
        String filePath = metadataEditor.getFilePath(fileId);
        int messageId = new File(filePath).isFile() ?
                R.string.Message_Dialog_Unsupport_Format : R.string.Message_Dialog_File_Not_Found;
        dialogUtils.hideFromContext(context);
        // The empty Runnable means dismissing the dialog triggers nothing further, and the method
        // reports false.
        dialogUtils.showOkMessageRes(context, messageId, new Runnable() {
            @Override
            public void run() {
            }
        });
        return false;
    }
}
