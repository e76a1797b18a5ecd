/*
 * An empty package-private class with no members.
 */
package com.pf.common.network;

class EmptyMarker {
}
