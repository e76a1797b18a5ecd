/*
 * Keeps a filter fixed to FUN_STICKER_HD, so count and get return only those downloads, newest
 * first.
 */
package com.renvivel.ycf.database.more.sticker;

import com.renvivel.ycf.database.more.CategoryTemplateStore;
import com.renvivel.ycf.database.more.types.CategoryType;

/**
 * The downloaded fun stickers.
 */
public class StickerDao extends CategoryTemplateStore {
    public StickerDao() {
        super(CategoryType.FUN_STICKER_HD);
    }
}
