package com.renvivel.model;

/**
 * Base of the preference-key holders (beauty circle PreferenceKey): a holder only declares its keys
 * as String constants and is never instantiated.
 */
public abstract class BasePreferenceKey {
    protected BasePreferenceKey() {
    }
}
