package com.pf.exoplayer2.extractor.flv;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.util.NalUnitUtil;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.video.AvcConfig;

/** Parses video tags from an FLV stream and extracts h.264 nal units. */
/* package */ final class VideoTagPayloadReader extends TagPayloadReader {

  // Video format.
  private static final int VIDEO_CODEC_AVC = 7;

  // Frame types.
  private static final int VIDEO_FRAME_KEYFRAME = 1;
  private static final int VIDEO_FRAME_VIDEO_INFO = 5;

  // Video data packet types.
  private static final int AVC_PACKET_TYPE_AVC_SEQUENCE_HEADER = 0;
  private static final int AVC_PACKET_TYPE_AVC_NALU = 1;

  // State variables.
  private boolean hasSequenceHeader;
  private int nalLengthSize;

  // Temporary arrays.
  private final ParsableByteArray nalStartCode;
  private final ParsableByteArray nalLengthBuffer;
  private int frameType;

  /**
   * @param trackOutput The {@link TrackOutput} to output samples to.
   */
  public VideoTagPayloadReader(TrackOutput trackOutput) {
    super(trackOutput);
    nalStartCode = new ParsableByteArray(NalUnitUtil.NAL_START_CODE);
    nalLengthBuffer = new ParsableByteArray(4);
  }

  @Override
  protected boolean accepts(ParsableByteArray data) throws UnsupportedFormatException {
    int header = data.readUnsignedByte();
    // The high nibble is the frame type and the low nibble the codec; for example, 0x17 is an AVC
    // key frame.
    int frameType = (header >> 4) & 0x0F;
    int videoCodec = (header & 0x0F);
    if (videoCodec != VIDEO_CODEC_AVC) {
      throw new UnsupportedFormatException("Video format not supported: " + videoCodec);
    }
    this.frameType = frameType;
    // The frame type is kept for parse. Video-info frames are skipped.
    return frameType != VIDEO_FRAME_VIDEO_INFO;
  }

  @Override
  protected void parse(ParsableByteArray data, long timeUs) throws ParserException {
    int packetType = data.readUnsignedByte();
    // Adds the AVC composition time offset, converting milliseconds to microseconds.
    long pts = timeUs + (data.readInt24() * 1000L);
    // Only the first sequence header sets the format; later ones are ignored.
    if (packetType == AVC_PACKET_TYPE_AVC_SEQUENCE_HEADER && !hasSequenceHeader) {
      ParsableByteArray videoSequence = new ParsableByteArray(new byte[data.bytesLeft()]);
      data.readBytes(videoSequence.getData(), 0, data.bytesLeft());
      AvcConfig avcConfig = AvcConfig.parse(videoSequence);
      nalLengthSize = avcConfig.nalUnitLengthFieldLength;
      // Construct and output the format.
      Format format = Format.createVideoSampleFormat(null, "video/avc", null, -1,
          -1, avcConfig.width, avcConfig.height, -1.0F, avcConfig.initializationData, -1,
          avcConfig.pixelWidthAspectRatio, null);
      trackOutput.format(format);
      hasSequenceHeader = true;
    } else if (packetType == AVC_PACKET_TYPE_AVC_NALU && hasSequenceHeader) {
      // Zero the top three bytes of the array that we'll use to parse nal unit lengths, in case
      // they're only 1 or 2 bytes long.
      byte[] nalLengthData = nalLengthBuffer.getData();
      nalLengthData[0] = 0;
      nalLengthData[1] = 0;
      nalLengthData[2] = 0;
      // For a 2-byte length size, the length goes into bytes 2 and 3, and bytes 0 and 1 stay zero.
      int nalUnitLengthFieldLengthDiff = 4 - nalLengthSize;
      // NAL units are length delimited, but the decoder requires start code delimited units.
      // Loop until we've written the sample to the track output, replacing length delimiters with
      // start codes as we encounter them.
      int bytesWritten = 0;
      // All NAL units of one tag form a single sample.
      while (data.bytesLeft() > 0) {
        // Read the NAL length so that we know where we find the next one.
        data.readBytes(nalLengthData, nalUnitLengthFieldLengthDiff, nalLengthSize);
        nalLengthBuffer.setPosition(0);
        int nalUnitLength = nalLengthBuffer.readUnsignedIntToInt();
        // Write a start code for the current NAL unit.
        nalStartCode.setPosition(0);
        trackOutput.sampleData(nalStartCode, 4);
        // Write the NAL unit itself.
        trackOutput.sampleData(data, nalUnitLength);
        // Counts the 4-byte start code plus the unit; for example, a 100-byte NAL adds 104.
        bytesWritten += 4 + nalUnitLength;

      }
      // Write the sample with the key frame flag (1) for key frames.
      int sampleFlags = (frameType == VIDEO_FRAME_KEYFRAME ? 1 : 0);
      trackOutput.sampleMetadata(pts, sampleFlags, bytesWritten, 0, null);
    }
  }
}
