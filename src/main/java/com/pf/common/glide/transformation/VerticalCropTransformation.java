/*
 * Keeps the top part of a bitmap, from row 0 down to proportion times its height, at full width.
 * The proportion alone drives the disk cache key, equality and hash.
 */
package com.pf.common.glide.transformation;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.security.MessageDigest;

/**
 * Crops the bitmap vertically to 0 to a given proportion of the image's height.
 */
public class VerticalCropTransformation extends BitmapTransformation {

  /**
   * The constructor always overwrites this default.
   */
  private double proportion = 1.0;

  public VerticalCropTransformation(double proportion) {
    this.proportion = proportion;
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    messageDigest.update(("VerticalCropTransformation." +
        "com.pf.common.glide.transformation").getBytes());
    // The decimal string of the proportion, such as "0.5", keeps different proportions apart in
    // the disk cache.
    messageDigest.update(String.valueOf(proportion).getBytes());
  }

  @Override
  protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
    // Truncates toward zero. For example, 0.5 on a 400x300 bitmap gives 150 rows, so the result is
    // 400x150.
    int newHeight = (int)(toTransform.getHeight() * proportion);

    return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), newHeight);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof VerticalCropTransformation
        && Double.compare(proportion, ((VerticalCropTransformation)o).proportion) == 0;
  }

  @Override
  public int hashCode() {
    // Narrows the proportion to float. Doubles that compare equal give the same float, so equal
    // instances share a hash.
    return Util.hashCode(1335809289, Util.hashCode((float)proportion));
  }
}
