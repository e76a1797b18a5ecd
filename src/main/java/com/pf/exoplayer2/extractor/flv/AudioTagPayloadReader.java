/*
 * Turns the audio tags of an FLV stream into one track. accepts reads the codec from the first
 * tag's header byte and, for MP3 and G.711, declares the track format at once; parse then passes
 * each tag's remaining bytes on as a key-frame sample. For AAC the format waits for the sequence
 * header tag, whose AudioSpecificConfig gives the codec string, channel count and rate. The two
 * flags and the saved codec carry state from tag to tag, so accepts must run before parse for each
 * tag.
 */
package com.pf.exoplayer2.extractor.flv;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.audio.AacUtil;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.util.Collections;

/** Parses audio tags from an FLV stream: AAC (sequence header and raw frames), MP3 and G.711 A-law/mu-law. */
/* package */ final class AudioTagPayloadReader extends TagPayloadReader {

  private static final int AUDIO_FORMAT_MP3 = 2;
  private static final int AUDIO_FORMAT_ALAW = 7;
  private static final int AUDIO_FORMAT_ULAW = 8;
  private static final int AUDIO_FORMAT_AAC = 10;

  private static final int AAC_PACKET_TYPE_SEQUENCE_HEADER = 0;
  private static final int AAC_PACKET_TYPE_AAC_RAW = 1;

  private static final int[] AUDIO_SAMPLING_RATE_TABLE = new int[] {5512, 11025, 22050, 44100};

  private boolean hasParsedAudioDataHeader;
  private boolean hasOutputFormat;
  private int audioFormat;

  public AudioTagPayloadReader(TrackOutput trackOutput) {
    super(trackOutput);
  }

  @Override
  protected boolean accepts(ParsableByteArray data) throws UnsupportedFormatException {
    // Only the first tag's header is decoded, and the codec found there holds for the rest of the
    // stream. An unknown codec throws, which ends parsing.
    if (!hasParsedAudioDataHeader) {
      int header = data.readUnsignedByte();
      audioFormat = (header >> 4) & 0x0F;
      if (audioFormat == AUDIO_FORMAT_MP3) {
        // The rate index is bits 2-3 of the header byte. For header 0x2E, the codec is 0x2E >> 4 =
        // 2 (MP3) and the index is (0x2E >> 2) & 3 = 3, so the rate is 44100 Hz.
        int sampleRate = AUDIO_SAMPLING_RATE_TABLE[(header >> 2) & 0x03];
        trackOutput.format(new Format.Builder().setSampleMimeType(MimeTypes.AUDIO_MPEG)
            .setChannelCount(1).setSampleRate(sampleRate).build());
        hasOutputFormat = true;
      } else if (audioFormat == AUDIO_FORMAT_ALAW || audioFormat == AUDIO_FORMAT_ULAW) {
        trackOutput.format(new Format.Builder()
            .setSampleMimeType(audioFormat == AUDIO_FORMAT_ALAW ? MimeTypes.AUDIO_ALAW : MimeTypes.AUDIO_MLAW)
            .setChannelCount(1).setSampleRate(8000).build());
        hasOutputFormat = true;
      } else if (audioFormat != AUDIO_FORMAT_AAC) {
        throw new UnsupportedFormatException("Audio format not supported: " + audioFormat);
      }
      hasParsedAudioDataHeader = true;
    } else {
      // The audio data header is the same in every tag: skip it.
      data.skipBytes(1);
    }
    return true;
  }

  @Override
  protected void parse(ParsableByteArray data, long timeUs) throws ParserException {
    if (audioFormat == AUDIO_FORMAT_MP3) {
      int sampleSize = data.bytesLeft();
      trackOutput.sampleData(data, sampleSize);
      // The tag's timestamp becomes the sample time, and every MP3 tag is flagged as a key frame
      // with no offset and no crypto data.
      trackOutput.sampleMetadata(timeUs, 1 /* key frame */, sampleSize, 0, null);
      return;
    }
    int packetType = data.readUnsignedByte();
    // Only the first sequence header sets the format. A later one falls through both branches and
    // is dropped, as is any AAC packet whose type is neither 0 nor 1.
    if (packetType == AAC_PACKET_TYPE_SEQUENCE_HEADER && !hasOutputFormat) {
      byte[] audioSpecificConfig = new byte[data.bytesLeft()];
      data.readBytes(audioSpecificConfig, 0, audioSpecificConfig.length);
      AacUtil.Config aacConfig = AacUtil.parseAudioSpecificConfig(audioSpecificConfig);
      // The raw config bytes become the format's initialization data, so the AAC decoder gets the
      // same bytes the stream carried.
      trackOutput.format(new Format.Builder().setSampleMimeType(MimeTypes.AUDIO_AAC).setCodecs(aacConfig.codecs)
          .setChannelCount(aacConfig.channelCount).setSampleRate(aacConfig.sampleRateHz)
          .setInitializationData(Collections.singletonList(audioSpecificConfig)).build());
      hasOutputFormat = true;
    } else if (audioFormat != AUDIO_FORMAT_AAC || packetType == AAC_PACKET_TYPE_AAC_RAW) {
      int sampleSize = data.bytesLeft();
      trackOutput.sampleData(data, sampleSize);
      trackOutput.sampleMetadata(timeUs, 1 /* key frame */, sampleSize, 0, null);
    }
  }
}
