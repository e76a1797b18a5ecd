package com.torletro.beautycircle.controller.clflurry;

/**
 * Where the user came to a circle's page from ("search", ...): set before the page opens, for
 * the page's view report.
 */
public final class CircleViewEvent {

    public static String source = null;

    private CircleViewEvent() {
    }
}
