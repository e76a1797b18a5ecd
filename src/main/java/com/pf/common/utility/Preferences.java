package com.pf.common.utility;

/** Named preferences with one-call writes that apply at once. */
public class Preferences extends NamedPreferences {
    public Preferences(String name) {
        super(name);
    }
}
