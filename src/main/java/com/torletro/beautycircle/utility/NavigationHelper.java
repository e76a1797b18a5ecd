/*
 * Groups static launch entry points: a default launch, one taking LaunchParams, and one starting
 * from a FragmentActivity.
 */
package com.torletro.beautycircle.utility;

import androidx.fragment.app.FragmentActivity;

public class NavigationHelper {

    public static void launchDefault() {
    }

    public static void launchWithParams(LaunchParams notification) {
    }

    public static void launchFromActivity(FragmentActivity activity) {
    }
}
