package com.pf.common.utility;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Dimensions and format are captured once in the constructor; later changes to the bitmap are not
 * reflected.
 */
class RawBitmapHeader
{
  final Bitmaps.Raw.AndroidBitmap.Format format;
  final int height;
  final int rowBytes;
  final int width;

  RawBitmapHeader(Bitmap paramBitmap)
  {
    this.width = paramBitmap.getWidth();
    this.height = paramBitmap.getHeight();
    this.rowBytes = paramBitmap.getRowBytes();
    this.format = Bitmaps.Raw.AndroidBitmap.Format.fromConfig(paramBitmap.getConfig());
  }

  // Layout: magic, size of the fields that follow, width, height, row bytes, native format.
  ByteBuffer toHeaderBuffer()
  {
    // Six ints fill 24 of the 28 bytes. Fields use native byte order, so a reader must use the
    // same order.
    ByteBuffer localByteBuffer = ByteBuffer.allocateDirect(28).order(ByteOrder.nativeOrder());
    localByteBuffer.putInt(1347240513);
    localByteBuffer.putInt(20);
    localByteBuffer.putInt(this.width);
    localByteBuffer.putInt(this.height);
    localByteBuffer.putInt(this.rowBytes);
    localByteBuffer.putInt(this.format.nativeValue);
    ((Buffer)localByteBuffer).clear();
    // The clear() above sets position 0 and limit 28, so the whole buffer is readable. Calling it
    // through Buffer avoids binding to the ByteBuffer override added in Java 9.
    return localByteBuffer;
  }
}
