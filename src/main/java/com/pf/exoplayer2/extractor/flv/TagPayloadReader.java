package com.pf.exoplayer2.extractor.flv;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.util.ParsableByteArray;

/** Parses tag payloads and extracts data for media format extractors. */
/* package */ abstract class TagPayloadReader {

  /** Thrown when a tag payload cannot be supported in the context of the current stream. */
  public static final class UnsupportedFormatException extends ParserException {

    /** @param message The detail message for this exception. */
    public UnsupportedFormatException(String message) {
      super(message);
    }
  }

  /**
   * Subclasses write both the format and the samples to this output.
   */
  protected final TrackOutput trackOutput;

  /**
   * @param trackOutput The {@link TrackOutput} to output samples to.
   */
  protected TagPayloadReader(TrackOutput trackOutput) {
    this.trackOutput = trackOutput;
  }

  /**
   * Parses tag payload.
   *
   * @param data Buffer where tag payload is written.
   * @param timeUs Time position of this tag payload in microseconds.
   * @throws ParserException If an error occurred parsing the data.
   */
  public final void consume(ParsableByteArray data, long timeUs) throws ParserException {
    // When accepts returns false, the payload is dropped unparsed. Bytes that accepts read are not
    // seen again by parse. An UnsupportedFormatException from accepts propagates to the caller.
    if (accepts(data)) {
      parse(data, timeUs);
    }
  }

  /**
   * Checks whether the {@link ParsableByteArray} contains data of the expected media format.
   *
   * @return Whether we expect to be able to parse the payload using the current reader.
   * @throws UnsupportedFormatException If the tag payload cannot be parsed by the current reader.
   */
  protected abstract boolean accepts(ParsableByteArray data) throws UnsupportedFormatException;

  /**
   * Parses a payload tag.
   *
   * @throws ParserException If an error occurred parsing the data.
   */
  protected abstract void parse(ParsableByteArray data, long timeUs) throws ParserException;
}
