/*
 * Decodes the masks UIDataType gives for a mask id into raw 8-bit alpha arrays, one per eye slot,
 * and does so as soon as the model is constructed. loadMasks keeps one mask per position through
 * dedupeMasks. It then decodes each mask with loadMaskBitmap, takes its alpha channel and flattens
 * it with toAlphaBytes into maskImages. Slot 0 holds the UPPER or NONE mask and slot 1 the LOWER
 * mask. Any slot left empty is filled with a zeroed buffer, and the id is logged as possibly
 * corrupt rather than thrown.
 */
package com.renvivel.ycf.funcam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.renvivel.ycf.funcamdatabase.UIDataType;
import com.renvivel.ycf.utility.BitmapUtils;
import com.renvivel.ycf.utility.BitmapUtils2;
import com.pf.common.objects.ObjectHelper;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class EyeModel {
    /**
     * One alpha array per slot, row-major with no row padding; its length is 0, 1 or 2, as chosen
     * in loadMasks.
     */
    byte[][] maskImages;

    static final BitmapFactory.Options decodeOptions;
    public static final PointF[] anchorPoints = new PointF[4];
    static {
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = Bitmap.Config.ALPHA_8;

        anchorPoints[0] = new PointF(142f, 143.5f);
        anchorPoints[1] = new PointF(229f, 106.5f);
        anchorPoints[2] = new PointF(316.5f, 143.5f);
        anchorPoints[3] = new PointF(229f, 181f);
    }

    EyeModel(String maskId) {
        loadMasks(maskId);
    }

    private void allocateImages(int i) {
        maskImages = new byte[i][];
    }

    /**
     * Returns false when at least one slot needed a placeholder, which is what makes loadMasks log
     * its diagnostics.
     */
    private boolean ensureImagesAssigned() {
        boolean allAssigned = true;
        for (int i = 0; i < getImages().length; i++) {
            if (getImages()[i] == null) {
                Log.v("EyeModel","Unassigned images[" + i + "]");
                // A missing slot gets a zero-filled buffer of 270 * 500 = 135000 bytes so every
                // slot can be indexed; this size is fixed and does not follow the decoded masks.
                getImages()[i] = new byte[270 * 500];
                allAssigned = false;
            }
        }
        return allAssigned;
    }

    static byte[] toAlphaBytes(Bitmap b) {
        ObjectHelper.checkNotNullWithMessage(b, "bitmap is null!!!");
        final int w = b.getWidth();
        final int h = b.getHeight();
        final int stride = b.getRowBytes();

        // Only ALPHA_8, or a layout near one byte per pixel, passes. stride / w uses integer
        // division, so a 450-wide ARGB_8888 bitmap (stride 1800, ratio 4) is rejected, while any
        // stride below twice the width is let through.
        if (b.getConfig() != Bitmap.Config.ALPHA_8 && stride / w != 1) {
            throw new IllegalArgumentException("Unsupported bitmap!!! config=" + b.getConfig() + ", stride=" + stride + ", width=" + w);
        }

        ByteBuffer tmp = ByteBuffer.allocate(stride * h);
        b.copyPixelsToBuffer(tmp);
        byte[] src = tmp.array();
        // When rows carry padding, e.g. width 450 and stride 452, row i is copied from offset i *
        // 452 to i * 450, keeping the first 450 bytes, which gives a tight w * h array.
        if (w == stride) {
            return src;
        } else {
            byte[] dest = new byte[w * h];
            for (int i = 0; i < h; i++) {
                System.arraycopy(src, i * stride, dest, i * w, w);
            }
            return dest;
        }
    }

    static Bitmap loadMaskBitmap(final UIDataType.Mask mask) {
        Bitmap bitmap;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 2 asks the decoder for about half the width and height; the size is then
        // checked against 450 x 300 below.
        options.inSampleSize = 2;
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        bitmap = BitmapUtils.decodeBitmap(mask.getSrc(), options);

        if (bitmap != null) {
            // Anything not exactly 225 * 2 by 150 * 2 = 450 x 300 is re-cut to that size; a bitmap
            // 325 pixels high is passed y offset 25, and all others offset 0.
            if (bitmap.getWidth() != 225 * 2 || bitmap.getHeight() != 150 * 2) {
                if (bitmap.getHeight() == (162 + 163) * 1)
                    bitmap = Bitmaps.createTransformedBitmap(bitmap, 0, 25, 225 * 2, 150 * 2, null, true);
                else
                    bitmap = Bitmaps.createTransformedBitmap(bitmap, 0, 0, 225 * 2, 150 * 2, null, true);
            }

            return bitmap;
        }

        // A failed decode is logged with a synthetic exception carrying the mask, and null makes
        // the caller leave that slot empty.
        Log.e("EyeModel", "bitmap == null", new NullPointerException("mask=" + mask));
        return null;
    }

    /**
     * Keeps at most one mask per position: a later mask overwrites an earlier one in the EnumMap,
     * positions other than UPPER, LOWER and NONE are dropped, and values come back in enum order.
     */
    private static Collection<UIDataType.Mask> dedupeMasks(List<UIDataType.Mask> masks) {
        final Map<UIDataType.Mask.Position, UIDataType.Mask> dedupe = new EnumMap<>(UIDataType.Mask.Position.class);
        for (final UIDataType.Mask it : masks) {
            switch (it.getPosition()) {
                case UPPER:
                case LOWER:
                case NONE:
                    dedupe.put(it.getPosition(), it);
            }
        }

        // an UPPER mask takes the place of a NONE mask
        if (dedupe.containsKey(UIDataType.Mask.Position.UPPER) && dedupe.containsKey(UIDataType.Mask.Position.NONE)) {
            dedupe.remove(UIDataType.Mask.Position.NONE);
        }
        return dedupe.values();
    }

    private byte[][] getImages() {
        return this.maskImages;
    }

    private void loadMasks(String maskId) {
        final List<UIDataType.Mask> masks = UIDataType.getInstance().getDefaultMasks(maskId);
        final Collection<UIDataType.Mask> valid = dedupeMasks(masks);

        boolean hasLower = false;
        for (final UIDataType.Mask mask : valid) {
            hasLower |= mask.getPosition() == UIDataType.Mask.Position.LOWER;
        }
        // Two slots whenever a LOWER mask exists, so it can sit at index 1 even when alone;
        // otherwise one slot per mask. A lone LOWER mask thus leaves slot 0 to the placeholder,
        // and an empty list gives zero slots and no error log.
        allocateImages(hasLower ? 2 : Math.min(valid.size(), 2));

        for (final UIDataType.Mask mask : valid) {
            final int i;
            switch (mask.getPosition()) {
                // UPPER and NONE share slot 0; dedupeMasks ensures they never both reach this
                // loop.
                case UPPER:
                    i = 0;
                    break;

                case LOWER:
                    i = 1;
                    break;

                case NONE:
                    i = 0;
                    break;

                default: {
                    Log.i("EyeModel", "Unexpected position: " + mask.getPosition());
                    continue;
                }
            }

            Bitmap bitmap = loadMaskBitmap(mask);
            if (bitmap != null) {
                // Only the alpha channel is kept; the decoded source is recycled right away to
                // free its pixels.
                Bitmap bitmapAlpha = bitmap.extractAlpha();
                BitmapUtils2.recycleBitmap(bitmap);
                getImages()[i] = toAlphaBytes(bitmapAlpha);
            }
        }

        boolean isComplete = ensureImagesAssigned();
        if (!isComplete) {
            for (final UIDataType.Mask mask : valid) {
                Log.i("EyeModel", "mask src=" + mask.getSrc() + ", exist=" + new File(mask.getSrc()).exists());
            }
            // The exception is logged, not thrown, so construction still finishes with placeholder
            // data.
            Log.logException("EyeModel", new MalformedMaskException(maskId, valid));
        }
    }

    private static class MalformedMaskException extends RuntimeException {
        MalformedMaskException(final String maskId, final Collection<UIDataType.Mask> masks) {
            super(buildMessage(maskId, masks));
        }

        private static String buildMessage(final String maskId, final Collection<UIDataType.Mask> masks) {
            return "Possible corrupt masks: id:" + maskId + " masks:" + masks;
        }
    }
}
