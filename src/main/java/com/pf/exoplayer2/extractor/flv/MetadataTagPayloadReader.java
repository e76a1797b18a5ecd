/*
 * Decodes AMF-encoded script-data tags. Only tags named onMetaData are handled: an AMF object
 * holding a ycl_ccts entry is wrapped in a YCLMetaEntry, written to a Parcel and output as one
 * key-frame sample, while an ECMA array can supply the stream duration that FlvReader reads. The
 * recursive static readers return plain Java values: Double, Boolean, String, HashMap, ArrayList,
 * Date, or null for an unknown type.
 */
package com.pf.exoplayer2.extractor.flv;

import android.os.Parcel;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.pf.exoplayer2.metadata.PfMetadataRenderer.YCLMetaEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Parses FLV metadata tag payloads. */
/* package */ final class MetadataTagPayloadReader extends TagPayloadReader {

  /**
   * Stays TIME_UNSET until an ECMA array carries a positive duration; FlvReader checks it after
   * each metadata tag.
   */
  private long durationUs = FlvReader.TIME_UNSET;

  /**
   * @param trackOutput The {@link TrackOutput} to output samples to.
   */
  public MetadataTagPayloadReader(TrackOutput trackOutput) {
    super(trackOutput);
  }

  @Override
  protected boolean accepts(ParsableByteArray data) {
    // Every payload goes to parse; there is no leading header byte to check here.
    return true;
  }

  @Override
  protected void parse(ParsableByteArray data, long timeUs) throws ParserException {
    // Parse the first packet of the metadata.
    if (readAmfType(data) != AMF_TYPE_STRING) {
      // Should start with a string that's usually "onMetadata" or "onCuePoint".
      throw new ParserException();
    }
    if (!AMF_STRING_ON_METADATA.equals(readString(data))) {
      // We only care about "onMetadata". Some streams send additional metadata with other markers.
      return;
    }
    // The format is set on every onMetaData tag, before the value type is known.
    trackOutput.format(Format.createSampleFormat(null, "application/perfect"));
    int type = readAmfType(data);
    if (type == AMF_TYPE_OBJECT) {
      // We expect an AMF object with metadata in it.
      YCLMetaEntry yclMetaEntry = parseYclEntry(readObject(data));
      if (yclMetaEntry != null) {
        Parcel parcel = Parcel.obtain();
        yclMetaEntry.writeToParcel(parcel, 0);
        // The marshalled Parcel bytes form the sample, and the buffer's limit equals their length.
        ParsableByteArray buffer = new ParsableByteArray(parcel.marshall());
        trackOutput.sampleData(buffer, buffer.limit());
        // The sample covers exactly the bytes just written, with offset 0, and is flagged as a key
        // frame.
        trackOutput.sampleMetadata(timeUs, 1 /* key frame */, buffer.limit(), 0, null);
        parcel.recycle();
      }
    } else if (type == AMF_TYPE_ECMA_ARRAY) {
      Map<String, Object> metadata = readEcmaArray(data);
      if (metadata.containsKey(AMF_DURATION_KEY)) {
        // The value must be an AMF number, since it is cast to Double and unboxed.
        double durationSeconds = (Double) metadata.get(AMF_DURATION_KEY);
        if (durationSeconds > 0) {
          // For example, 12.5 seconds gives 12500000 µs; zero or a negative value leaves
          // durationUs unchanged.
          durationUs = (long) (durationSeconds * 1E06);
        }
      }
    }
  }

  public long getDurationUs() {
    return durationUs;
  }

  private YCLMetaEntry parseYclEntry(Map<String, Object> metadata) {
    // Any value type is accepted and turned into text with toString; for example, the number 3
    // becomes "3.0".
    Object YCLCc = metadata.get(AMF_YCL_CLOSED_CAPTION);
    if (YCLCc == null) {
      return null;
    }
    return new YCLMetaEntry(YCLCc.toString());
  }

  // Static methods.

  private static Object readAmfValue(ParsableByteArray data, int type) {
    // An unknown type code returns null without consuming any bytes, so later reads start inside
    // that value's data.
    switch (type) {
      case AMF_TYPE_NUMBER:
        return readNumber(data);
      case AMF_TYPE_BOOLEAN:
        return readBoolean(data);
      case AMF_TYPE_STRING:
        return readString(data);
      case AMF_TYPE_OBJECT:
        return readObject(data);
      case AMF_TYPE_ECMA_ARRAY:
        return readEcmaArray(data);
      case AMF_TYPE_STRICT_ARRAY:
        return readStrictArray(data);
      case AMF_TYPE_DATE:
        return readDate(data);
      default:
        return null;
    }
  }

  private static int readAmfType(ParsableByteArray data) {
    return data.readUnsignedByte();
  }

  private static Boolean readBoolean(ParsableByteArray data) {
    return data.readUnsignedByte() == 1;
  }

  /**
   * Each key is read before its type, so an object ends with a zero-length key followed by type 9;
   * with duplicate keys the later value wins.
   */
  private static HashMap<String, Object> readObject(ParsableByteArray data) {
    HashMap<String, Object> array = new HashMap<>();
    while (true) {
      String key = readString(data);
      int type = readAmfType(data);
      if (type == AMF_TYPE_END_MARKER) {
        break;
      }
      Object value = readAmfValue(data, type);
      array.put(key, value);
    }
    return array;
  }

  private static HashMap<String, Object> readEcmaArray(ParsableByteArray data) {
    // The map's initial capacity is capped by the remaining bytes, and the loop also stops when
    // the bytes run out, so a large count cannot outrun the payload.
    int count = data.readUnsignedIntToInt();
    HashMap<String, Object> array = new HashMap<>(Math.min(count, data.bytesLeft()));
    for (int i = 0; i < count && data.bytesLeft() > 0; i++) {
      String key = readString(data);
      Object value = readAmfValue(data, readAmfType(data));
      array.put(key, value);
    }
    return array;
  }

  private static ArrayList<Object> readStrictArray(ParsableByteArray data) {
    int count = data.readUnsignedIntToInt();
    ArrayList<Object> array = new ArrayList<>(Math.min(count, data.bytesLeft()));
    for (int i = 0; i < count && data.bytesLeft() > 0; i++) {
      Object value = readAmfValue(data, readAmfType(data));
      array.add(value);
    }
    return array;
  }

  private static Double readNumber(ParsableByteArray data) {
    // AMF numbers are 8-byte big-endian IEEE 754 doubles, matching the big-endian readLong.
    return Double.longBitsToDouble(data.readLong());
  }

  private static String readString(ParsableByteArray data) {
    // A 16-bit unsigned length prefix allows up to 65535 bytes; the text is decoded straight from
    // the backing array with the platform default charset.
    int size = data.readUnsignedShort();
    int position = data.getPosition();
    data.skipBytes(size);
    return new String(data.getData(), position, size);
  }

  private static Date readDate(ParsableByteArray data) {
    // The date is a double count of milliseconds since the epoch, truncated to a long.
    Date date = new Date((long) readNumber(data).doubleValue());
    data.skipBytes(2); // Time zone offset (16).
    return date;
  }

  // AMF constants.
  private static final int AMF_TYPE_NUMBER = 0;
  private static final int AMF_TYPE_BOOLEAN = 1;
  private static final int AMF_TYPE_STRING = 2;
  private static final int AMF_TYPE_OBJECT = 3;
  private static final int AMF_TYPE_ECMA_ARRAY = 8;
  private static final int AMF_TYPE_END_MARKER = 9;
  private static final int AMF_TYPE_STRICT_ARRAY = 10;
  private static final int AMF_TYPE_DATE = 11;
  /**
   * Matched case-sensitively against the tag's leading string.
   */
  private static final String AMF_STRING_ON_METADATA = "onMetaData";
  private static final String AMF_YCL_CLOSED_CAPTION = "ycl_ccts";
  private static final String AMF_DURATION_KEY = "duration";

}
