/*
 * Empty class used as the argument type of FragmentHooks.handleMarker.
 */
package com.torletro.beautycircle.utility;

public class MarkerType {
}
