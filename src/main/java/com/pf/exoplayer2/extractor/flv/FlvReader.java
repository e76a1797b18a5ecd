/*
 * Reads an FLV stream as a state machine: the file header, then a repeating cycle of a skipped
 * size field, a tag header and a tag payload. Subclasses supply readHeader, which creates the
 * readers and sets the first skip, and ensureOutputTracks, run before audio or video data. Each
 * read call loops until one tag is handed to a reader or input ends; tags of other types are
 * skipped. Timestamps come out in microseconds, shifted by timestampOffset for audio and video.
 */
package com.pf.exoplayer2.extractor.flv;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;

/** Extracts data from the FLV container format. */
public abstract class FlvReader implements Extractor {

  protected ExtractorOutput output;
  /**
   * Sized FLV_HEADER_SIZE and filled by the subclass's readHeader.
   */
  protected final ParsableByteArray headerBuffer;


  /**
   * Holds one of the STATE_ constants; read() dispatches on it.
   */
  protected int state;
  private final ParsableByteArray scratch;
  private final ParsableByteArray tagHeaderBuffer;
  private final ParsableByteArray payloadBuffer;

  /**
   * Bytes to skip before the next tag header; after a tag it is the 4-byte footer, and it is set
   * to 0 once skipped.
   */
  protected int previousTagSize;
  private int tagType;
  private int payloadSize;
  /**
   * Tag time in microseconds, built from a 24-bit value and an extension byte, then multiplied by
   * 1000.
   */
  protected long timestamp;

  /**
   * Starts as TIME_UNSET and is reset on seek; ensureOutputTracks picks it lazily and it is added
   * to audio and video times.
   */
  protected long timestampOffset;
  /**
   * Three ASCII bytes packed into an int, compared in sniff against a 24-bit big-endian read.
   */
  private static final int FLV_SIGNATURE = Util.getIntegerCodeForString("FLV");

  /**
   * Guards output.seekMap so that only one seek map is sent.
   */
  protected boolean durationSent;
  protected AudioTagPayloadReader audioReader;
  protected VideoTagPayloadReader videoReader;
  protected MetadataTagPayloadReader metadataReader;

  public FlvReader() {
    scratch = new ParsableByteArray(4);
    headerBuffer = new ParsableByteArray(FLV_HEADER_SIZE);
    tagHeaderBuffer = new ParsableByteArray(TAG_HEADER_SIZE);
    payloadBuffer = new ParsableByteArray();
    state = STATE_READING_FLV_HEADER;
    timestampOffset = TIME_UNSET;
  }

  // Extractor implementation
  @Override
  public void init(ExtractorOutput output) {
    this.output = output;
  }

  @Override
  public void seek(long position, long timeUs) {
    // After a seek the next read expects an FLV header at the new position, and the timestamp
    // offset is chosen again.
    state = STATE_READING_FLV_HEADER;
    timestampOffset = TIME_UNSET;
    previousTagSize = 0;
  }

  @Override
  public boolean sniff(ExtractorInput input) throws IOException {
    input.peekFully(scratch.getData(), 0, 3);
    scratch.setPosition(0);
    if (scratch.readUnsignedInt24() != FLV_SIGNATURE) {
      return false;
    }
    // Each peekFully continues where the last ended, so this reads bytes 3 and 4, the version and
    // flags, and the next one reads bytes 5 to 8.
    input.peekFully(scratch.getData(), 0, 2);
    scratch.setPosition(0);
    // Only the low byte, the flags, is tested: any set bit outside 0x05 fails the sniff, while the
    // version byte is ignored.
    if ((scratch.readUnsignedShort() & 0xFA) != 0) {
      return false;
    }
    input.peekFully(scratch.getData(), 0, 4);
    scratch.setPosition(0);
    // Peeking restarts at the stream start and jumps by the header's data offset, where the first
    // previous-tag-size field must be 0.
    int dataOffset = scratch.readInt();
    input.resetPeekPosition();
    input.advancePeekPosition(dataOffset);
    input.peekFully(scratch.getData(), 0, 4);
    scratch.setPosition(0);
    return scratch.readInt() == 0;
  }

  @Override
  public int read(ExtractorInput input, PositionHolder seekPositionHolder)
      throws IOException {

    // Header and skip states loop without returning; the method returns only at end of input or
    // after a tag a reader consumed.
    while (true) {
      switch (state) {
        case STATE_READING_FLV_HEADER:
          if (!readHeader(input)) {
            return RESULT_END_OF_INPUT;
          }
          break;
        case STATE_SKIPPING_TO_TAG_HEADER:
          skipPreviousTagSize(input);
          break;
        case STATE_READING_TAG_HEADER:
          if (!readTagHeader(input)) {
            return RESULT_END_OF_INPUT;
          }
          break;
        case STATE_READING_TAG_DATA:
          // A skipped tag returns false, so the loop moves on to the next tag within the same
          // call.
          if (readTagPayload(input)) {
            // We've processed a complete tag. Return immediately.
            return RESULT_CONTINUE;
          }
          break;
        default:
          throw new IllegalStateException();
      }
    }
  }

