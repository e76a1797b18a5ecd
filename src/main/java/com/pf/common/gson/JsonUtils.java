/*
 * Parses JSON from a stream into the given class with one shared default Gson, closing the reader
 * even when parsing throws.
 */
package com.pf.common.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pf.common.io.IO;

import java.io.InputStream;
import java.io.InputStreamReader;

public class JsonUtils {
  public static final Gson GSON =
      new GsonBuilder().create();

  public static <T> T fromStream(InputStream inputStream, Class<T> clazz) {
    InputStreamReader reader = IO.toReader(inputStream);
    try {
      return GSON.fromJson(reader, clazz);
    } finally {
      IO.closeQuietly(reader);
    }
  }
}
