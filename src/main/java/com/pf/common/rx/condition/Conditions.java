package com.pf.common.rx.condition;

/**
 * Callers poll check() whenever they need the answer, and nothing tells them when it changes.
 */
public final class Conditions {
    /**
     * A pull based condition checker.
     */
    public interface Condition {
        /**
         * Check the condition
         *
         * @return true means match, false means not match.
         */
        boolean check();
    }
}
