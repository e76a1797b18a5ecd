package com.pf.exoplayer2.extractor.flv;

import com.pf.base.exoplayer2.f0.f_2;
import com.pf.base.exoplayer2.f0.g_2;
import com.pf.base.exoplayer2.f0.l_2;
import com.pf.base.exoplayer2.f0.m;
import com.pf.base.exoplayer2.util.b0;
import com.pf.base.exoplayer2.util.p;

import java.io.IOException;

/** Extracts data from the FLV container format. */
public abstract class FlvReader implements com.pf.base.exoplayer2.f0.e_2 {

  protected g_2 output;
  protected final p headerBuffer;


  protected int state;
  private final p scratch;
  private final p tagHeaderBuffer;
  private final p payloadBuffer;

  protected int previousTagSize;
  private int tagType;
  private int payloadSize;
  protected long timestamp;

  protected long timestampOffset;
  private static final int FLV_SIGNATURE = b0.u("FLV");

  protected boolean durationSent;
  protected AudioTagPayloadReader audioReader;
  protected VideoTagPayloadReader videoReader;
  protected MetadataTagPayloadReader metadataReader;

  public FlvReader() {
    scratch = new p(4);
    headerBuffer = new p(FLV_HEADER_SIZE);
    tagHeaderBuffer = new p(TAG_HEADER_SIZE);
    payloadBuffer = new p();
    state = STATE_READING_FLV_HEADER;
    // TIME_UNSET means the offset is chosen at the first audio or video tag, through
    // ensureOutputTracks.
    timestampOffset = TIME_UNSET;
  }

  // Extractor implementation
  @Override
  public void a(g_2 output) {
    this.output = output;
  }

  @Override
  public void g(long position, long timeUs) {
    // Any seek restarts parsing at the FLV header, and the timestamp offset is recomputed at the
    // next media tag.
    state = STATE_READING_FLV_HEADER;
    timestampOffset = TIME_UNSET;
    previousTagSize = 0;
  }

  @Override
  public boolean f(f_2 input) throws IOException,
      InterruptedException {
    input.i(scratch.a, 0, 3);
    scratch.J(0);
    if (scratch.A() != FLV_SIGNATURE) {
      return false;
    }
    input.i(scratch.a, 0, 2);
    scratch.J(0);
    // Only bits 0x04 and 0x01 may be set in the masked value; any other set bit rejects the
    // stream.
    if ((scratch.D() & 0xFA) != 0) {
      return false;
    }
    input.i(scratch.a, 0, 4);
    scratch.J(0);
    int dataOffset = scratch.i();
    input.g();
    input.d(dataOffset);
    input.i(scratch.a, 0, 4);
    scratch.J(0);
    // The four bytes at the data offset hold the zeroth previous-tag size, which must be 0.
    return scratch.i() == 0;
  }

  @Override
  public int e(f_2 input, l_2 seekPositionHolder)
      throws IOException, InterruptedException {

    // Skipped tags do not return, so the loop keeps going until one payload is consumed or the
    // input ends.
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
  public void c() {
  }

  private boolean readTagPayload(f_2 input)
      throws IOException, InterruptedException {
    boolean wasConsumed = true;
    if (tagType == TAG_TYPE_AUDIO && audioReader != null) {
      ensureOutputTracks();
      // Audio and video times are shifted by timestampOffset, but script data keeps the raw tag
      // time. ensureOutputTracks runs first so the offset is set.
      audioReader.consume(readPayload(input), timestampOffset + timestamp);
    } else if (tagType == TAG_TYPE_VIDEO && videoReader != null) {
      ensureOutputTracks();
      videoReader.consume(readPayload(input), timestampOffset + timestamp);
    } else if (tagType == TAG_TYPE_SCRIPT_DATA && metadataReader != null) {
      metadataReader.consume(readPayload(input), timestamp);
      if (!durationSent && metadataReader.getDurationUs() != TIME_UNSET) {
        output.g(new m.b_2(metadataReader.getDurationUs()));
        durationSent = true;
      }
    } else {
      // Tags of other types, or with no reader yet, are skipped by payload size and do not end
      // this read call.
      input.h(payloadSize);
      wasConsumed = false;
    }
    // The 4-byte previous-tag-size field that follows every payload is skipped without being
    // checked.
    previousTagSize = FLV_TAG_FOOTER_SIZE;
    state = STATE_SKIPPING_TO_TAG_HEADER;
    return wasConsumed;
  }

  private p readPayload(f_2 input)
      throws IOException, InterruptedException {
    // Growth is at least double. For example, with capacity 100, a 150-byte payload gets 200
    // bytes, while a 500-byte payload gets 500.
    if (payloadSize > payloadBuffer.b()) {
      payloadBuffer.H(new byte[Math.max(payloadBuffer.b() * 2, payloadSize)], 0);
    } else {
      payloadBuffer.J(0);
    }
    payloadBuffer.I(payloadSize);
    input.readFully(payloadBuffer.a, 0, payloadSize);
    return payloadBuffer;
  }

  private boolean readTagHeader(f_2 input)
      throws IOException, InterruptedException {
    if (!input.a(tagHeaderBuffer.a, 0, TAG_HEADER_SIZE, true)) {
      return false;
    }
    tagHeaderBuffer.J(0);
    tagType = tagHeaderBuffer.x();
    payloadSize = tagHeaderBuffer.A();
    // FLV stores a 24-bit millisecond time plus an extension byte for bits 24 to 31. For example,
    // 2000 ms becomes 2,000,000 us.
    timestamp = tagHeaderBuffer.A();
    timestamp |= tagHeaderBuffer.x() << 24;
    timestamp *= 1000;
    tagHeaderBuffer.K(3); // stream id
    state = STATE_READING_TAG_DATA;
    return true;
  }

  private void skipPreviousTagSize(f_2 input)
      throws IOException, InterruptedException {
    input.h(previousTagSize);
    previousTagSize = 0;
    state = STATE_READING_TAG_HEADER;
  }

  /**
   * Return false at end of input. On success, set state and previousTagSize, or e reads the header
   * again.
   */
  abstract protected boolean readHeader(f_2 input) throws IOException, InterruptedException;

  /**
   * Called before every audio and video payload, so it must be cheap after the first call.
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
  protected static final int TAG_TYPE_SCRIPT_DATA = 18;

  // Tag states.
  protected static final int STATE_READING_TAG_HEADER = 3;
  protected static final int STATE_READING_TAG_DATA = 4;

  // Header sizes.
  protected static final int FLV_HEADER_SIZE = 9;
  protected static final int TAG_HEADER_SIZE = 11;
  /**
   * The size of the previous-tag-size field that trails each tag.
   */
  protected static final int FLV_TAG_FOOTER_SIZE = 4;

}
