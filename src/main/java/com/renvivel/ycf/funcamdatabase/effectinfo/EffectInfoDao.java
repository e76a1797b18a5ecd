/*
 * Reads, adds and removes rows of the EffectInfo table, each describing one effect by GUID with
 * its preset, pattern, type, colour set, intensity, list order and extra data. getByGuid rebuilds
 * one record through EffectInfo.PresetEffectBuilder. Both insert and delete depend on it: insert
 * skips GUIDs already stored, and delete reads the row first to learn its set key. The list
 * queries return the GUIDs of a preset in list order, or the preset–pattern pairs of an effect
 * type. Each public method that opens a cursor closes it in a finally block.
 */
package com.renvivel.ycf.funcamdatabase.effectinfo;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import com.renvivel.ycf.funcamdatabase.DatabaseOpenHelper;
import com.renvivel.ycf.funcamdatabase.EffectInfoColumns;
import com.renvivel.ycf.funcamdatabase.FunCamDatabase;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collection;

public class EffectInfoDao extends FunCamDatabase.BaseDao {
    /**
     * Returns an open cursor that the caller must close; distinct drops only rows equal in every
     * listed column, so rows that differ in, say, ListOrder still come back separately.
     */
    private Cursor queryByType(final String type) {
        String[] columns = EffectInfoColumns.getColumns();
        String selection = "EffectType=?";
        String[] selectionArgs = {type};
        boolean distinct = true;
        return getReadableDb().query(
                distinct,
                "EffectInfo",
                columns,
                selection,
                selectionArgs,
                null,
                null,
                null,
                null);
    }

