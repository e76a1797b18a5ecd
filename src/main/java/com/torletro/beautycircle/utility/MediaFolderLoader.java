/*
 * Groups device media into folders keyed by parent-directory path. JPEG and PNG images, plus MP4
 * videos, are queried from the media store. Each row is added to its folder and also to the "All"
 * entry, so one Photo object sits in two lists. Every list is then sorted newest first. The method
 * returns null when either query yields a null cursor, and any opened cursor is closed in finally.
 */
package com.torletro.beautycircle.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.torletro.beautycircle.controller.beans.Photo;
import com.torletro.beautycircle.controller.beans.PhotoFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MediaFolderLoader {
    /**
     * Real folder keys are absolute paths, which start with the separator, so they cannot collide
     * with the "All" key.
     */
    public static Map<String, PhotoFolder> loadPhotoFolders(Context context) {
        Map<String, PhotoFolder> resultFolderMap = new HashMap<>();
        PhotoFolder allPhotos = new PhotoFolder();
        allPhotos.setName("All");
        allPhotos.setDir("All");
        allPhotos.setPhotoList(new ArrayList<Photo>());
        resultFolderMap.put("All", allPhotos);
        final ContentResolver contentResolver = context.getContentResolver();

        Uri queries[] = {
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        };

        // Each cursor is ordered newest first by its own query, but images and videos are merged
        // into the same lists, so a re-sort is still needed afterwards.
        Cursor imageCursor = contentResolver.query(queries[0], null,
                MediaStore.Images.Media.MIME_TYPE + " in(?, ?)",
                new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");

        Cursor videoCursor = contentResolver.query(queries[1], null,
                MediaStore.Video.Media.MIME_TYPE + " in(?)",
                new String[]{"video/mp4"}, MediaStore.Video.Media.DATE_MODIFIED + " desc");

        try {
        // If either cursor is null, the method returns null after finally has closed the one that
        // did open.
        if (imageCursor != null && videoCursor != null) {
            addPhotosToFolders(imageCursor, resultFolderMap);
            addPhotosToFolders(videoCursor, resultFolderMap);
            Iterator<Map.Entry<String, PhotoFolder>> iterator = resultFolderMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, PhotoFolder> entry = iterator.next();
                Collections.sort(entry.getValue().getPhotoList(), new Comparator<Photo>() {
                    @Override
                    public int compare(Photo o1, Photo o2) {
                        // Comparing o2 to o1 gives descending order. Timestamps come from getLong,
                        // so they are never null here.
                        return o2.getTimeStamp().compareTo(o1.getTimeStamp());
                    }
                });
            }

        } else
            return null;
        } finally {
            if (imageCursor != null) imageCursor.close();
            if (videoCursor != null) videoCursor.close();
        }
        return resultFolderMap;
    }

    private static boolean isVideoMime(String mime) {
        return mime.equals("video/mp4");
    }

    /**
     * The DATA, DATE_MODIFIED and MIME_TYPE constants are inherited from MediaColumns, so the same
     * indexes work for the video cursor. Rows with a null path or no parent directory are skipped.
     */
    private static void addPhotosToFolders(Cursor c, Map<String, PhotoFolder> resultFolderMap) {
        int colData = c.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        int colDateModified = c.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED);
        int colMimeType = c.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);

        if (c.moveToFirst()) {
            do {
                String filePath = c.getString(colData);

                // DATE_MODIFIED in the media store is in seconds.
                Long timeStamp = c.getLong(colDateModified);
                String mimeType = c.getString(colMimeType);
                if (filePath != null) {
                    File file = new File(filePath);
                    File parent = file.getParentFile();
                    if (parent != null) {
                        String parentPath = parent.getAbsolutePath();

                        // For a known folder, the photo is appended to that folder and to "All".
                        // Otherwise, the else branch creates a folder holding just this photo.
                        if (resultFolderMap.containsKey(parentPath)) {
                            Photo photo = new Photo(filePath);
                            photo.setTimeStamp(timeStamp);
                            photo.setVideo(isVideoMime(mimeType));
                            PhotoFolder photoFolder = resultFolderMap.get(parentPath);
                            if (photoFolder != null) {
                                photoFolder.getPhotoList().add(photo);
                                PhotoFolder allPhotos = resultFolderMap.get("All");
                                if (allPhotos != null) {
                                    allPhotos.getPhotoList().add(photo);
                                }
                            }
                        } else {
                            PhotoFolder photoFolder = new PhotoFolder();
                            List<Photo> resultList = new ArrayList<Photo>();
                            Photo photo = new Photo(filePath);
                            photo.setTimeStamp(timeStamp);
                            photo.setVideo(isVideoMime(mimeType));
                            resultList.add(photo);
                            photoFolder.setPhotoList(resultList);
                            photoFolder.setDir(parentPath);
                            // The folder name is the last path segment; for example,
                            // /storage/emulated/0/DCIM/Camera gives Camera.
                            photoFolder.setName(parentPath.substring(parentPath.lastIndexOf(File.separator) + 1, parentPath.length()));

                            resultFolderMap.put(parentPath, photoFolder);
                            PhotoFolder allPhotos = resultFolderMap.get("All");
                            if (allPhotos != null) {
                                allPhotos.getPhotoList().add(photo);
                            }
                        }
                    }
                }
            } while (c.moveToNext());
        }
    }
}
