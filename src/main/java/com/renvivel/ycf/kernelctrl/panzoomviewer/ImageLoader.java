package com.renvivel.ycf.kernelctrl.panzoomviewer;

import android.graphics.Bitmap;

import com.renvivel.ycf.kernelctrl.ROI;
import com.renvivel.ycf.kernelctrl.viewengine.RenderResult;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;

/**
 * Loads the bitmaps an image viewer draws from the view engine: the current view (the visible
 * region at screen resolution), the cached image (the whole image at the fit scale) and the fast
 * background (a small copy drawn while the others load).
 */
public class ImageLoader {

    public enum BufferName {
        curView,
        cachedImage,
        fastBg
    }

    /**
     * How a buffer is (re)loaded. forceReload drops what is kept and renders again; forceUpdate
     * asks the engine for a fresh render; refresh redraws the viewer when the load ends.
     */
    public static class BufferLoadOptions {
        public boolean forceUpdate;
        public boolean forceReload;
        public boolean refresh;
        public ViewEngine.TaskOptions renderOptions;
    }

    /** Size and orientation of an image as stored. */
    public static class ImageInfo {
        public int width = -1;
        public int height = -1;
        public UIImageOrientation orientation = UIImageOrientation.ImageRotate0;
    }

    /** The region of the image the engine rendered for the current view; null roi is the whole image. */
    public static class EngineRoiInfo {
        public ROI roi;
        public float scale = 1f;
    }

    /** A loaded bitmap with the image region it shows and the scale it was rendered at. */
    public static class BitmapHolder {
        public Bitmap bitmap;
        public ROI roi;
        public float scale = 1f;

        public void recycle() {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
    }

    /** What one load produced: the buffer, its region and scale. */
    public static class LoadInfo {
        public BufferName name;
        public long imageId;
        public EngineRoiInfo roiInfo = new EngineRoiInfo();
    }

    /** The largest side of the fast background. */
    static final int FAST_BG_SIZE = 256;

    /**
     * Renders the buffer of the image: the given region (null for the whole image) at the given
     * scale of the full size. Returns null when the engine has no such image.
     */
    public BitmapHolder load(long imageId, BufferName name, ROI roi, float scale, BufferLoadOptions options) {
        if (options != null && (options.forceReload || options.forceUpdate)) {
            ViewEngine.getInstance().clearCache(imageId, false);
        }
        final RenderResult result = ViewEngine.getInstance().getImageBuffer(imageId, scale, roi);
        if (result == null) {
            return null;
        }
        try {
            final int width = (int) result.getWidth();
            final int height = (int) result.getHeight();
            if (width <= 0 || height <= 0) {
                return null;
            }
            final BitmapHolder holder = new BitmapHolder();
            holder.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            result.copyToBitmap(holder.bitmap);
            holder.roi = roi;
            holder.scale = scale;
            return holder;
        } finally {
            result.release();
        }
    }
}
