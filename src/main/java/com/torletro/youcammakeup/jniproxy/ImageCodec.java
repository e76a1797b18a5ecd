/*
 * Decodes image files into native ImageBuffers and encodes ImageBuffers to JPEG or PNG files,
 * using Android's BitmapFactory and Bitmap.compress and reporting results as UIImageCodecErrorCode
 * values. Full decodes go through createDecodeOptions and decodeIntoBuffer. Dimension and metadata
 * queries share decodeBounds and super_getDimensions, which read only the header. Encoding turns
 * the buffer into a bitmap and hands it to saveBitmap, which writes to a stream from the
 * StreamFactory or the EXIF writer. Throwables caught while decoding or encoding are logged and
 * mapped by toErrorCode. Rotation and stretching are forwarded to a per-instance
 * ObsoleteImageCodec.
 */
package com.torletro.youcammakeup.jniproxy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.torletro.youcammakeup.core.ImageBufferBridge;
import com.pf.common.AppContext;
import com.pf.common.objects.ObjectHelper;
import com.pf.common.utility.BitmapUtils2;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;
import com.pf.common.utility.StringUtils2;
import com.pf.common.utility.UriUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.concurrent.Callable;

public final class ImageCodec {

    public interface StreamFactory {
        OutputStream openStream(String outputFile) throws FileNotFoundException;
    }

    public static final StreamFactory DEFAULT_STREAM_FACTORY = new StreamFactory() {
        @Override
        public OutputStream openStream(String outputFile) throws FileNotFoundException {
            return new FileOutputStream(outputFile);
        }
    };

    /**
     * Reads only the image header and copies its width and height into outDimension. Returns false
     * when the header cannot be read or when either dimension is not positive.
     */
    public boolean getDimensions(String filename, UIImageFormat format, long sampleSize, ImageDimension outDimension) {
        return super_getDimensions(Bitmaps.fileDecoder(filename), sampleSize, outDimension) != null;
    }

    public UIImageCodecErrorCode decode(String inputFile, ImageBuffer outImageBuffer, SampleSizeOptions resizeOptions, DecodeCanceller canceller) {
        return decodeIntoBuffer(Bitmaps.fileDecoder(inputFile), outImageBuffer, resizeOptions, canceller);
    }

