package com.pf.common.push;

import android.content.Context;

/** A source of push messages (Firebase, the rule engine). */
public interface PushProvider {
    String name();

    void setup(Context context);

    /** Turns the provider's messages on or off; whether it did anything. */
    boolean enable(boolean enable);
}
