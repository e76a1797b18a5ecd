/*
 * Resolves a 44-character device ID from stored preferences and an optional external provider, and
 * generates random bytes when neither holds a valid one. It then keeps the two stores in
 * agreement. The public getters read a volatile cache first and fall back to the synchronized
 * resolveId, which caches only once the EXTERNAL_SYNC flag is on. Until then getId returns the ID
 * with a TEMP- prefix and getStrictId throws SecurityException. resetId clears the preferences,
 * the cache and the external copy so the next call resolves afresh.
 */
package com.torletro.uma;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.utility.NamedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class UmaIdentifier {
    /**
     * A valid ID is letters, digits, underscore or hyphen, with at most two trailing tildes;
     * isValidId also requires exactly 44 characters.
     */
    private static final Pattern idPattern = Pattern.compile("^[0-9a-zA-Z_\\-]+~{0,2}$");
    private static final Pattern tempIdPattern = Pattern.compile("^TEMP-[0-9a-zA-Z_\\-]+~{0,2}$");
    private static IdProvider externalProvider;
    /**
     * Set only by resolveId once the sync flag is on; volatile so getIdInternal can read it
     * without taking the lock.
     */
    private static volatile String cachedId;

    /**
     * Each legacy file is deleted in its own try block, so a failure on the first does not stop
     * removal of the second, and every error is swallowed.
     */
    public static void removeOldIdFiles() {

        try {
            File fileV1 = AppFiles.getFile(".uma-id");
            if (fileV1 != null && fileV1.exists() && !fileV1.isDirectory()) {
                if (fileV1.delete()) {
                    Log.d("UMAUniqueID", "remove old uma-v1 success");
                } else {
                    Log.d("UMAUniqueID", "remove old uma-v1 fail");
                }
            }
        } catch (final Throwable t) {
            // skip here
        }

        try {
            File fileV2 = AppFiles.getFile(".uma-id2");
            if (fileV2 != null && fileV2.exists() && !fileV2.isDirectory()) {
                if (fileV2.delete()) {
                    Log.d("UMAUniqueID", "remove old uma success");
                } else {
                    Log.d("UMAUniqueID", "remove old uma fail");
                }
            }
        } catch (final Throwable t) {
            // skip here
        }
    }

    static boolean isValidId(@Nullable final String id) {
        // Null and any length other than 44 are rejected before matching, so the empty string
        // written by resetId never counts as valid.
        if (id == null || id.length() != 44) {
            return false;
        }
        return idPattern.matcher(id).matches();
    }

    @Nullable
    public static String getStrictId(@NonNull final Context context) {
        return getIdInternal(context, true);
    }

    /**
     * Like {@link #getStrictId(Context)}, but returns a "TEMP-" prefixed ID instead of
     * throwing when the ID has not been synced yet.
     */
    @Nullable
    public static String getId(@NonNull final Context context) {
        return getIdInternal(context, false);
    }

    @Nullable
    private static String getIdInternal(@NonNull final Context context, final boolean strict) {
        // Copied into a local so the null check and the return see the same value; a miss falls
        // through to the locked resolveId, which checks the cache again.
        final String cachedId = UmaIdentifier.cachedId;
        if (cachedId != null) {
            return cachedId;
        }
        return resolveId(context, strict);
    }

    @NonNull
    private static byte[] readUrandomBytes() {
        final byte[] bytes = new byte[32];
        try (final InputStream is = new FileInputStream("/dev/urandom")) {
            // A single read that returns fewer than 32 bytes counts as failure; the thrown
            // IOException, like any open or read error, lands in the catch, and the whole buffer
            // is refilled from SecureRandom.
            if (is.read(bytes) != bytes.length) {
                throw new IOException("urandom did not emit enough bytes.");
            }
        } catch (final Throwable t) {
            SecureRandomHolder.secureRandom.nextBytes(bytes);
        }
        return bytes;
    }

    @NonNull
    static String generateFallbackId() {
        return Base64Text.encode(readUrandomBytes());
    }

    public interface IdProvider {

        void store(@NonNull String id);

        @Nullable
        String get();
    }

    /**
     * Preferences are cleared with commit so the removal is finished before returning; the empty
     * string stored externally is rejected by isValidId, so the next lookup finds or generates a
     * different ID.
     */
    public static synchronized void resetId(@NonNull final Context context) {
        removeOldIdFiles();
        new IdStore(context).clearPrefs();
        cachedId = null;
        try {
            if (externalProvider != null) {
                externalProvider.store("");
            }
        } catch (Exception e) {
            Log.e("UMAUniqueID", e.toString());
        }
    }

    @Nullable
    private static synchronized String resolveId(@NonNull final Context context, final boolean strict) {
        final String cachedId = UmaIdentifier.cachedId;
        if (cachedId != null) {
            return cachedId;
        }
        final IdStore idStore = new IdStore(context);
        // Order decides precedence: once synced, the preference copy is tried first; before that,
        // the external copy wins, so a first run with an external ID adopts it over a local one.
        final List<IdProvider> candidates = new ArrayList<>();
        if (externalProvider != null) {
            candidates.add(externalProvider);
        }
        if (idStore.isExternalSync()) {
            candidates.add(0, idStore);
        } else {
            candidates.add(idStore);
        }
        IdProvider selected = null;
        String selectedValue = null;
        // The first candidate whose value passes isValidId is chosen; invalid values and
        // exceptions both move on to the next candidate.
        for (final IdProvider candidate : candidates) {
            try {
                final String candidateValue = candidate.get();
                if (!isValidId(candidateValue)) {
                    continue;
                }
                selectedValue = candidateValue;
                selected = candidate;
                break;
            } catch (final Throwable t) {
                // Ignore
            }
        }
        if (selected == null) {
            selectedValue = generateFallbackId();
        } else if (selected == externalProvider) {
            idStore.setExternalSync();
        }

        // Whatever was chosen or generated is copied to preferences unless it came from there; a
        // write failure is logged but does not stop the lookup.
        if (selected != idStore) {
            try {
                idStore.store(selectedValue);
            } catch (final Throwable t) {
                Log.wtf("UMAUniqueID", "Failed to write UMA ID to SharedPreference.", t);
            }
        }

        // The sync flag is set only if this block completes, so when the external store throws the
        // ID stays unsynced; with no external provider the flag is set directly.
        try {
            if (externalProvider != null && selected != externalProvider) {
                externalProvider.store(selectedValue);
            }
            idStore.setExternalSync();
        } catch (Throwable t) {
            // Ignore
        }

        // Example: no valid ID anywhere and the external store throws, so the fresh ID is returned
        // as TEMP-<id> by getId, getStrictId throws, and nothing is cached, so the next call
        // retries.
        if (strict && !idStore.isExternalSync()) {
            throw new SecurityException();
        }

        if (!idStore.isExternalSync()) {
            selectedValue = "TEMP-" + selectedValue;
        } else {
            UmaIdentifier.cachedId = selectedValue;
        }

        return selectedValue;
    }

    /**
     * Keeps the ID and the EXTERNAL_SYNC flag in NamedPreferences called UMA_ID; get returns the
     * empty string when no ID is stored, which isValidId rejects.
     */
    static class IdStore implements IdProvider {

        IdStore(@NonNull Context context) {
        }

        private void setFlag(@NonNull final String flag) {
            getPrefs().edit().putBoolean(flag, true).apply();
        }

        @Override
        public void store(@NonNull final String id) {
            getPrefs().edit().putString("ID", id).apply();
        }

        void clearPrefs() {
            getPrefs().edit().clear().commit();
        }

        @NonNull
        SharedPreferences getPrefs() {
            return new NamedPreferences("UMA_ID", Context.MODE_PRIVATE);
        }

        public boolean isExternalSync() {
            return getPrefs().getBoolean("EXTERNAL_SYNC", false);
        }

        public void setExternalSync() {
            setFlag("EXTERNAL_SYNC");
        }

        @Override
        @NonNull
        public String get() {
            return getPrefs().getString("ID", "");
        }
    }

    /**
     * Holder class, so the SecureRandom is created only when readUrandomBytes first needs the
     * fallback.
     */
    private static class SecureRandomHolder {
        private static final SecureRandom secureRandom = new SecureRandom();
    }
}
