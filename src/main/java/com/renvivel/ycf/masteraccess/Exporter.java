package com.renvivel.ycf.masteraccess;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.AppContext;
import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.status.SessionState;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.jniproxy.UIImageCodecErrorCode;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves photos and videos of the app into the shared pictures folder and makes them known to
 * the media store. The save place is the "PHOTO_SAVE_PATH" preference: "Local" (the device's
 * pictures folder, the default) or the SD card when one is mounted.
 */
public class Exporter {

    private static final String EXPORT_FOLDER_NAME = "YCF";
    private static final String VIDEO_FOLDER_NAME = "Video";
    private static final String SAVE_PATH_PREFERENCE = "PHOTO_SAVE_PATH";
    private static final String SAVE_PATH_LOCAL = "Local";

    /** A failed export: a Java-side error, or the code of the image codec. */
    public static class Error {
        public enum JavaError {
            NoError,
            FileNotFound,
            NoSpace,
            IOError,
            InvalidImage
        }

        private final JavaError javaError;
        private final UIImageCodecErrorCode nativeError;

        public Error(JavaError javaError) {
            this(javaError, UIImageCodecErrorCode.UIIMGCODEC_NOERROR);
        }

        public Error(JavaError javaError, UIImageCodecErrorCode nativeError) {
            this.javaError = javaError;
            this.nativeError = nativeError;
        }

        public JavaError getJavaError() {
            return javaError;
        }

        public UIImageCodecErrorCode getNativeError() {
            return nativeError;
        }
    }

    /** A saved file: where it is, its media store id and when it was saved. */
    public static class ExportResult {
        private final File file;
        private final long imageId;
        private final long timestamp;

        public ExportResult(File file, long imageId, long timestamp) {
            this.file = file;
            this.imageId = imageId;
            this.timestamp = timestamp;
        }

        public File getFile() {
            return file;
        }

        public long getImageId() {
            return imageId;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    /** Hears how an export ended; each method has an empty default. */
    public interface ExportListener {
        default void onResult(ExportResult result) {
            onComplete(result);
        }

        default void onComplete(ExportResult result) {
            onSuccess(result);
        }

        default void onSuccess(ExportResult result) {
        }

        default void onError(Error error) {
        }

        default void onCancel() {
        }
    }

    /** Options of an export: JPEG quality. */
    public static class ExportOptions {
        public int quality = 95;
    }

    /** Hears when a scanned file is in the media store. */
    public static class ScanCallback implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String path, Uri uri) {
        }
    }

    /** Hears whether a folder could be made (prepareFile). */
    public static class DefaultCallback {
        public void onPrepared(File folder, boolean ok) {
        }
    }

    /** What is known of a saved video. */
    /** A saved video; Parcelable, so the camera hands it to the play page in an intent. */
    public static class VideoSaveInfo implements Parcelable {
        public final String path;
        public final int width;
        public final int height;
        public final int rotation;
        public final long duration;
        public final long timestamp;
        public final long size;

        private VideoSaveInfo(Builder b) {
            path = b.path;
            width = b.width;
            height = b.height;
            rotation = b.rotation;
            duration = b.duration;
            timestamp = b.timestamp;
            size = b.size;
        }