    public UIImageCodecErrorCode encode(String outputFile, ImageBuffer inImageBuffer, EncodeOptions arOptions, com.android.camera.exif.ExifInterface exif) {
        Bitmap bitmap = null;
        try {
            // A null bitmap is treated as running out of memory, so the caller gets
            // UIIMGCODEC_OUT_OF_MEMORY.
            bitmap = ImageBufferBridge.bufferToBitmap(inImageBuffer);
            if (bitmap == null) {
                throw new OutOfMemoryError("bitmap == null");
            }
            return saveBitmap(outputFile, bitmap, arOptions, exif);
        } catch (Throwable e) {
            Log.logException(TAG, "", e);
            return toErrorCode(e, false);
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    @Deprecated
    public boolean decodeFileStub(String inputFile, ImageBuffer outImageBuffer) {
        return false;
    }

    @Deprecated
    public boolean decodeFileStubWithTag(String args, ImageResizeOptions dummy) {
        return false;
    }

    @Deprecated
    public boolean readOrientation(String filename, ImageInfoHolder imageInfoHolder) {
        return readMetadata(Bitmaps.fileDecoder(filename),
            new Callable<Integer>() {
                @Override
                public Integer call() throws IOException {
                    final androidx.exifinterface.media.ExifInterface exif;
                    // Paths that AppContext.needsContentResolver flags are opened as content URIs
                    // and read through a file descriptor, which try-with-resources closes. Other
                    // paths are read by name.
                    if (AppContext.needsContentResolver(filename)) {
                        final Uri uri = UriUtils.toContentUri(Uri.fromFile(new File(filename)));
                        try (ParcelFileDescriptor pfd = AppContext.get().getContentResolver().openFileDescriptor(uri, "r")) {
                            final FileDescriptor fd = pfd.getFileDescriptor();
                            exif = new androidx.exifinterface.media.ExifInterface(fd);
                        }
                    } else {
                        exif = new androidx.exifinterface.media.ExifInterface(filename);
                    }
                    final String o = exif.getAttribute("Orientation");
                    // A missing or empty tag yields null, which leaves the orientation at its
                    // default. A non-numeric tag throws NumberFormatException, which readMetadata
                    // logs without failing.
                    return StringUtils2.isEmpty(o) ? null : Integer.parseInt(o);
                }
            },
            imageInfoHolder);
    }

    @Deprecated
    public boolean rotateFlip(ImageBuffer src, ImageBuffer dst, UIImageOrientation format) {
        return obsoleteCodec.rotateFlip(src, dst, format);
    }

    @Deprecated
    public boolean stretch(ImageBuffer src, ImageBuffer dst) {
        return obsoleteCodec.stretch(src, dst);
    }

    @Deprecated
    public boolean stretchInterpolated(ImageBuffer src, ImageBuffer dst, UIInterpolation interpolation) {
        return obsoleteCodec.stretchWithInterpolation(src, dst, interpolation);
    }

    /**
     * A null factory is ignored and the current one is kept, so streamFactory is never null.
     */
    public void setStreamFactory(StreamFactory factory) {
        if (factory == null) {
            return;
        }
        this.streamFactory = factory;
    }

    // --------------------------  Private -------------------------------

    private final static String TAG = "ImageCodec";
    private StreamFactory streamFactory = DEFAULT_STREAM_FACTORY;
    /**
     * Each ImageCodec creates its own native codec, which only the deprecated rotate and stretch
     * methods use.
     */
    private ObsoleteImageCodec obsoleteCodec = new ObsoleteImageCodec();

    private UIImageCodecErrorCode saveBitmap(String outputFile, Bitmap bitmap,EncodeOptions options, com.android.camera.exif.ExifInterface exif ) {
        // This call sits outside the try, so an unsupported format throws IllegalArgumentException
        // out to encode, which maps it to UIIMGCODEC_ENCODE_ERROR.
        final Bitmap.CompressFormat format = toCompressFormat(options.getFormat());

        try {
            // When EXIF data is given, the stream comes from the EXIF object's writer for
            // outputFile; otherwise the configured StreamFactory opens it.
            final OutputStream os = exif != null ? exif.getExifWriterStream(outputFile) : streamFactory.openStream(outputFile);
            Bitmaps.compress(bitmap, format, options.getQuality(), os);
        } catch (Throwable e) {
            Log.logException(TAG, "", e);
            return toErrorCode(e, false);
        }
        return UIImageCodecErrorCode.UIIMGCODEC_NOERROR;
    }

    /**
     * Builds the options, registers them with the canceller, decodes, converts the config, copies
     * the pixels into the native buffer, then checks the pixel format. Any Throwable inside the
     * try becomes an error code classified as a decode failure.
     */
    private static UIImageCodecErrorCode decodeIntoBuffer(Bitmaps.Decoder getter, ImageBuffer outImageBuffer, SampleSizeOptions resizeOptions, DecodeCanceller receipt) {
        // This check sits before the try, so a null buffer throws instead of returning an error
        // code.
        ObjectHelper.checkNotNullWithMessage(outImageBuffer, "outImageBuffer == null");
        BitmapFactory.Options options = createDecodeOptions();
        if (resizeOptions != null) {
            // The long sample size is narrowed to int. BitmapFactory treats 1 or less as full
            // size; 2 halves each dimension, so 4000x3000 decodes as 2000x1500.
            options.inSampleSize = (int) resizeOptions.getSampleSize();
        }
        if (receipt != null) {
            receipt.setOptions(options);
        }

        Bitmap bitmap = null;
        try {
            bitmap = getter.decode(null, options);
            if (bitmap == null) {
                // BitmapFactory.decode*() gracefully failed if it returns null.  Not only failing
                // to update option.outXXX fields, but that indicate "something went wrong".
                throw new RuntimeException("BitmapFactory.decode*() returns null.");
            }

            // If the decoded config is not ARGB_8888, the bitmap is copied into ARGB_8888 and the
            // original is recycled at once, so only the copy stays held.
            if (bitmap.getConfig() != options.inPreferredConfig) {
                final Bitmap converted = BitmapUtils2.copyBitmap(bitmap, options.inPreferredConfig, false);
                bitmap.recycle();
                bitmap = converted;
            }

            ImageBufferBridge.bitmapToBuffer(bitmap, outImageBuffer);
            final PixelFormat format = outImageBuffer.getPixelFormat();
            // Any other pixel format raises AssertionError. The catch maps it to
            // UIIMGCODEC_DECODE_ERROR because it is neither an OutOfMemoryError nor an
            // IOException.
            if (format != PixelFormat.Format32bppBGRA) {
                throw new AssertionError();
            }
            return UIImageCodecErrorCode.UIIMGCODEC_NOERROR;

        } catch (Throwable e) {
            Log.logException(TAG, "", e);
            return toErrorCode(e, true);
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    private static BitmapFactory.Options decodeBounds(Bitmaps.Decoder getter, long sampleSize) {
        BitmapFactory.Options options = createDecodeOptions();
        // Only the header is parsed: outWidth, outHeight and outMimeType are filled, and no pixels
        // are allocated. Returns null if the decoder throws.
        options.inJustDecodeBounds = true;
        options.inSampleSize = (int) sampleSize;
        try {
            getter.decode(null, options);  // options.outWidth and options.outHeight are valid now.
        } catch (Throwable e) {
            Log.logException(TAG, "", e);
            return null;
        }
        return options;
    }

    private static BitmapFactory.Options super_getDimensions(Bitmaps.Decoder getter, long sampleSize, ImageDimensionSink outDimension) {
        final BitmapFactory.Options options = decodeBounds(getter, sampleSize);
        // BitmapFactory reports -1 for width and height when the header cannot be decoded, so
        // non-positive sizes count as failure.
        if (options == null || options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        outDimension.setWidth(options.outWidth);
        outDimension.setHeight(options.outHeight);
        return options;
    }

    private static BitmapFactory.Options createDecodeOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inMutable = true;
        options.inScaled = false;
        options.inPreferQualityOverSpeed = true;
        return options;
    }

    /**
     * Only JPEG and PNG map to a compress format; any other value throws IllegalArgumentException.
     */
    private static Bitmap.CompressFormat toCompressFormat(UIImageFormat format) {
        switch (format) {
            case FORMAT_JPEG:
                return Bitmap.CompressFormat.JPEG;
            case FORMAT_PNG:
                return Bitmap.CompressFormat.PNG;
            default:
                throw new IllegalArgumentException("Unsupported format " + format);
        }
    }

    /**
     * Rethrows e so the catch clauses can classify it. FileNotFoundException is tested before
     * IOException because it is a subclass, so a missing file is not reported as
     * UIIMGCODEC_DISK_FULL.
     */
    private static UIImageCodecErrorCode toErrorCode(Throwable e, boolean decoding) {
        try {
            throw e;
        } catch (OutOfMemoryError err) {
            return UIImageCodecErrorCode.UIIMGCODEC_OUT_OF_MEMORY;
        } catch (FileNotFoundException err) {
            return UIImageCodecErrorCode.UIIMGCODEC_FILE_NOT_FOUND;
        } catch (IOException err) {
            return UIImageCodecErrorCode.UIIMGCODEC_DISK_FULL;
        } catch (Throwable err) {
            // Anything else, such as the RuntimeException for a null decode result, is mapped by
            // direction: a decode error when decoding, an encode error otherwise.
            return decoding ? UIImageCodecErrorCode.UIIMGCODEC_DECODE_ERROR : UIImageCodecErrorCode.UIIMGCODEC_ENCODE_ERROR;
        }
    }

    /**
     * Fills imageInfo with the dimensions at sample size 1 and the MIME-derived format, then runs
     * readExif. Returns false only when the header read fails; EXIF errors are logged and ignored.
     */
    private static boolean readMetadata(Bitmaps.Decoder getter, Callable<Integer> readExif, ImageInfoHolder imageInfo) {
        ImageInfo info = imageInfo.getImageInfo();
        BitmapFactory.Options options = super_getDimensions(getter, 1, info);
        if (options == null) {
            return false;
        }

        info.format = mimeToFormat(options.outMimeType);
        try {
            final Integer o = readExif.call();
            if (o != null) {
                // The EXIF integer is used directly as an index into UIImageOrientation.values().
                // An out-of-range value throws, is caught below, and the previous orientation is
                // kept.
                info.orientation = UIImageOrientation.values()[o];
            }
        } catch (Throwable e) {
            Log.logException(TAG, "parseImageMeta()", e);
        }
        return true;
    }

    /**
     * Maps MIME types case-insensitively, so "IMAGE/PNG" gives FORMAT_PNG; null or any other type
     * gives FORMAT_UNKNOWN.
     */
    private static UIImageFormat mimeToFormat(String mime) {
        if (mime == null) {
            return UIImageFormat.FORMAT_UNKNOWN;
        }
        switch (mime.toLowerCase(Locale.US)) {
            case "image/jpeg":
                return UIImageFormat.FORMAT_JPEG;
            case "image/png":
                return UIImageFormat.FORMAT_PNG;
            default:
                return UIImageFormat.FORMAT_UNKNOWN;
        }
    }
}
