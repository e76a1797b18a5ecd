package com.torletro.you.database;

import android.content.ContentValues;

import java.util.List;

/**
 * The info of one sticker pack as the server describes it and the sticker table stores it: id,
 * name and whether the user has been shown the pack.
 */
public class StickerPackObj {
    private long packId;
    private String packName;
    private boolean isShowed;

    public long getPackId() {
        return packId;
    }

    public boolean isShowed() {
        return isShowed;
    }

    public void setShowed(boolean showed) {
        isShowed = showed;
    }

    /** The values of the given columns (PackId, PackName, isShowed); others are left out. */
    public ContentValues toContentValues(List<String> columns) {
        ContentValues values = new ContentValues();
        values.put("PackId", packId);
        if (columns == null || columns.contains("PackName")) {
            values.put("PackName", packName);
        }
        if (columns == null || columns.contains("isShowed")) {
            values.put("isShowed", isShowed);
        }
        return values;
    }
}
