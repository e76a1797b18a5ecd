/*
 * Hands out a per-install ID of 44 characters, made by URL-safe Base64 encoding 32 random bytes
 * with the padding written as a tilde. The ID is kept in SharedPreferences and in two files
 * obtained from AppFiles.getFile; once these are synced, it is cached in a static field and later
 * calls skip the stores. fetchId reads the stores in order, takes the first valid ID or generates
 * a new one, then copies it to each store it did not come from. If the CURRENT file cannot be
 * written before the first sync, the ID is returned with a TEMP- prefix and not cached, so the
 * next call tries again.
 */
package com.torletro.uma;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Pattern;

/**
 * Provides unique IDs.
 */
public final class UMAUniqueID
{
  /**
   * Gets the unique ID. This method may return TEMP- prefixed IDs if it is unable
   * to access to external storage, but it should always works. See {@link #getStrictId(Context)}
   * also.
   * 
   * @param context
   * @return An non-null non-empty string contains the unique ID.
   */
  public static String getId(Context context)
  {
    return resolveId(context, false);
  }

  /**
   * Gets the unique ID. It will throw SecurityException if it is unable to access to external storage,
   * please handle this case by yourself.
   * 
   * @param context
   * @return An non-null non-empty string contains the unique ID.
   * @throws SecurityException Throws if it is unable to access to external storage.
   */
  public static String getStrictId(Context context)
  {
    return resolveId(context, true);
  }

  private static String resolveId(Context context, boolean strict)
  {
    // Unlocked fast path; fetchId repeats the same check under the class lock, so two racing
    // callers still get one ID.
    String id = cachedId;
    return id == null ? fetchId(context, strict) : id;
  }

  enum ExternalStore implements IdStore
  {
    /**
     * Only CURRENT lets write errors propagate, which is how fetchId detects a failed external
     * write; V1 uses the default writeId, which swallows them.
     */
    CURRENT(".uma-id2") {
      @Override
      public void writeId(String id) throws IOException
      {
        writeFile(id);
      }
    },
    V1(".uma-id");

    final File mFile;

    ExternalStore(String fileName) {
      this(AppFiles.getFile(fileName));
    }

    ExternalStore(File file) {
      mFile = file;
    }

    @Override
    public String readId()
    {
      String id = "";
      try {
        // Only a file of exactly 44 bytes is read; anything else yields the empty string, which
        // isValidId rejects.
        if (mFile.exists() && mFile.length() == ID_LENGTH) {
          Reader reader = new InputStreamReader(new FileInputStream(mFile), "US-ASCII");
          char[] buffer = new char[ID_LENGTH];
          reader.read(buffer);
          reader.close();
          id = new String(buffer);
        }
      } catch (Throwable e) {
        // An unreadable file is deleted so the next sync rewrites it.
        if (mFile != null) mFile.delete();
      }
      return id;
    }

    final void writeFile(String id) throws IOException
    {
      if (mFile == null) throw new IOException("mFile == null. (Could not access external storage.)");
      // Skips rewriting when the file already holds this ID.
      if (id.equals(readId())) {
        return;
      }
      Writer writer = new OutputStreamWriter(new FileOutputStream(mFile), "US-ASCII");
      try {
        writer.write(id);
      } finally {
        writer.close();
      }
    }

    @Override
    public void writeId(String id) throws IOException
    {
      try {
        writeFile(id);
      } catch (Throwable ignored) {
      }
    }
  }

  static class PreferenceStore implements IdStore
  {
    private final Context context;

    PreferenceStore(Context context) {
      this.context = context;
    }

    @Override
    public String readId()
    {
      return preferences().getString("ID", "");
    }

    @Override
    public void writeId(String id)
    {
      preferences().edit().putString("ID", id).apply();
    }

    public boolean isExternalSync()
    {
      // Set once the ID has reached the external files; after that fetchId reads only
      // SharedPreferences.
      return preferences().getBoolean("EXTERNAL_SYNC", false);
    }

    public void markExternalSync()
    {
      preferences().edit().putBoolean("EXTERNAL_SYNC", true).apply();
    }

    SharedPreferences preferences()
    {
      return context.getSharedPreferences("UMA_ID", Context.MODE_PRIVATE);
    }
  }

