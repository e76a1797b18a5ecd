package shadows;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Stands in for the host's media reader behind android.media.MediaMetadataRetriever, which cannot read the files
 * Robolectric's muxer writes (samples only, no header). For a file that MediaMuxerShadow finished (or a copy), it
 * answers from what the muxer was given: the video's width, height and rotation, the duration from the first to the
 * last sample, and a frame: the video sample nearest the asked time, as MediaCodecShadow's encoder put it out (a
 * DEFLATE-compressed YUV 4:2:0 semi-planar picture), turned to RGB, rotated by the rotation and, where a size is
 * asked, scaled to fit it.
 * Anything else is answered by Robolectric's retriever (what a test registered with it).
 */
@Implements(MediaMetadataRetriever.class)
public class MediaMetadataRetrieverShadow extends ShadowMediaMetadataRetriever {

    private String path;
    private MediaMuxerShadow.Recording recording;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        super.setDataSource(path);
        this.path = path;
        recording = MediaMuxerShadow.finishedAs(path);
    }

    private static int number(Object value) {
        return value instanceof Integer ? (Integer) value : 0;
    }

    @Implementation
    @Override
    protected String extractMetadata(int key) {
        String value = super.extractMetadata(key);
        if (recording == null || recording.videoFormat == null) {
            return value;
        }
        switch (key) {
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return String.valueOf(number(recording.videoFormat.get(MediaFormat.KEY_WIDTH)));
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return String.valueOf(number(recording.videoFormat.get(MediaFormat.KEY_HEIGHT)));
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
                return String.valueOf(recording.rotation);
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return String.valueOf(Math.max(0, recording.lastUs - recording.firstUs) / 1000);
            default:
                return value;
        }
    }

    /** The frame nearest timeUs, fitted into dstWidth x dstHeight when they are positive; null when there is none. */
    @Implementation
    protected Bitmap _getFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight,
                                     MediaMetadataRetriever.BitmapParams params) {
        if (recording == null || recording.videoFormat == null || recording.videoSamples.isEmpty()) {
            return null;
        }
        long[] nearest = recording.videoSamples.get(0);
        for (long[] sample : recording.videoSamples) {
            if (Math.abs(sample[2] - timeUs) < Math.abs(nearest[2] - timeUs)) {
                nearest = sample;
            }
        }
        int width = number(recording.videoFormat.get(MediaFormat.KEY_WIDTH));
        int height = number(recording.videoFormat.get(MediaFormat.KEY_HEIGHT));
        byte[] yuv = new byte[width * height * 3 / 2];
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] sample = new byte[(int) nearest[1]];
            file.seek(nearest[0]);
            file.readFully(sample);
            Inflater inflater = new Inflater();
            inflater.setInput(sample);
            int got = inflater.inflate(yuv);
            inflater.end();
            if (got < yuv.length) {
                return null;
            }
        } catch (IOException | DataFormatException unreadable) {
            return null;
        }
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int uv = width * height + (y / 2) * width + (x & ~1);
                int c = (yuv[y * width + x] & 0xff) - 16;
                int d = (yuv[uv] & 0xff) - 128;
                int e = (yuv[uv + 1] & 0xff) - 128;
                int r = Math.max(0, Math.min(255, (298 * c + 409 * e + 128) >> 8));
                int g = Math.max(0, Math.min(255, (298 * c - 100 * d - 208 * e + 128) >> 8));
                int b = Math.max(0, Math.min(255, (298 * c + 516 * d + 128) >> 8));
                argb[y * width + x] = 0xff000000 | r << 16 | g << 8 | b;
            }
        }
        Matrix turn = new Matrix();
        turn.postRotate(recording.rotation);
        Bitmap frame = Bitmap.createBitmap(Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888),
                0, 0, width, height, turn, true);
        if (dstWidth <= 0 || dstHeight <= 0) {
            return frame;
        }
        float scale = Math.min((float) dstWidth / frame.getWidth(), (float) dstHeight / frame.getHeight());
        return Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale),
                Math.round(frame.getHeight() * scale), true);
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
        Bitmap frame = super.getFrameAtTime(timeUs, option, params);
        return frame != null ? frame : _getFrameAtTime(timeUs, option, -1, -1, params);
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        Bitmap frame = super.getFrameAtTime(timeUs, option);
        return frame != null ? frame : _getFrameAtTime(timeUs, option, -1, -1, null);
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime() {
        Bitmap frame = super.getFrameAtTime();
        return frame != null ? frame : _getFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, -1, -1, null);
    }

    @Implementation
    @Override
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight) {
        Bitmap frame = super.getScaledFrameAtTime(timeUs, option, dstWidth, dstHeight);
        return frame != null ? frame : _getFrameAtTime(timeUs, option, dstWidth, dstHeight, null);
    }
}
