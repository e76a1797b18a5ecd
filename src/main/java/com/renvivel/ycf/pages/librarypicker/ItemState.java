package com.renvivel.ycf.pages.librarypicker;

/**
 * Load state of one picker item's thumbnail: Init until a load is asked for, then Loading and
 * Loaded, or Error / Canceled when the load fails or is cancelled.
 */
public enum ItemState
{
    Init, Loading, Loaded, Error, Canceled
}
