/*
 * Abstract hook whose subclasses supply the Countly instance on demand.
 */
package com.torletro.uma;

public abstract class CountlyHandle
{
  protected abstract com.torletro.uma.countly.Countly resolveCountly();
}
