package com.renvivel.ycf.database.more.frame;

import com.renvivel.ycf.database.more.CategoryTemplateStore;
import com.renvivel.ycf.database.more.types.CategoryType;

/**
 * The downloaded frame templates, as the frame list queries them.
 */
public class FrameQueryStore extends CategoryTemplateStore {
    public FrameQueryStore() {
        super(CategoryType.FRAMES);
    }
}
