package shadows;

import android.media.MediaCodec;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.util.zip.Deflater;

/**
 * Stands in for the host's media encoders behind android.media.MediaCodec, which Robolectric does not have (its
 * default codec copies input to output through 512-byte buffers): the H.264 video encoder ("video/avc", buffers for
 * YUV 4:2:0 frames up to 1920x1088) and the AAC audio encoder ("audio/mp4a-latm") put out each input buffer
 * compressed with DEFLATE, one output buffer for each input, with the input's time and flags; an empty input (the
 * end of stream) puts out nothing. Their output format is the one they were configured with. Robolectric's codec
 * runs them (its buffer queues, format change, end of stream) and its MediaMuxer writes the samples to the file.
 */
@Implements(MediaCodec.class)
public class MediaCodecShadow extends ShadowMediaCodec {

    private static final int VIDEO_INPUT_BYTES = 1920 * 1088 * 3 / 2;
    private static final int AUDIO_INPUT_BYTES = 64 * 1024;

    private static void deflate(ByteBuffer in, ByteBuffer out) {
        if (!in.hasRemaining()) {
            return;
        }
        byte[] input = new byte[in.remaining()];
        in.get(input);
        Deflater deflater = new Deflater();
        deflater.setInput(input);
        deflater.finish();
        byte[] chunk = new byte[8192];
        while (!deflater.finished()) {
            int n = deflater.deflate(chunk);
            out.put(chunk, 0, n);
        }
        deflater.end();
    }

    /** Room for DEFLATE's worst case: stored blocks add a few bytes for every 16 KB. */
    private static CodecConfig encoder(int inputBytes) {
        return new CodecConfig(inputBytes, inputBytes + inputBytes / 1000 + 64, MediaCodecShadow::deflate);
    }

    @Implementation
    @Override
    protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
        // Robolectric forgets its registered codecs after each test
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, encoder(VIDEO_INPUT_BYTES));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, encoder(AUDIO_INPUT_BYTES));
        super.__constructor__(name, nameIsType, encoder);
    }
}
