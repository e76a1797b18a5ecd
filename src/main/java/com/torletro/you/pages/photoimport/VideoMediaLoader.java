package com.torletro.you.pages.photoimport;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the device's videos from the media store: the video albums (one VideoItem per bucket, its
 * newest video as cover and the number of videos as count), the videos of one album (newest
 * first), one video by its URI or id (with a thumbnail file of its frame), and a video's
 * thumbnail. Queries need the storage permission (a SecurityException otherwise) and block: call
 * them off the main thread.
 */
public class VideoMediaLoader {
    private static final String[] PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT
    };
    private static final String ORDER = MediaStore.Video.Media.DATE_MODIFIED + " DESC";

    private final Context context;

    public VideoMediaLoader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private ContentResolver resolver() {
        return context.getContentResolver();
    }

    private static String string(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index >= 0 ? c.getString(index) : null;
    }

    private static long number(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index >= 0 ? c.getLong(index) : 0;
    }

    /** The video of the cursor's row; named by the album when asAlbum is set. */
    private static VideoItem read(Cursor c, boolean asAlbum) {
        long id = number(c, MediaStore.Video.Media._ID);
        Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
        String name = asAlbum ? string(c, MediaStore.Video.Media.BUCKET_DISPLAY_NAME) : string(c, MediaStore.Video.Media.DISPLAY_NAME);
        return new VideoItem(string(c, MediaStore.Video.Media.BUCKET_ID), id, string(c, MediaStore.Video.Media.DATA),
                uri.toString(), null, name, number(c, MediaStore.Video.Media.DURATION), number(c, MediaStore.Video.Media.SIZE),
                false, (int) number(c, MediaStore.Video.Media.WIDTH), (int) number(c, MediaStore.Video.Media.HEIGHT));
    }

    /** Adds one item per video album, newest album first. */
    public void loadVideos(ArrayList<VideoItem> albums) {
        Map<String, VideoItem> byBucket = new LinkedHashMap<>();
        try (Cursor c = resolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, ORDER)) {
            while (c != null && c.moveToNext()) {
                String bucket = string(c, MediaStore.Video.Media.BUCKET_ID);
                VideoItem album = byBucket.get(bucket);
                if (album == null) {
                    album = read(c, true);
                    byBucket.put(bucket, album);
                }
                album.setCount(album.getCount() + 1);
            }
        }
        albums.addAll(byBucket.values());
    }

    /** Adds the videos of one album, newest first. */
    public void loadVideos(String albumId, ArrayList<VideoItem> videos) {
        try (Cursor c = resolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                MediaStore.Video.Media.BUCKET_ID + "=?", new String[]{albumId}, ORDER)) {
            while (c != null && c.moveToNext()) {
                videos.add(read(c, false));
            }
        }
    }

    /** The video of a content or file URI (or a bare file path); null when the media store does not know it. */
    public VideoItem loadFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        Cursor c;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            c = resolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                    MediaStore.Video.Media.DATA + "=?", new String[]{uri.getPath()}, null);
        } else {
            c = resolver().query(uri, PROJECTION, null, null, null);
        }
        if (c == null) {
            return null;
        }
        try {
            VideoItem video = c.moveToFirst() ? read(c, false) : null;
            if (video != null) {
                video.setThumbnailPath(makeThumbnail(video.getPath()));
            }
            return video;
        } finally {
            c.close();
        }
    }

    /** The file path of the video of the media store id; "" when unknown. */
    public String getPathById(long id) {
        try (Cursor c = resolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.DATA},
                MediaStore.Video.Media._ID + "=?", new String[]{String.valueOf(id)}, null)) {
            if (c != null && c.moveToFirst()) {
                String path = c.getString(0);
                return path != null ? path : "";
            }
        }
        return "";
    }

    /** The video picked in the player, as the import result; a file the store does not know is taken as it is. */
    public VideoItem getImportVideo(Uri uri) {
        VideoItem video = loadFromUri(uri);
        if (video == null && uri != null) {
            String path = ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null ? uri.getPath() : null;
            String name = path != null ? new File(path).getName() : uri.getLastPathSegment();
            video = new VideoItem(null, -1, path, uri.toString(), makeThumbnail(path), name, 0, path != null ? new File(path).length() : 0, true, 0, 0);
        }
        return video;
    }

    /** A JPEG of the video's frame (the platform's video thumbnail) in the cache, sent with the video; null if none. */
    private String makeThumbnail(String path) {
        Bitmap frame = path != null && new File(path).isFile()
                ? ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND) : null;
        if (frame == null) {
            return null;
        }
        File folder = new File(context.getCacheDir(), "u_upload");
        File file = new File(folder, new File(path).getName() + "_thumb.jpg");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    /** The media store's small thumbnail of the video; null when there is none. */
    @SuppressWarnings("deprecation")
    public Bitmap getThumbnail(long videoId) {
        return MediaStore.Video.Thumbnails.getThumbnail(resolver(), videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
    }
}