  @Override
  public void release() {
  }

  private boolean readTagPayload(ExtractorInput input)
      throws IOException {
    boolean wasConsumed = true;
    if (tagType == TAG_TYPE_AUDIO && audioReader != null) {
      ensureOutputTracks();
      audioReader.consume(readPayload(input), timestampOffset + timestamp);
    } else if (tagType == TAG_TYPE_VIDEO && videoReader != null) {
      ensureOutputTracks();
      videoReader.consume(readPayload(input), timestampOffset + timestamp);
    } else if (tagType == TAG_TYPE_SCRIPT_DATA && metadataReader != null) {
      // Metadata gets the raw tag time without timestampOffset, unlike audio and video.
      metadataReader.consume(readPayload(input), timestamp);
      // The first positive duration sends an unseekable seek map carrying it, unless
      // ensureOutputTracks already sent one.
      if (!durationSent && metadataReader.getDurationUs() != TIME_UNSET) {
        output.seekMap(new SeekMap.Unseekable(metadataReader.getDurationUs()));
        durationSent = true;
      }
    } else {
      input.skipFully(payloadSize);
      wasConsumed = false;
    }
    // Every tag is followed by a 4-byte previous-tag-size field, skipped in the next state.
    previousTagSize = FLV_TAG_FOOTER_SIZE;
    state = STATE_SKIPPING_TO_TAG_HEADER;
    return wasConsumed;
  }

  private ParsableByteArray readPayload(ExtractorInput input)
      throws IOException {
    // The buffer grows to at least twice its capacity: capacity 0 with payload 300 gives 300, then
    // payload 500 gives max(600, 500) = 600.
    if (payloadSize > payloadBuffer.capacity()) {
      payloadBuffer.reset(new byte[Math.max(payloadBuffer.capacity() * 2, payloadSize)], 0);
    } else {
      payloadBuffer.setPosition(0);
    }
    payloadBuffer.setLimit(payloadSize);
    input.readFully(payloadBuffer.getData(), 0, payloadSize);
    return payloadBuffer;
  }

  private boolean readTagHeader(ExtractorInput input)
      throws IOException {
    if (!input.readFully(tagHeaderBuffer.getData(), 0, TAG_HEADER_SIZE, true)) {
      return false;
    }
    tagHeaderBuffer.setPosition(0);
    // Layout: type byte, 24-bit payload size, 24-bit timestamp, extension byte holding the top
    // timestamp bits, and a 24-bit stream id.
    tagType = tagHeaderBuffer.readUnsignedByte();
    payloadSize = tagHeaderBuffer.readUnsignedInt24();
    timestamp = tagHeaderBuffer.readUnsignedInt24();
    // For example, a lower value of 0x000001 with extension 0x01 gives 0x01000001 ms before the
    // scaling below.
    timestamp |= tagHeaderBuffer.readUnsignedByte() << 24;
    timestamp *= 1000;
    tagHeaderBuffer.skipBytes(3); // stream id
    state = STATE_READING_TAG_DATA;
    return true;
  }

  private void skipPreviousTagSize(ExtractorInput input)
      throws IOException {
    // Right after the header this can exceed 4, also covering any header bytes past the nine
    // already read.
    input.skipFully(previousTagSize);
    previousTagSize = 0;
    state = STATE_READING_TAG_HEADER;
  }

  /**
   * Implementations read the file header, create the readers, set previousTagSize and move to
   * STATE_SKIPPING_TO_TAG_HEADER, returning false at end of input.
   */
  abstract protected boolean readHeader(ExtractorInput input) throws IOException;

  /**
   * Called before each audio or video payload; may send a seek map and fix timestampOffset.
   */
  abstract protected void ensureOutputTracks();

  // Time value that is not set.
  protected static final long TIME_UNSET = -9223372036854775807L;

  // Read results.
  private static final int RESULT_CONTINUE = 0;
  private static final int RESULT_END_OF_INPUT = -1;

  // Header states.
  protected static final int STATE_READING_FLV_HEADER = 1;
  protected static final int STATE_SKIPPING_TO_TAG_HEADER = 2;

  // Tag header types.
  protected static final int TAG_TYPE_AUDIO = 8;
  protected static final int TAG_TYPE_VIDEO = 9;
  /**
   * Values of the tag type byte read in readTagHeader.
   */
  protected static final int TAG_TYPE_SCRIPT_DATA = 18;

  // Tag states.
  protected static final int STATE_READING_TAG_HEADER = 3;
  protected static final int STATE_READING_TAG_DATA = 4;

  // Header sizes.
  protected static final int FLV_HEADER_SIZE = 9;
  protected static final int TAG_HEADER_SIZE = 11;
  /**
   * Size of each previous-tag-size field that follows a tag.
   */
  protected static final int FLV_TAG_FOOTER_SIZE = 4;

}
