/*
 * Returns the Countly object held in Countly.instance, shared by all callers.
 */
package com.torletro.uma;

import com.torletro.uma.countly.Countly;

final class CountlyAccess {

    static Countly getCountly()
    {
        return Countly.instance.get();
    }
}
