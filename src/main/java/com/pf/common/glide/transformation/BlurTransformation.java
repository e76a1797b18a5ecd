/*
 * Implements a Glide bitmap transformation that shrinks a bitmap by a scale factor and blurs it
 * with RenderScript's intrinsic blur at a fixed radius. The RenderScript context is created once
 * in the constructor and is reused by every transform call. If creation failed, or passes is below
 * 1, the input bitmap is returned untouched. Scale and passes together drive the disk cache key,
 * equals and hashCode, so transformations with equal settings share cached results.
 */
package com.pf.common.glide.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.pf.common.utility.Log;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Blur transformation using RenderScript
 */
public class BlurTransformation extends BitmapTransformation {

    private static final byte[] ID_BYTES = "com.pf.common.glide.transformation".getBytes(Key.CHARSET);
    private final float scale;
    private final int passes;

    /**
     * Stays null if RenderScript.create threw.
     */
    private RenderScript renderScript;

    public BlurTransformation(Context context, float scale, int passes) {
        try {
            renderScript = RenderScript.create(context);
        } catch (Exception ex) {
            Log.logException("PfImageView", ex);
        }
        this.scale = scale;
        this.passes = passes;

    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // 8 bytes holds the 4-byte float scale followed by the 4-byte int passes.
        messageDigest.update(ByteBuffer.allocate(8).putFloat(scale).putInt(passes).array());
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if(passes < 1 || renderScript == null) {
            return toTransform;
        }

        // For example, an 800x600 input with scale 0.25 becomes 200x150.
        int width = Math.round(toTransform.getWidth() * scale);
        int height = Math.round(toTransform.getHeight() * scale);

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(toTransform, width, height, false);
        // Makes a mutable copy, because the blurred pixels are copied back into this bitmap at the
        // end.
        Bitmap blurredBitmap = scaledBitmap.copy(scaledBitmap.getConfig(), true);

        Allocation input = Allocation.createFromBitmap(renderScript, blurredBitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
        // The output has the same type and size as the input allocation.
        Allocation output = Allocation.createTyped(renderScript, input.getType());

        // U8_4 matches four bytes per pixel, the RGBA layout of the bitmap.
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        script.setInput(input);

        //As larger this float as bigger the blur
        script.setRadius(4.0f);

        // The blur is written into the output allocation first. It is then copied over
        // blurredBitmap, replacing the unblurred pixels.
        script.forEach(output);
        output.copyTo(blurredBitmap);

        scaledBitmap.recycle();

        // Frees the native RenderScript objects made for this call. Only the shared context lives
        // on.
        input.destroy();
        output.destroy();
        script.destroy();

        return blurredBitmap;
    }

    /**
     * Two BlurTransformations are equal when their scale and passes match. hashCode is built
     * from the same fields to match.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof BlurTransformation) {
            BlurTransformation other = (BlurTransformation) o;
            return Float.compare(other.scale, scale) == 0 && other.passes == passes;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Built from the same float bits and passes that equals compares, so equal instances hash
        // alike.
        return -1695380822 + 31 * (31 * Float.floatToIntBits(scale) + passes);
    }
}
