/*
 * Tracks whether a value kept in NamedPreferences under a primary key is still current, using
 * conditions that each keep a companion entry under a derived key. The builder collects version
 * and maximum-age conditions, and construction freezes them into an immutable list. setValue
 * writes the value and then refreshes every condition, so the stamps describe the last write.
 * isExpired reports stale as soon as any one condition is, and clear removes the value together
 * with all condition entries.
 */
package com.pf.common.cache;

import android.text.TextUtils;

import com.google.common.collect.ImmutableList;
import com.pf.common.objects.ObjectHelper;
import com.pf.common.utility.NamedPreferences;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class CacheInvalidator
{
    private final List<InvalidationCondition> conditions;
    private final NamedPreferences preferences;
    private final String primaryKey;

    /**
     * Removing the condition entries means later checks read defaults: a timestamp of 0 is stale
     * for any realistic maximum age, and a version condition compares against an empty string.
     */
    public void clear() {
        preferences.remove(primaryKey);
        for (final InvalidationCondition condition : conditions) {
            condition.clear();
        }
    }

    /**
     * This does not consult the conditions, so callers check isExpired separately.
     */
    public String getStoredValue() {
        return preferences.getString(primaryKey, "");
    }

    /**
     * With no conditions this always returns false, so the value never expires.
     */
    public boolean isExpired() {
        for (final InvalidationCondition condition : conditions) {
            if (condition.isStale()) {
                return true;
            }
        }
        return false;
    }

    /**
     * refresh runs even when the value is unchanged, so each call restarts the maximum-age window.
     */
    public void setValue(final String value) {
        preferences.putStringIfChanged(primaryKey, value);
        refresh();
    }

    /**
     * Can be called on its own to restamp the conditions without rewriting the value.
     */
    public void refresh() {
        for (final InvalidationCondition condition : conditions) condition.store();
    }

    /**
     * The list is built here, so conditions added to the builder afterwards do not reach this
     * instance.
     */
    private CacheInvalidator(CacheInvalidatorBuilder builder) {
        preferences = builder.preferences;
        primaryKey = builder.primaryKey;
        conditions = builder.conditions.build();
    }

    /**
     * Stale when the version stored under primaryKey plus _VERSION differs from the one given to
     * the builder.
     */
    private static final class VersionCondition extends InvalidationCondition
    {
        private final String version;

        VersionCondition(NamedPreferences preferences, String primaryKey, String version) {
            super(preferences, primaryKey + "_VERSION");
            this.version = ObjectHelper.checkNotNullWithMessage(version, "version can't be null");
        }

        @Override
        protected boolean isStale() {
            String version = this.preferences.getString(this.key, "");
            return !TextUtils.equals(this.version, version);
        }

        @Override
        protected void store() {
            this.preferences.putStringIfChanged(this.key, this.version);
        }
    }

    private static final class TimestampCondition extends InvalidationCondition
    {
        /**
         * Holds the maximum age in milliseconds; the preference entry holds the time of the last
         * store.
         */
        private final long timestamp;

        TimestampCondition(NamedPreferences preferences, String primaryKey, long maxAgeMillis) {
            super(preferences, primaryKey + "_TIMESTAMP");
            timestamp = maxAgeMillis;
        }

        @Override
        protected boolean isStale() {
            long stored = preferences.getLong(this.key, 0L);
            // Math.abs also measures a stored time later than now by its distance. For example,
            // with a max age of 60000, a stored value of 1000 and now at 62000, the gap is 61000 >
            // 60000, so the value is stale; a gap exactly equal to the max age is still fresh.
            return Math.abs(System.currentTimeMillis() - stored) > timestamp;
        }

        @Override
        protected void store() {
            preferences.putLongIfChanged(this.key, System.currentTimeMillis());
        }
    }

    public static final class CacheInvalidatorBuilder
    {
        private final ImmutableList.Builder<InvalidationCondition> conditions = ImmutableList.builder();
        private final NamedPreferences preferences;
        private final String primaryKey;

        public CacheInvalidatorBuilder(NamedPreferences preferences, String primaryKey) {
            this.preferences = ObjectHelper.checkNotNullWithMessage(preferences, "preferences can't be null");
            this.primaryKey = ObjectHelper.checkNotNullWithMessage(primaryKey, "primaryKey can't be null");
        }

        /**
         * Each call adds a condition, and all of them share the _TIMESTAMP entry, so in effect the
         * smallest maximum age decides.
         */
        public CacheInvalidatorBuilder addMaxAgeMillis(final long maxAgeMillis) {
            this.conditions.add(new TimestampCondition(this.preferences, this.primaryKey, maxAgeMillis));
            return this;
        }

        public CacheInvalidatorBuilder addMaxAge(final long maxAge, final TimeUnit timeUnit) {
            // For example, addMaxAge(2, TimeUnit.HOURS) becomes 7200000 milliseconds.
            addMaxAgeMillis(timeUnit.toMillis(maxAge));
            return this;
        }

        /**
         * A null version fails at once in the condition's constructor with the message shown
         * there.
         */
        public CacheInvalidatorBuilder addVersionCondition(final  String version) {
            this.conditions.add(new VersionCondition(this.preferences, this.primaryKey, version));
            return this;
        }

        public CacheInvalidator build() {
            return new CacheInvalidator(this);
        }
    }

    public static abstract class InvalidationCondition
    {
        protected final NamedPreferences preferences;
        protected final String key;

        public InvalidationCondition(NamedPreferences preferences, String key) {
            this.preferences = preferences;
            this.key = key;
        }

        /**
         * It is final, so every subclass clears exactly its one key.
         */
        final void clear() {
            preferences.remove(key);
        }

        protected abstract boolean isStale();

        protected abstract void store();
    }
}
