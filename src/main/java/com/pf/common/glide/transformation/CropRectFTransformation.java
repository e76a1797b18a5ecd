/*
 * Crops a bitmap for Glide by cutting a fraction of its width and height off each side, as given
 * by a copied RectF. The cache key, hash code and equality all come from the same four fractions,
 * so transformations with equal rects share cached results.
 */
package com.pf.common.glide.transformation;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.bumptech.glide.util.Util;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public final class CropRectFTransformation extends BitmapTransformation {
    private static final byte[] ID_BYTES = "com.pf.common.glide.transformation.CropPropTransformation".getBytes();

    private final RectF cropRect;

    public CropRectFTransformation(RectF crop) {
        // Copying the rect means later changes to the caller's RectF cannot alter the crop or its
        // cache key.
        cropRect = new RectF(crop);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        // The rect holds fractions of the bitmap size to cut from each side.
        final int left = (int)(toTransform.getWidth() * cropRect.left);
        final int top = (int)(toTransform.getHeight() * cropRect.top);
        // right and bottom are fractions cut from the far edges: a width of 200 with left 0.1 and
        // right 0.2 gives left 20 and width 200*0.8-20 = 140.
        final int width = (int)(toTransform.getWidth() * (1F-cropRect.right) - left);
        final int height = (int)(toTransform.getHeight() * (1F-cropRect.bottom) - top);

        return Bitmap.createBitmap(toTransform, left, top, width, height);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Four floats fill exactly 16 bytes, written in left, top, right, bottom order.
        messageDigest.update(ByteBuffer.allocate(16).putFloat(cropRect.left).putFloat(cropRect.top)
                .putFloat(cropRect.right).putFloat(cropRect.bottom).array());
    }

    @Override
    public int hashCode() {
        return Util.hashCode(-859990048, cropRect.hashCode());
    }

    @Override
    public boolean equals(Object object) {
        // Equal rects must compare equal here so that Glide's memory cache agrees with the disk
        // key.
        return object instanceof CropRectFTransformation && cropRect.equals(((CropRectFTransformation)object).cropRect);
    }
}
