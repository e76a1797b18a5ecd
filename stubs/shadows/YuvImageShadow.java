package shadows;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * Stands in for the host's JPEG codec behind android.graphics.YuvImage.compressToJpeg (a native that Robolectric
 * answers with false): the NV21 pixels of the rectangle are turned into colours (BT.601, as the camera delivers them),
 * put in a Bitmap and written as JPEG at the quality asked. Other YUV formats are not taken (false).
 */
@Implements(YuvImage.class)
public class YuvImageShadow {

    @RealObject
    private YuvImage realImage;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        if (realImage.getYuvFormat() != ImageFormat.NV21) {
            return false;
        }
        Rect whole = new Rect(0, 0, realImage.getWidth(), realImage.getHeight());
        if (!whole.contains(rectangle) || rectangle.isEmpty() || quality < 0 || quality > 100 || stream == null) {
            throw new IllegalArgumentException("rectangle, quality or stream is not valid");
        }
        byte[] yuv = realImage.getYuvData();
        int[] strides = realImage.getStrides();
        int yStride = strides[0];
        int uvStride = strides[1];
        int uvStart = yStride * realImage.getHeight();
        int w = rectangle.width();
        int h = rectangle.height();
        int[] colors = new int[w * h];
        for (int row = 0; row < h; row++) {
            int y0 = rectangle.top + row;
            for (int col = 0; col < w; col++) {
                int x0 = rectangle.left + col;
                int y = (yuv[y0 * yStride + x0] & 0xFF) - 16;
                int uv = uvStart + (y0 / 2) * uvStride + (x0 & ~1);
                int v = (yuv[uv] & 0xFF) - 128;
                int u = (yuv[uv + 1] & 0xFF) - 128;
                int luma = 1192 * Math.max(y, 0);
                int r = clamp((luma + 1634 * v) >> 10);
                int g = clamp((luma - 833 * v - 400 * u) >> 10);
                int b = clamp((luma + 2066 * u) >> 10);
                colors[row * w + col] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888);
        try {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        } finally {
            bitmap.recycle();
        }
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
