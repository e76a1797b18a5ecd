package shadows;

import android.media.AudioFormat;
import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Arrays;

/**
 * Stands in for the host's microphone behind android.media.AudioRecord, whose reads Robolectric answers at once: a
 * started record reads silence (zeros), and a read returns after the time that its bytes take at the record's sample
 * rate, channel count and sample size, as the device's blocking read does. The least buffer is 40 ms of samples.
 */
@Implements(AudioRecord.class)
public class AudioRecordShadow {

    @RealObject
    private AudioRecord realRecord;

    private static int bytesPerSample(int audioFormat) {
        switch (audioFormat) {
            case AudioFormat.ENCODING_PCM_8BIT:
                return 1;
            case AudioFormat.ENCODING_PCM_FLOAT:
                return 4;
            default:
                return 2;
        }
    }

    @Implementation
    protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
        return sampleRateInHz / 25 * channelCount * bytesPerSample(audioFormat);
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        return AudioRecord.SUCCESS;
    }

    @Implementation
    protected int native_read_in_byte_array(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
        Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 0);
        long bytesPerSecond = (long) realRecord.getSampleRate() * realRecord.getChannelCount()
                * bytesPerSample(realRecord.getAudioFormat());
        try {
            Thread.sleep(sizeInBytes * 1000L / bytesPerSecond);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return sizeInBytes;
    }
}
