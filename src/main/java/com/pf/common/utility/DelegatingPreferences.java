package com.pf.common.utility;

/** Preferences kept by another SharedPreferences object; see {@link ForwardingSharedPreferences}. */
public abstract class DelegatingPreferences extends ForwardingSharedPreferences {
}
