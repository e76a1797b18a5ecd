package com.renvivel.ycf.database;

/**
 * Where a BaseEntry's media comes from. No code of the app builds an entry or names a source, so
 * no source values are known; values are added with the first code that creates entries.
 */
public enum MediaSource
{
}
