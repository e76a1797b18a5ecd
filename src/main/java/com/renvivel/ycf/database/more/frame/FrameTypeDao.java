/*
 * Keeps a filter fixed to the FRAMES category, so count and get return only downloaded frame
 * templates.
 */
package com.renvivel.ycf.database.more.frame;

import com.renvivel.ycf.database.more.CategoryTemplateStore;
import com.renvivel.ycf.database.more.types.CategoryType;

/**
 * The downloaded frame templates.
 */
public class FrameTypeDao extends CategoryTemplateStore {
    public FrameTypeDao() {
        super(CategoryType.FRAMES);
    }
}
