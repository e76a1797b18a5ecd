package com.pf.exoplayer2.extractor.flv;

import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.SeekMap;

import java.io.IOException;

/** Extracts data from the FLV container format. */
public final class FlvExtractor extends FlvReader {

  private boolean useDurationOffset;

  public FlvExtractor(boolean useDurationOffset) {
    this.useDurationOffset = useDurationOffset;
  }

  @Override
  protected void ensureOutputTracks() {
    if (!durationSent) {
      // Reports an unknown duration once, unless metadata has already reported one.
      output.seekMap(
              new SeekMap.Unseekable(TIME_UNSET));
      durationSent = true;
    }
    if (timestampOffset == TIME_UNSET) {
      // Without the option and without a parsed duration, output starts at 0. For example, a first
      // tag at 5,000,000 us gives an offset of -5,000,000. Otherwise the offset is 0.
      timestampOffset = !useDurationOffset && metadataReader.getDurationUs() == TIME_UNSET ? -timestamp : 0;
    }
  }

  @Override
  protected boolean readHeader(ExtractorInput input) throws IOException {
    if (!input.readFully(headerBuffer.getData(), 0, FLV_HEADER_SIZE, true)) {
      return false;
    }
    headerBuffer.setPosition(0);
    headerBuffer.skipBytes(4); // Skip the signature and version.
    headerBuffer.readUnsignedByte(); // Flags are read but not used; all readers are created.
    if (audioReader == null) {
      audioReader = new AudioTagPayloadReader(output.track(TAG_TYPE_AUDIO, 1));
    }
    if (videoReader == null) {
      videoReader = new VideoTagPayloadReader(output.track(TAG_TYPE_VIDEO, 2));
    }
    // Recreated at every header, so a duration parsed earlier is forgotten, while the audio and
    // video readers are kept.
    metadataReader = new MetadataTagPayloadReader(output.track(TAG_TYPE_SCRIPT_DATA, 4));
    output.endTracks();
    // Skip the remainder of the header and the four bytes that define the size of the zeroth tag.
    previousTagSize = headerBuffer.readInt() - FLV_HEADER_SIZE + FLV_TAG_FOOTER_SIZE;
    state = STATE_SKIPPING_TO_TAG_HEADER;
    return true;
  }

}
