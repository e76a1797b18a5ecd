/*
 * Base type for classes that supply a Countly object through one abstract getter.
 */
package com.torletro.uma;

import com.torletro.uma.countly.Countly;

public abstract class CountlyProvider {
    protected abstract Countly getCountly();
}