  interface IdStore
  {
    String readId();
    void writeId(String id) throws IOException;
  }

  /**
   * Example: 32 random bytes encode to 43 URL-safe characters plus one tilde, which is 44
   * characters and matches the pattern.
   */
  static boolean isValidId(String id) {
    return id != null && id.length() == ID_LENGTH
        && ID_PATTERN.matcher(id).matches();
  }

  private synchronized static String fetchId(Context context, boolean strict)
  {
    String id = cachedId;
    if (id == null) {
      PreferenceStore preferenceStore = new PreferenceStore(context);
      boolean externalSync = preferenceStore.isExternalSync();
      Iterable<? extends IdStore> foundStores;
      // Once synced, only SharedPreferences is consulted; otherwise CURRENT, then V1, then
      // SharedPreferences are tried in that order.
      if (externalSync) {
        foundStores = Collections.singleton(preferenceStore);
      } else {
        IdStore[] stores = new IdStore[ExternalStore.values().length + 1];
        System.arraycopy(ExternalStore.values(), 0, stores, 0, ExternalStore.values().length);
        stores[stores.length - 1] = preferenceStore;
        foundStores = Arrays.asList(stores);
      }
      IdStore originalReadStore = null;
      // The first store returning a valid ID wins; stores that return an invalid ID or throw are
      // skipped, and id may keep an invalid value until a new one is generated.
      for (IdStore store : foundStores) {
        try {
          id = store.readId();
          if (!isValidId(id)) {
            continue;
          }
          originalReadStore = store;
        } catch (Throwable ignored) {
          continue;
        }
        break;
      }
      if (originalReadStore == null) {
        // Generates a new ID if all stores are not working or first invocation
        id = generateId();
      }
      // SharedPreferences is rewritten unless the ID came from it; a failure there is only logged.
      if (originalReadStore != preferenceStore) {
        try {
          preferenceStore.writeId(id);
        } catch (Throwable x) {
          UMA.logger.info("UMAUniqueID", "Failed to write UMA ID to SharedPreference.", x);
        }
      }
      try {
        // A throw from CURRENT ends the loop before V1 is written and before the sync flag is set.
        for (ExternalStore store : ExternalStore.values()) {
          if (originalReadStore == store) continue;
          store.writeId(id);
        }
        if (!externalSync) {
          preferenceStore.markExternalSync();
          externalSync = true;
        }
      } catch (Throwable x) {
        // In strict mode an unsynced write failure surfaces as a SecurityException; otherwise the
        // ID is returned as temporary. If the stores were already synced, write failures are
        // ignored.
        if (!externalSync && strict) {
          throw new SecurityException(x);
        }
      }
      if (externalSync) {
        // Only synced IDs are cached; a TEMP- result leaves cachedId null, while SharedPreferences
        // keeps the unprefixed ID for reuse.
        cachedId = id;
      } else {
        id = "TEMP-" + id;
      }
    }

    return id;
  }

  static String generateId()
  {
    byte[] cookie = randomBytes();
    return Base64Encoder.encode(cookie);
  }

  private static byte[] randomBytes()
  {
    byte[] randomBytes = new byte[COOKIE_LEN];
    InputStream ifs = null;
    try {
      // Falls back to SecureRandom if /dev/urandom cannot be opened or gives a short read, which
      // overwrites every byte of the buffer.
      ifs = new FileInputStream("/dev/urandom");
      if (ifs.read(randomBytes) != COOKIE_LEN) {
        throw new IOException("urandom did not emit enough bytes.");
      }
      ifs.close();
    } catch (Throwable e) {
      RandomHolder.random.nextBytes(randomBytes);
    }
    return randomBytes;
  }

  private static class RandomHolder {
    private static final SecureRandom random = new SecureRandom();
  }

  /**
   * 32 bytes encode to ceil(32/3)*4 = 11*4 = 44 Base64 characters, which is why ID_LENGTH is 44.
   */
  private static final int COOKIE_LEN = 32;
  private static final int ID_LENGTH = 44;

  private static final Pattern ID_PATTERN = Pattern.compile("^[0-9a-zA-Z_\\-]+~{0,2}$");

  private static String cachedId;
}
