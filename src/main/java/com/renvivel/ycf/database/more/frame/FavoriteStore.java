package com.renvivel.ycf.database.more.frame;

import com.renvivel.ycf.database.more.CategoryTemplateStore;
import com.renvivel.ycf.database.more.types.CategoryType;

/**
 * The downloaded frame templates the frame panel offers.
 */
public class FavoriteStore extends CategoryTemplateStore {
    public FavoriteStore() {
        super(CategoryType.FRAMES);
    }
}
