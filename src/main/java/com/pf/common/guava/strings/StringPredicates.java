/*
 * Builds a Guava predicate that matches strings against a fixed non-null target while ignoring
 * case, with value-style equality and hashing.
 */
package com.pf.common.guava.strings;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;

/**
 * Extended {@link Predicate}s for use with {@link String}s, ignoring case.
 */
public final class StringPredicates {

    public static Predicate<String> equalsIgnoreCase(String target) {
        return new EqualsIgnoreCasePredicate(target);
    }

    private static final class EqualsIgnoreCasePredicate implements Predicate<String> {
        private final String target;

        private EqualsIgnoreCasePredicate(String target) {
            Preconditions.checkNotNull(target);
            this.target = target;
        }

        @Override
        public boolean apply(String input) {
            // A null input yields false, because String.equalsIgnoreCase returns false for null.
            return target.equalsIgnoreCase(input);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof EqualsIgnoreCasePredicate) {
                EqualsIgnoreCasePredicate other = (EqualsIgnoreCasePredicate) obj;
                // Targets are compared with case, so predicates for "Abc" and "abc" are unequal
                // even though they accept the same strings; this matches hashCode, which hashes
                // the target as is.
                return target.equals(other.target);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return target.hashCode();
        }

        @Override
        public String toString() {
            return "StringPredicates.equalsIgnoreCase(" + target + ")";
        }
    }
}
