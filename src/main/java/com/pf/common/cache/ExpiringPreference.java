/*
 * Stores one string value under a key in a KernelController together with expiry conditions, each
 * kept in its own sibling key. The Builder collects conditions in the order added; isExpired is
 * true if any condition is, store writes the value and then stamps every condition, and clear
 * removes the value and all condition keys. With no conditions the value never expires.
 */
package com.pf.common.cache;

import android.text.TextUtils;

import com.google.common.collect.ImmutableList;
import com.pf.common.check.Preconditions2;
import com.pf.common.utility.KernelController;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class ExpiringPreference {
    private final String key;
    private final KernelController preferences;
    private final List<Condition> conditions;

    private ExpiringPreference(Builder builder) {
        this.preferences = builder.preferences;
        this.key = builder.primaryKey;
        this.conditions = builder.conditions.build();
    }

    /**
     * Checks conditions in insertion order and stops at the first one reporting expiry.
     */
    public boolean isExpired() {
        for (Condition condition : conditions) {
            if (condition.isExpired()) {
                return true;
            }
        }
        return false;
    }

    public void store(String value) {
        preferences.put(key, value);
        // Stamping after the write makes a just-stored value read as fresh; markUpdated on its own
        // refreshes the conditions without touching the value.
        markUpdated();
    }

    public void markUpdated() {
        for (Condition condition : conditions) {
            condition.markUpdated();
        }
    }

    public String getValue() {
        // Returns an empty string when nothing has been stored or after clear.
        return preferences.getString(key, "");
    }

    public void clear() {
        preferences.remove(key);
        for (Condition condition : conditions) {
            condition.clear();
        }
    }

    public static final class Builder {
        private final ImmutableList.Builder<Condition> conditions = ImmutableList.builder();
        private final KernelController preferences;
        private final String primaryKey;

        public Builder(KernelController preferences, String key) {
            this.preferences = Preconditions2.checkNotNull(preferences, "preferences can't be null");
            this.primaryKey = Preconditions2.checkNotNull(key, "primaryKey can't be null");
        }

        public Builder setMaxAge(long duration, TimeUnit timeUnit) {
            return setMaxAge(timeUnit.toMillis(duration));
        }

        /**
         * Every timestamp condition uses the same _TIMESTAMP key, so adding several max ages
         * shares one stored time and the shortest age decides expiry.
         */
        public Builder setMaxAge(long durationMilli) {
            conditions.add(new TimestampCondition(preferences, primaryKey, durationMilli));
            return this;
        }

        public Builder setVersion(String version) {
            conditions.add(new VersionCondition(preferences, primaryKey, version));
            return this;
        }

        public ExpiringPreference build() {
            return new ExpiringPreference(this);
        }
    }

    private static final class TimestampCondition extends Condition {
        private final long maxAgeMillis;

        TimestampCondition(KernelController preferences, String primaryKey, long maxAgeMillis) {
            super(preferences, primaryKey + "_TIMESTAMP");
            this.maxAgeMillis = maxAgeMillis;
        }

        @Override
        protected boolean isExpired() {
            // A missing timestamp reads as 0, so a never-stamped entry is expired for any max age
            // below the current epoch time; Math.abs also expires stamps lying in the future, e.g.
            // with a 1000 ms limit a stamp 1500 ms ahead is expired.
            final long lastUpdate = preferences.getLong(key, 0);
            return Math.abs(System.currentTimeMillis() - lastUpdate) > maxAgeMillis;
        }

        @Override
        protected void markUpdated() {
            preferences.put(key, System.currentTimeMillis());
        }
    }

    private static final class VersionCondition extends Condition {
        private final String version;

        VersionCondition(KernelController preferences, String primaryKey, String version) {
            super(preferences, primaryKey + "_VERSION");
            this.version = Preconditions2.checkNotNull(version, "version can't be null");
        }

        @Override
        protected boolean isExpired() {
            // A missing stored version reads as an empty string, so any non-empty configured
            // version is expired until markUpdated saves it, and passing a different version to
            // the Builder expires data saved under the old one.
            final String lastVersion = preferences.getString(key, "");
            return !TextUtils.equals(version, lastVersion);
        }

        @Override
        protected void markUpdated() {
            preferences.put(key, version);
        }
    }

    public static abstract class Condition {
        protected final KernelController preferences;
        protected final String key;

        public Condition(KernelController preferences, String key) {
            this.preferences = preferences;
            this.key = key;
        }

        /**
         * Checks if the condition is satisfied.
         *
         * @return true if expired
         */
        protected abstract boolean isExpired();

        /**
         * Marks the resource is just updated and start to take effect.
         */
        protected abstract void markUpdated();

        /**
         * Removes only this condition's own key; the value key is removed by
         * ExpiringPreference.clear.
         */
        final void clear() {
            preferences.remove(key);
        }
    }
}
