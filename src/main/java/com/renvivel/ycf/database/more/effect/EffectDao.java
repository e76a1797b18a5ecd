/*
 * Keeps a filter fixed to the EFFECTS category, so count and get return only downloaded effect
 * templates.
 */
package com.renvivel.ycf.database.more.effect;

import com.renvivel.ycf.database.more.CategoryTemplateStore;
import com.renvivel.ycf.database.more.types.CategoryType;

/**
 * The downloaded effect templates.
 */
public class EffectDao extends CategoryTemplateStore {
    public EffectDao() {
        super(CategoryType.EFFECTS);
    }
}
