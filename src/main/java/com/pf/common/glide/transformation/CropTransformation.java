/*
 * Implements a Glide transformation that crops a bitmap by pixel insets. Each side of the Rect is
 * the number of pixels removed from that edge, not a coordinate. The Rect is copied on
 * construction and keys the disk cache, equality and hash.
 */
package com.pf.common.glide.transformation;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.security.MessageDigest;

public final class CropTransformation extends BitmapTransformation {
  
  private final Rect cropRect;

  public CropTransformation(Rect cropRect) {
    this.cropRect = new Rect(cropRect);
  }
      
  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    messageDigest.update("com.pf.common.glide.transformation.CropTransformation".getBytes());
    // The flattened string holds all four edges, so any change to an inset changes the key.
    messageDigest.update(cropRect.flattenToString().getBytes());
  }

  @Override
  protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
    // For example, insets of (10,20,30,40) on a 200x100 bitmap start at (10,20) and give a width
    // of 200-30-10=160 and a height of 100-40-20=40.
    return Bitmap.createBitmap(toTransform, cropRect.left, cropRect.top,
        toTransform.getWidth() - cropRect.right - cropRect.left,
        toTransform.getHeight() - cropRect.bottom - cropRect.top);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof CropTransformation
        && cropRect.equals(((CropTransformation) o).cropRect)
        ;
  }

  @Override
  public int hashCode() {
    // Hashes the same rectangle that equals compares.
    return Util.hashCode(-1406157923, cropRect.hashCode());
  }
}