    public Collection<String> getGuidsByPreset(final String presetGuid) {
        Cursor cursor = null;
        try {
            Collection<String> guids = new ArrayList<>();
            String[] columns = {"GUID"};
            String selection = "PresetGUID=?";
            String[] selectionArgs = {presetGuid};
            // Ascending ListOrder returns the GUIDs in their list order, and a preset with no rows
            // gives an empty list, not null.
            String orderBy = "ListOrder ASC";
            cursor = getReadableDb().query(
                    "EffectInfo",
                    columns,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    orderBy,
                    null);

            if ( ! DatabaseOpenHelper.hasRows(cursor) )
                return guids;

            // The do-while reads the current row before advancing, so it relies on the cursor
            // already sitting on the first row once hasRows passes.
            do {
                String guid = cursor.getString(cursor.getColumnIndex("GUID"));
                guids.add(guid);

            } while (cursor.moveToNext());

            return guids;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean delete(String effectInfoGuid) {
        String[] whereArgs = {effectInfoGuid};
        // The row is read before deleting because its set key is still needed after the row is
        // gone; a missing or unreadable row returns false without touching the table.
        EffectInfo effectInfo = getByGuid(effectInfoGuid);
        if(effectInfo==null){
            return false;
        }
        String where = "GUID = ?";
        int rowsAffected = getWritableDb().delete("EffectInfo", where, whereArgs);

        // Only exactly one deleted row counts as success: zero rows gives false, and two or more
        // rows sharing the GUID are all deleted yet still reported as false.
        if(rowsAffected != 1) {
            Log.i("EffectInfoDao", "[delete]  delete id: " + effectInfoGuid + ", rowsAffected != 1, rowsAffected: " + rowsAffected);
            return false;
        }
        // Once the set has no items left, the set itself is removed, and the result of that
        // removal becomes the return value.
        if(FunCamDatabase.getSetDao().getItems(effectInfo.getSetKey()).isEmpty()){
            return FunCamDatabase.getSetDao().delete(effectInfo.getSetKey());
        }
        return true;

    }

    public EffectInfo getByGuid(final String effectInfoGuid) {
        Cursor cursor = null;
        try {
            String[] columnNames = EffectInfoColumns.getColumns();
            String selection = "GUID=?";
            String[] selectionArgs = {effectInfoGuid};
            // Only one row is fetched; if several rows share the GUID, which one comes back is
            // left to SQLite.
            String limit = "1";
            cursor = getReadableDb().query(
                    "EffectInfo",
                    columnNames,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null,
                    limit);

            if ( ! DatabaseOpenHelper.hasRows(cursor) )
                return null;

            int col_guid                = cursor.getColumnIndex("GUID");
            int col_presetGuid          = cursor.getColumnIndex("PresetGUID");
            int col_nonFacePatternGuid  = cursor.getColumnIndex("PatternGUID");
            int col_effectType          = cursor.getColumnIndex("EffectType");

            int col_numOfColors         = cursor.getColumnIndex("ColorCount");
            int col_colorSetGuid        = cursor.getColumnIndex("ColorSetGUID");
            int col_intensity           = cursor.getColumnIndex("Intensity");
            int col_listOrder           = cursor.getColumnIndex("ListOrder");
            int col_extraData           = cursor.getColumnIndex("ExtraData");

            int col_ext1                = cursor.getColumnIndex("Ext_1");
            int col_ext2                = cursor.getColumnIndex("Ext_2");

            // Any missing column makes the whole lookup return null rather than a partly filled
            // EffectInfo, and insert and delete treat that null as no stored row.
            if( col_guid < 0 || col_presetGuid < 0 || col_nonFacePatternGuid < 0 ||
                col_numOfColors < 0 || col_colorSetGuid < 0 || col_intensity < 0 ||
                col_listOrder < 0 || col_extraData < 0 || col_ext1 < 0 ||
                col_ext2 < 0 ) {
                Log.i("EffectInfoDao", "cursor.getColumnIndex() returned negative number");
                return null;
            }

            EffectInfo.PresetEffectBuilder builder =
                    new EffectInfo
                            .PresetEffectBuilder(
                                    cursor.getString(col_guid),
                                    cursor.getString(col_presetGuid),
                                    cursor.getString(col_nonFacePatternGuid),
                                    cursor.getString(col_effectType)
                    );

            // All values, numeric ones included, are passed to the builder as strings, and the
            // colour count travels together with its colour-set GUID.
            builder.setColors(
                    cursor.getString(col_colorSetGuid),
                    cursor.getString(col_numOfColors));
            builder.setIntensity(cursor.getString(col_intensity));
            builder.setListOrder(cursor.getString(col_listOrder));
            builder.setExtraData(cursor.getString(col_extraData));
            builder.setExt1(cursor.getString(col_ext1));
            return builder.build();

        } catch(Exception e) {
            Log.i("EffectInfoDao", "Exception: " + e.getMessage());
            return null;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public Collection<Pair<String, String>> getPresetPatternPairs(final String effectInfoType) {
        Collection<Pair<String, String>> r = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = queryByType(effectInfoType);

            if (!DatabaseOpenHelper.hasRows(cursor))
                return r;

            do {
                // Column positions are looked up again on each row; the result pairs PresetGUID
                // with PatternGUID for every row of the type, in the order SQLite returns them.
                int col_presetGuid = cursor.getColumnIndex("PresetGUID");
                int col_nonFacePatternGuid = cursor.getColumnIndex("PatternGUID");
                String presetGuid = cursor.getString(col_presetGuid);
                String nonFacePatternGuid = cursor.getString(col_nonFacePatternGuid);
                Pair<String, String> p = Pair.create(presetGuid, nonFacePatternGuid);
                r.add(p);

            } while (cursor.moveToNext());

            return r;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Returns the already stored or the newly inserted effect info, or null if the insert fails.
    public EffectInfo insert(EffectInfo effectInfo) {
        // For a GUID that is already stored, the stored record is returned instead of the
        // argument, so the stored values win over the new ones.
        EffectInfo existedEffectInfo = getByGuid(effectInfo.getGuid());
        if (existedEffectInfo != null) {
            return existedEffectInfo;
        }
        ContentValues values = effectInfo.toContentValues();
        try {
            Log.d("EffectInfoDao", "db.insert to EffectInfo: " + values.toString());
            long id = getWritableDb().insert("EffectInfo", null, values);
            // SQLiteDatabase.insert reports SQL errors as -1 rather than throwing, so both this
            // check and the catch below lead to null.
            if (id < 0) {
                Log.v("EffectInfoDao", "db.insert failed. id: " + id);
                return null;
            }
            // On success the caller's own object is returned, not a copy re-read from the table.
            return effectInfo;

        } catch (Exception e) {
            Log.i("EffectInfoDao", "db.insert exception: " + e.getMessage());
            return null;
        }
    }
}
