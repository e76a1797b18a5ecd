package com.torletro.beautycircle.utility;

/**
 * Constants of the live screens.
 */
public final class LiveConst {

    private LiveConst() {
    }

    /** The page the live schedule (EPG) opens on. */
    public enum LiveEpgMode {
        Epg
    }
}