        private VideoSaveInfo(Parcel in) {
            path = in.readString();
            width = in.readInt();
            height = in.readInt();
            rotation = in.readInt();
            duration = in.readLong();
            timestamp = in.readLong();
            size = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(path);
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeInt(rotation);
            dest.writeLong(duration);
            dest.writeLong(timestamp);
            dest.writeLong(size);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<VideoSaveInfo> CREATOR = new Parcelable.Creator<VideoSaveInfo>() {
            @Override
            public VideoSaveInfo createFromParcel(Parcel in) {
                return new VideoSaveInfo(in);
            }

            @Override
            public VideoSaveInfo[] newArray(int size) {
                return new VideoSaveInfo[size];
            }
        };

        public static class Builder {
            private String path;
            private int width;
            private int height;
            private int rotation;
            private long duration;
            private long timestamp = System.currentTimeMillis();
            private long size;

            public Builder setPath(String path) { this.path = path; return this; }
            public Builder setWidth(int width) { this.width = width; return this; }
            public Builder setHeight(int height) { this.height = height; return this; }
            public Builder setRotation(int rotation) { this.rotation = rotation; return this; }
            public Builder setDuration(long duration) { this.duration = duration; return this; }
            public Builder setTimestamp(long timestamp) { this.timestamp = timestamp; return this; }
            public Builder setSize(long size) { this.size = size; return this; }

            /** The camera hands only the recorded file: the size and turn that the play page lays out by come from the video. */
            public VideoSaveInfo build() {
                if ((width <= 0 || height <= 0) && path != null && new File(path).isFile()) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(path);
                        width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                        rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                    } catch (RuntimeException unreadable) {
                        // Not a readable video: its size stays unknown.
                    } finally {
                        try {
                            retriever.release();
                        } catch (Exception ignored) {
                        }
                    }
                }
                return new VideoSaveInfo(this);
            }
        }
    }

    public Exporter() {
    }

    // ---- places -------------------------------------------------------------------------------

    public static boolean isSdCardMounted() {
        File[] dirs = AppContext.get().getExternalFilesDirs(null);
        return dirs != null && dirs.length > 1 && dirs[1] != null
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[1]));
    }

    /** Whether files are saved into the shared folders through the media store (Android 10 and later). */
    public static boolean isMediaStoreMode() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q;
    }

    /** The root the photos are saved under: the pictures folder, or the SD card's when chosen. */
    public static String getSaveFolder() {
        String choice = PreferenceHelper.getString(SAVE_PATH_PREFERENCE, SAVE_PATH_LOCAL);
        if (!SAVE_PATH_LOCAL.equals(choice) && isSdCardMounted()) {
            File[] dirs = AppContext.get().getExternalFilesDirs(Environment.DIRECTORY_PICTURES);
            if (dirs.length > 1 && dirs[1] != null) {
                return dirs[1].getAbsolutePath();
            }
        }
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    /** The folder the app saves its photos in. */
    public static String getExportFolderPath() {
        return getSaveFolder() + File.separator + EXPORT_FOLDER_NAME;
    }

    public static String getVideoFolderPath() {
        return getExportFolderPath() + File.separator + VIDEO_FOLDER_NAME;
    }

    private static String timeName(String prefix, String extension) {
        return prefix + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + extension;
    }

    /** A new file name for a still photo of the camera. */
    public static String getStillImagePath() {
        return getExportFolderPath() + File.separator + timeName("IMG_", ".jpg");
    }

    public static String createVideoFilePath() {
        return getVideoFolderPath() + File.separator + timeName("VID_", ".mp4");
    }

    /** Makes the folder when missing; false when it cannot be made or written. */
    public static boolean checkDirectory(Context context, File folder) {
        if (folder == null) {
            return false;
        }
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        return folder.canWrite();
    }

    /** Makes the folder of the given file path, and tells the callback. */
    public static void prepareFile(String path, DefaultCallback callback) {
        File file = new File(path);
        File folder = file.isDirectory() ? file : file.getParentFile();
        boolean ok = checkDirectory(null, folder);
        if (callback != null) {
            callback.onPrepared(folder, ok);
        }
    }

    /** Asks the media scanner to add the file. */
    public static void scanFile(String path, ScanCallback callback) {
        MediaScannerConnection.scanFile(AppContext.get(), new String[]{path}, null, callback);
    }

    /** A media store entry for a file under the save folder; null when it cannot be made. */
    public static Uri createMediaStoreUri(String path, String mimeType) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // The media store (Android 10 and later) takes the folder as a path under the shared storage, not as _data.
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParent() + File.separator;
        String folder = file.getParent() + File.separator;
        if (!isMediaStoreMode()) {
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        } else if (folder.startsWith(root)) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder.substring(root.length()));
        }
        Uri table = mimeType != null && mimeType.startsWith("video/")
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return AppContext.get().getContentResolver().insert(table, values);
    }

    /** Adds a saved video to the media store; null when it cannot be added. */
    public static Uri insertVideoToMediaStore(VideoSaveInfo info) {
        File file = new File(info.path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.DATE_TAKEN, info.timestamp);
        values.put(MediaStore.Video.Media.SIZE, info.size > 0 ? info.size : file.length());
        if (info.duration > 0) {
            values.put(MediaStore.Video.Media.DURATION, info.duration);
        }
        if (info.width > 0 && info.height > 0) {
            values.put(MediaStore.Video.Media.WIDTH, info.width);
            values.put(MediaStore.Video.Media.HEIGHT, info.height);
        }
        return AppContext.get().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    // ---- exports ------------------------------------------------------------------------------

    /** The media store id of the image file, or -1. */
    private static long mediaIdOf(File file) {
        try (Cursor c = AppContext.get().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{file.getAbsolutePath()}, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getLong(0);
            }
        } catch (Exception e) {
            return -1L;
        }
        return -1L;
    }

    /** Adds the saved image to the media store and gives its result. */
    private static ExportResult register(File file, long timestamp) {
        long id = mediaIdOf(file);
        if (id < 0) {
            Uri uri = createMediaStoreUri(file.getAbsolutePath(), "image/jpeg");
            id = uri != null ? ContentUris.parseId(uri) : -1L;
        }
        DatabaseManager.getMediaStore().updateImage(id);
        return new ExportResult(file, id, timestamp);
    }

    private static ExportResult writeJpeg(Bitmap bitmap, int quality) throws IOException {
        File folder = new File(getExportFolderPath());
        if (!checkDirectory(null, folder)) {
            throw new IOException("Cannot write " + folder);
        }
        long timestamp = System.currentTimeMillis();
        File file = new File(folder, timeName("IMG_", ".jpg"));
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("Cannot encode " + file);
            }
        }
        return register(file, timestamp);
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }

    /**
     * Saves a copy of an image file into the export folder (a file already there is kept as it
     * is) and gives its media store id. The orientation and codec state are the decoder's.
     */
    public static void exportFile(long imageId, File file, UIImageCodecErrorCode codecError, Object metadata,
                                  UIImageOrientation orientation, ExportListener listener, ExportOptions options) {
        if (file == null || !file.isFile()) {
            listener.onError(new Error(Error.JavaError.FileNotFound));
            return;
        }
        try {
            File folder = new File(getExportFolderPath());
            File target = file;
            if (!file.getAbsolutePath().startsWith(folder.getAbsolutePath())) {
                if (!checkDirectory(null, folder)) {
                    listener.onError(new Error(Error.JavaError.IOError));
                    return;
                }
                target = new File(folder, file.getName());
                if (target.exists()) {
                    String name = file.getName();
                    int dot = name.lastIndexOf('.');
                    target = new File(folder, timeName((dot > 0 ? name.substring(0, dot) : name) + "_",
                            dot > 0 ? name.substring(dot) : ""));
                }
                copy(file, target);
            }
            listener.onResult(register(target, System.currentTimeMillis()));
        } catch (IOException e) {
            listener.onError(new Error(Error.JavaError.IOError));
        }
    }

    /** Saves the buffer as a JPEG in the export folder and tells the listener. */
    public void exportImage(UIImageOrientation orientation, ImageBufferWrapper buffer, ExportListener listener) {
        Bitmap bitmap = buffer == null ? null : buffer.getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            listener.onError(new Error(Error.JavaError.InvalidImage));
            return;
        }
        try {
            listener.onResult(writeJpeg(bitmap, new ExportOptions().quality));
        } catch (IOException e) {
            listener.onError(new Error(Error.JavaError.IOError));
        }
    }

    private ListenableFuture<ExportResult> exportToFuture(UIImageOrientation orientation, ImageBufferWrapper buffer) {
        final SettableFuture<ExportResult> future = SettableFuture.create();
        exportImage(orientation, buffer, new ExportListener() {
            @Override
            public void onResult(ExportResult result) {
                future.set(result);
            }

            @Override
            public void onError(Error error) {
                future.setException(new IOException("Export failed: " + error.getJavaError()));
            }

            @Override
            public void onCancel() {
                future.cancel(false);
            }
        });
        return future;
    }

    /** Saves the buffer as a JPEG (withLocation: the photo may carry the place; not written here). */
    public ListenableFuture<ExportResult> exportImage(UIImageOrientation orientation, ImageBufferWrapper buffer, boolean withLocation) {
        return exportToFuture(orientation, buffer);
    }

    /**
     * Saves the image in the state its edit session is at now (an undo or a redo moves the session back and forth),
     * else as the view engine holds it (hq: at full size).
     */
    public ListenableFuture<ExportResult> exportImage(long imageId, boolean hq) {
        StatusManager status = StatusManager.getInstance();
        SessionState state = status.hasEditState(imageId) ? status.getEditState(imageId).getCurrState() : null;
        ImageBufferWrapper buffer = state != null ? state.getRenderResult() : ViewEngine.getInstance().getImageBuffer(imageId, 1.0, null);
        try {
            return exportToFuture(UIImageOrientation.ImageRotate0, buffer);
        } finally {
            if (buffer != null) {
                buffer.release();
            }
        }
    }
}
