package com.renvivel.ycf.database;

/**
 * Size class of a library thumbnail: photo grid items (LARGE, 256 px), album covers (SMALL,
 * 64 px), or the view engine's default.
 */
public enum ThumbKind {
    DEFAULT,
    LARGE,
    SMALL
}
