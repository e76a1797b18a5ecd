/*
 * Holds two drawable ids; ic_stat_notification is a blank final set in the static block.
 */
package com.torletro.beautycircle;

public final class DrawableRes {
    public static final int ic_launcher = 2131492864;
    public static final int ic_stat_notification;

    static {
        ic_stat_notification = 2131492866;
    }
}
