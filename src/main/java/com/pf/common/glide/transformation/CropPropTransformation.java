/*
 * Implements a Glide transformation that crops a bitmap using fractions of its size. left and top
 * are offsets from the start edges. right and bottom are fractions trimmed from the far edges. The
 * crop rectangle is copied on construction, and it alone defines the cache key, equality and hash.
 */
package com.pf.common.glide.transformation;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public final class CropPropTransformation extends BitmapTransformation {

  private static final byte[] ID_BYTES = "com.pf.common.glide.transformation.CropPropTransformation".getBytes();

  private final RectF cropRect;

  public CropPropTransformation(RectF cropRect) {
    // Copies the rectangle, so later changes to the caller's RectF cannot change the keys.
    this.cropRect = new RectF(cropRect);
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    messageDigest.update(ID_BYTES);
    // 16 bytes holds the four float edges in order.
    messageDigest.update(ByteBuffer.allocate(16).putFloat(cropRect.left).putFloat(cropRect.top)
        .putFloat(cropRect.right).putFloat(cropRect.bottom).array());
  }

  @Override
  protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
    // The int casts truncate. For example, edges of 0.1, 0.2, 0.1 and 0.2 on a 1000x500 bitmap
    // give a start of (100,100), an end of (900,400) and an 800x300 crop.
    int cropStartX = (int) (cropRect.left*toTransform.getWidth());
    int cropStartY = (int) (cropRect.top*toTransform.getHeight());
    int cropEndX   = (int) ((1f - cropRect.right)*toTransform.getWidth());
    int cropEndY   = (int) ((1f - cropRect.bottom)*toTransform.getHeight());
    int cropWidth  = cropEndX - cropStartX;
    int cropHeight = cropEndY - cropStartY;
    return Bitmap.createBitmap(toTransform, cropStartX, cropStartY, cropWidth, cropHeight);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof CropPropTransformation
        && cropRect.equals(((CropPropTransformation) o).cropRect)
        ;
  }

  @Override
  public int hashCode() {
    // Derived from the same rectangle that equals compares.
    return Util.hashCode(-859990048, cropRect.hashCode());
  }
}
