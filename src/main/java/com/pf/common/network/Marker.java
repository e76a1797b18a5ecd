/*
 * Declares no members, so it can only act as a type tag.
 */
package com.pf.common.network;

public interface Marker {
}
