package shadows;

import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMuxer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for what the host's MP4 writer behind android.media.MediaMuxer keeps in a file's header: Robolectric's
 * muxer writes the samples one after the other and no header. This one has Robolectric's muxer write them and keeps,
 * for each file it finished, by the file's content (so a copy is known too), what it was given: the video track's
 * format, the orientation hint, and the place, size and time of each sample, which MediaMetadataRetrieverShadow
 * answers from.
 */
@Implements(android.media.MediaMuxer.class)
public class MediaMuxerShadow extends ShadowMediaMuxer {

    /** What a muxer was given for one file. */
    static final class Recording {
        final String path;
        Map<String, Object> videoFormat;
        int videoTrack = -1;
        int rotation;
        long written;
        long firstUs = Long.MAX_VALUE;
        long lastUs = Long.MIN_VALUE;
        final List<long[]> videoSamples = new ArrayList<>(); // offset, size, time (us)

        Recording(String path) {
            this.path = path;
        }
    }

    private static final Map<Long, Recording> open = new ConcurrentHashMap<>();
    private static final Map<String, Recording> finished = new ConcurrentHashMap<>();
    private static String opening;

    /** The SHA-256 of the file's bytes; null when it cannot be read. */
    private static String content(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] chunk = new byte[65536];
            for (int n; (n = in.read(chunk)) > 0; ) {
                digest.update(chunk, 0, n);
            }
            return new BigInteger(1, digest.digest()).toString(16);
        } catch (IOException | NoSuchAlgorithmException unreadable) {
            return null;
        }
    }

    /** The recording a muxer finished as the file now is (there or in a copy); null when none did. */
    static Recording finishedAs(String path) {
        String content = path == null ? null : content(path);
        return content == null ? null : finished.get(content);
    }

    @Implementation
    @Override
    protected void __constructor__(String path, int format) throws IOException {
        synchronized (MediaMuxerShadow.class) {
            opening = path == null ? null : new File(path).getAbsolutePath();
            super.__constructor__(path, format);
        }
    }

    @Implementation
    protected static long nativeSetup(FileDescriptor fd, int format) throws IOException {
        long handle = ShadowMediaMuxer.nativeSetup(fd, format);
        open.put(handle, new Recording(opening));
        return handle;
    }

    @Implementation
    protected static void nativeSetOrientationHint(long handle, int degrees) {
        open.get(handle).rotation = degrees;
    }

    @Implementation
    protected static int nativeAddTrack(long handle, String[] keys, Object[] values) {
        int track = ShadowMediaMuxer.nativeAddTrack(handle, keys, values);
        Map<String, Object> format = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            format.put(keys[i], values[i]);
        }
        if (String.valueOf(format.get(MediaFormat.KEY_MIME)).startsWith("video/")) {
            Recording recording = open.get(handle);
            recording.videoFormat = format;
            recording.videoTrack = track;
        }
        return track;
    }

    @Implementation
    protected static void nativeWriteSampleData(long handle, int track, ByteBuffer data, int offset, int size,
                                                long timeUs, int flags) {
        ShadowMediaMuxer.nativeWriteSampleData(handle, track, data, offset, size, timeUs, flags);
        Recording recording = open.get(handle);
        synchronized (recording) {
            if (track == recording.videoTrack) {
                recording.videoSamples.add(new long[]{recording.written, size, timeUs});
            }
            recording.written += size;
            recording.firstUs = Math.min(recording.firstUs, timeUs);
            recording.lastUs = Math.max(recording.lastUs, timeUs);
        }
    }

    @Implementation
    protected static void nativeStop(long handle) {
        ShadowMediaMuxer.nativeStop(handle);
        Recording recording = open.remove(handle);
        String content = recording.path == null ? null : content(recording.path);
        if (content != null) {
            finished.put(content, recording);
        }
    }

    @Implementation
    protected static void nativeRelease(long handle) {
        open.remove(handle);
    }
}
