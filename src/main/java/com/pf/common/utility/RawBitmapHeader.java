/*
 * Captures a bitmap's width, height, row stride and pixel format, and writes them into a fixed
 * 28-byte direct buffer in the platform's native byte order.
 */
package com.pf.common.utility;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class RawBitmapHeader
{
  final Bitmaps.Raw.AndroidBitmap.Format format;
  final int height;
  final int rowBytes;
  final int width;

  RawBitmapHeader(Bitmap bitmap)
  {
    this.width = bitmap.getWidth();
    this.height = bitmap.getHeight();
    this.rowBytes = bitmap.getRowBytes();
    this.format = Bitmaps.Raw.AndroidBitmap.Format.fromConfig(bitmap.getConfig());
  }

  // Layout: magic, size of the fields that follow, width, height, row bytes, native format.
  ByteBuffer toHeaderBuffer()
  {
    // Six ints fill the first 24 of the 28 bytes, and the last 4 stay zero as allocated. The value
    // 20 is 28 minus the 8 bytes taken by the first two fields.
    ByteBuffer buffer = ByteBuffer.allocateDirect(28).order(ByteOrder.nativeOrder());
    buffer.putInt(1347240513);
    buffer.putInt(20);
    buffer.putInt(this.width);
    buffer.putInt(this.height);
    buffer.putInt(this.rowBytes);
    // clear after the last put resets the position to 0 and the limit to capacity without erasing
    // anything, so readers start at the header's first byte.
    buffer.putInt(this.format.nativeValue);
    ((Buffer)buffer).clear();
    return buffer;
  }
}
