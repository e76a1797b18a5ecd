/*
 * Contract a push service implements to register and report device support.
 */
package com.pf.common.push;

import android.content.Context;

public interface PfPushProvider {
    void register(Context context);
    boolean isSupported(boolean isGooglePlayServiceSupported);
    String name();
}
