package com.renvivel.ycf.database.more.filter;

import com.renvivel.ycf.database.more.CategoryTemplateStore;
import com.renvivel.ycf.database.more.types.CategoryType;

/**
 * The downloaded effect (filter) templates, as the filter list reads them.
 */
public class FilterDao extends CategoryTemplateStore {
    public FilterDao() {
        super(CategoryType.EFFECTS);
    }
}
