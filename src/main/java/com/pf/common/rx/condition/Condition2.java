package com.pf.common.rx.condition;

/**
 * A condition to satisfy.
 */
public interface Condition2 {
    /**
     * @return is the condition satisfied.
     */
    boolean check();
}
