package com.renvivel.ycf;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvivel.ycf.database.template.FunSticker;

/**
 * Keeps the "new" badge of the online fun stickers. A sticker loses its badge once it is
 * clicked; the state is kept per template id, so it lasts across launches.
 */
public final class StickerBadgeManager {
    private static final StickerBadgeManager INSTANCE = new StickerBadgeManager();

    private final SharedPreferences preferences =
            Globals.getInstance().getSharedPreferences("StickerBadgeManager", Context.MODE_PRIVATE);

    private StickerBadgeManager() {
    }

    public static StickerBadgeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the badge of the sticker and stores it under the sticker's template id.
     */
    public void setNew(FunSticker sticker, boolean isNew) {
        sticker.setNew(isNew);
        preferences.edit().putBoolean(String.valueOf(sticker.getId()), isNew).apply();
    }
}
