package com.renvivel.ycf.pages.libraryview.albumpage;

/**
 * Sizes of the library grids' cells.
 */
public final class GridDimens
{
    /**
     * Height of one grid cell, in dp (the row count is what fits of it into the grid's height).
     */
    public static final int ITEM_HEIGHT_DP = 100;

    private GridDimens()
    {
    }
}
