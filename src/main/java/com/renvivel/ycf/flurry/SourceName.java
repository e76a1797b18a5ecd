/*
 * Declares seven named source values, one of them None.
 */
package com.renvivel.ycf.flurry;

public enum SourceName
    {
        Camera, Video, PhotoEdit, Beautify, Collage, Scene, None,
    }
