package com.pf.common.cache;

import com.google.common.collect.ImmutableList;
import com.pf.common.utility.Preferences;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Utility to reset some value when certain rule conditions occur. Current rules
 * include <em>created more than X MS ago</em>.
 * <p>
 * Use {@link Builder} to construct instances of this class.
 */
public final class ExpiryRules {

    private final Preferences prefs;
    private final String key;
    private final List<Rule> rules;

    private ExpiryRules(final Builder builder) {
        this.prefs = builder.prefs;
        this.key = builder.key;
        this.rules = builder.rules.build();
    }

    /**
     * Returns true if any of the rules is expired for the value.
     */
    public boolean isExpired() {
        // With no rules this returns false, so the value never expires.
        for (Rule rule : rules) {
            if (rule.isExpired()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Store the given value and mark all the rules as triggered now.
     */
    public void storeValue(final String value) {
        // Writing a value also restarts every rule's clock.
        prefs.putString(key, value);
        markAll();
    }

    /**
     * Mark all the rules as triggered now. This is the same as calling
     * {@link #storeValue(String)} without actually changing the value.
     */
    public void markAll() {
        for (Rule rule : rules) {
            rule.markNow();
        }
    }

    /**
     * Returns the value or an empty String when the value does not exist.
     */
    public String getValue() {
        // Does not consult the rules, so an expired value is still returned; callers check
        // isExpired separately.
        return prefs.getString(key, "");
    }

    /**
     * Reset the preferences and counters as if this rule was not used.
     */
    public void clear() {
        // Removing the timestamps as well makes every timestamp rule report expired afterwards.
        prefs.remove(key);
        for (Rule rule : rules) {
            rule.reset();
        }
    }

    /**
     * Builds {@link ExpiryRules} instances. At least one rule must be added
     * otherwise the value stored for this rule will never expire.
     */
    public static final class Builder {

        private final ImmutableList.Builder<Rule> rules = ImmutableList.builder();
        private final Preferences prefs;
        private final String key;

        private boolean added;

        /**
         * @param prefs Persistent key-value storage.
         * @param key Persistent key for all the values for the rules including
         *            the "stored value" this class wraps.
         */
        public Builder(final Preferences prefs, final String key) {
            this.prefs = prefs;
            this.key = key;
        }

        /**
         * Add a rule that is triggering when the timestamp of the stored out is
         * beyond the specified timeout.
         *
         * @return this builder
         * @see #expireAfterMillis(long)
         */
        public Builder expireAfter(final long duration, final TimeUnit timeUnit) {
            // For example, expireAfter(2, TimeUnit.HOURS) becomes 7,200,000 ms.
            return expireAfterMillis(timeUnit.toMillis(duration));
        }

        /**
         * Add a rule that is triggering when the timestamp of the stored out is
         * beyond the specified timeout. Only the first such rule is added.
         * <p>
         * If the timestamp does not exist (e.g. key was just created or cleared
         * in {@link #clear()}) then this rule is automatically expired.
         *
         * @return this builder
         */
        public Builder expireAfterMillis(final long millis) {
            // Later calls are ignored, so the first timeout wins: expireAfterMillis(1000) followed
            // by expireAfterMillis(5000) keeps 1000.
            if (!added) {
                added = true;
                rules.add(new TimestampRule(prefs, key, millis));
            }
            return this;
        }

        /**
         * @return new instance
         */
        public ExpiryRules build() {
            return new ExpiryRules(this);
        }
    }

    private static final class TimestampRule extends Rule {
        private final long maxAgeMillis;

        TimestampRule(final Preferences prefs, final String key, final long maxAgeMillis) {
            // The suffix keeps the timestamp apart from the wrapped value, which is stored under
            // the bare key.
            super(prefs, key + "_TIMESTAMP");
            this.maxAgeMillis = maxAgeMillis;
        }

        @Override
        protected boolean isExpired() {
            // A missing mark reads as 0, so the age equals the current epoch time. The comparison
            // is strict: an age exactly equal to maxAgeMillis is not yet expired.
            long lastMarked = prefs.getLong(key, 0L);
            // this rule is always expired if there has been no mark
            return (System.currentTimeMillis() - lastMarked) > maxAgeMillis;
        }

        @Override
        protected void markNow() {
            prefs.putLong(key, System.currentTimeMillis());
        }
    }

    /**
     * Implementation of value expiry.
     */
    public static abstract class Rule {
        protected final Preferences prefs;
        protected final String key;

        public Rule(final Preferences prefs, final String key) {
            this.prefs = prefs;
            this.key = key;
        }

        /**
         * Reset the state of this rule by removing its stored key.
         */
        final void reset() {
            prefs.remove(key);
        }

        protected abstract boolean isExpired();

        /**
         * Mark this rule as triggered now. {@link #isExpired()} should now
         * behave as if an event just occurred.
         */
        protected abstract void markNow();
    }
}
