/*
 * Lists collage layout orientations; TemplateFilter defaults to NONE.
 */
package com.renvivel.ycf.database.more.types;

public enum CollageLayoutType
{
    LANDSCAPE,
    PORTRAIT,
    NONE
}
