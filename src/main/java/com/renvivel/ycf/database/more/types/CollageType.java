/*
 * Lists collage styles; TemplateFilter's shorter constructors may default to NONE.
 */
package com.renvivel.ycf.database.more.types;

public enum CollageType
{
    CLASSIC,
    MODERN,
    NONE
}
