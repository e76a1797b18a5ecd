/*
 * Lists template orderings; TemplateFilter's category-and-collage constructor defaults to New.
 */
package com.renvivel.ycf.database.more.types;

public enum OrderType
{
    Download,
    New,
    Top,
    Custom
}
