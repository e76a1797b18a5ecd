package com.renvivel.ycf.kernelctrl;

import android.graphics.Bitmap;

import com.pf.common.utility.Log;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.RenderResult;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Keeps image buffers in files while they are not needed in memory (the undo/redo history of the
 * edit tools). A file holds the width and height, then the ARGB_8888 pixels as they are, so a
 * buffer comes back exactly as it was saved.
 */
public final class FileStore {
    private static final String TAG = "FileStore";
    private static final String SUFFIX = ".dump";

    private FileStore() {
    }

    /** Writes the buffer to the given file; false when it has no pixels or the file cannot be written. */
    public static boolean save(ImageBufferWrapper buffer, File file) {
        final Bitmap bitmap = buffer == null ? null : buffer.getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        final Bitmap pixels = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        final File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
            return false;
        }
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            final ByteBuffer data = ByteBuffer.allocate(pixels.getByteCount());
            pixels.copyPixelsToBuffer(data);
            out.writeInt(pixels.getWidth());
            out.writeInt(pixels.getHeight());
            out.write(data.array());
            return true;
        } catch (IOException e) {
            Log.e(TAG, "save " + file, e);
            file.delete();
            return false;
        } finally {
            if (pixels != bitmap) {
                pixels.recycle();
            }
        }
    }

    /** Writes the buffer to a new file in the folder; its name, or null when it could not be written. */
    public static String saveFile(ImageBufferWrapper buffer, String dir) {
        final String name = UUID.randomUUID().toString() + SUFFIX;
        return save(buffer, new File(dir, name)) ? name : null;
    }

    /**
     * Reads a buffer written by {@link #save}; null when the file is missing or damaged. With
     * deleteAfterLoad the file is removed once it has been read.
     */
    public static RenderResult loadFile(String path, boolean deleteAfterLoad) {
        final File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            final int width = in.readInt();
            final int height = in.readInt();
            if (width <= 0 || height <= 0) {
                return null;
            }
            final byte[] data = new byte[width * height * 4];
            in.readFully(data);
            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
            final RenderResult result = new RenderResult();
            result.initFromBitmap(bitmap);
            bitmap.recycle();
            return result;
        } catch (IOException | OutOfMemoryError e) {
            Log.e(TAG, "load " + path, e);
            return null;
        } finally {
            if (deleteAfterLoad) {
                file.delete();
            }
        }
    }

    /** Removes a saved buffer; true when the file is gone. */
    public static boolean deleteFile(String path) {
        final File file = new File(path);
        return !file.exists() || file.delete();
    }
}
