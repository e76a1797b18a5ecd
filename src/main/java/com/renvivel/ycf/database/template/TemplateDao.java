package com.renvivel.ycf.database.template;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.database.catalog.TemplateMetadataCacheColumns;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.pf.common.utility.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Access to the TemplateMetadataCache table of more.sqlite: the metadata of the online templates
 * (FunSticker), one row per template id (Tid) holding its JSON and whether it is new to the user.
 */
public class TemplateDao {
    private static final String TAG = "TemplateDao";
    private static final String TABLE = "TemplateMetadataCache";

    /** The template with this id, or null when none is stored or its JSON no longer parses. */
    public FunSticker getById(long tid) {
        try (Cursor c = ArchiveDatabaseManager.getReadableArchiveDb().query(TABLE, TemplateMetadataCacheColumns.getColumnNames(),
                "Tid=?", new String[]{String.valueOf(tid)}, null, null, "_id DESC", "1")) {
            if (!c.moveToFirst()) {
                return null;
            }
            return new FunSticker(new JSONObject(c.getString(1)), c.getInt(2) != 0);
        } catch (Exception e) {
            Log.e(TAG, "getById " + tid, e);
            return null;
        }
    }

    /** The stored templates of this category (newest row first); rows whose JSON no longer parses are skipped. */
    public List<FunSticker> listByType(CategoryType type) {
        final List<FunSticker> result = new ArrayList<>();
        try (Cursor c = ArchiveDatabaseManager.getReadableArchiveDb().query(TABLE, TemplateMetadataCacheColumns.getColumnNames(),
                null, null, null, null, "_id DESC")) {
            while (c.moveToNext()) {
                try {
                    final FunSticker sticker = new FunSticker(new JSONObject(c.getString(1)), c.getInt(2) != 0);
                    if (sticker.getType() == type) {
                        result.add(sticker);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "listByType row", e);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "listByType " + type, e);
        }
        return result;
    }

    /**
     * Stores a template: a stored row of the same id gets the new JSON and keeps its new-flag, an
     * unknown id is inserted with the template's flag.
     */
    public boolean save(FunSticker sticker) {
        SQLiteDatabase db = ArchiveDatabaseManager.getWritableArchiveDb();
        String[] args = {String.valueOf(sticker.getId())};
        if (db.update(TABLE, sticker.toJsonContentValues(), "Tid=?", args) > 0) {
            return true;
        }
        return db.insert(TABLE, null, sticker.toContentValues()) >= 0;
    }

    /** Marks a template as new (or seen), in the object and in its stored row. */
    public boolean setNewFlag(FunSticker sticker, boolean isNew) {
        sticker.setNew(isNew);
        ContentValues values = new ContentValues();
        values.put("IsNew", isNew);
        return ArchiveDatabaseManager.getWritableArchiveDb().update(TABLE, values, "Tid=?",
                new String[]{String.valueOf(sticker.getId())}) > 0;
    }

    /** Replaces every stored template by the given ones, in one transaction. */
    public void replaceAll(Collection<FunSticker> stickers) {
        SQLiteDatabase db = ArchiveDatabaseManager.getWritableArchiveDb();
        db.beginTransaction();
        try {
            db.delete(TABLE, null, null);
            for (FunSticker sticker : stickers) {
                db.insert(TABLE, null, sticker.toContentValues());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Deletes every stored template. */
    public void clear() {
        ArchiveDatabaseManager.getWritableArchiveDb().delete(TABLE, null, null);
    }

    /** Sets the new-flag of the stored templates with these ids (used while upgrading the database). */
    public static void updateTemplates(SQLiteDatabase db, Collection<Long> tids, boolean isNew) {
        ContentValues values = new ContentValues();
        values.put("IsNew", isNew);
        for (Long tid : tids) {
            db.update(TABLE, values, "Tid=?", new String[]{String.valueOf(tid)});
        }
    }
}
