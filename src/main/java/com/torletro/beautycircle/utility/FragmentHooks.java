/*
 * Static hooks taking an activity, no argument, or a MarkerType. Every body is empty, so calls
 * have no effect.
 */
package com.torletro.beautycircle.utility;

import androidx.fragment.app.FragmentActivity;

public class FragmentHooks {
    public static void handleActivity(FragmentActivity activity) {

    }

    public static void handleEmpty() {

    }

    public static void handleMarker(MarkerType type) {

    }
}
