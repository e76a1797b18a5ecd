package com.torletro.beautycircle.utility;

/**
 * What NavigationHelper.launchWithParams is asked to open (from a notification).
 */
public class LaunchParams {
}
