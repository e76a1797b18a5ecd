package com.renvivel.ycf.database.typemetadata;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.Joiner;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.database.catalog.SkuCacheColumns;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

/**
 * The SKU cache of the archive database (table SkuCache): one row per SKU id and type, with the
 * SKU's JSON in JsonString and its offer period in SkuStartDate/SkuEndDate. GetSkusTask reads it
 * instead of the server unless a refresh is asked for.
 */
public class ArchiveSyncStore
{
    private static final String TABLE = "SkuCache";

    private final SQLiteDatabase readableDb = ArchiveDatabaseManager.getReadableArchiveDb();
    private final SQLiteDatabase writableDb = ArchiveDatabaseManager.getWritableArchiveDb();

    /**
     * The cached sources of this type whose period holds currentTime. Unparsable rows are
     * skipped; a read error gives null.
     */
    public Collection<PresetSource> getSources(String type, long currentTime)
    {
        final String time = String.valueOf(currentTime);
        return query("SkuType=? AND SkuStartDate<=? AND SkuEndDate>=?", new String[]{type, time, time}, null);
    }

    /** The cached source of this type and id, or null (none, or a read error). */
    public PresetSource getSource(String type, long skuId)
    {
        final List<PresetSource> sources = query("SkuType=? AND Skuid=?", new String[]{type, String.valueOf(skuId)},
                DatabaseManager.ONE_STRING);
        return (sources == null || sources.isEmpty()) ? null : sources.get(0);
    }

    /** The sources of the rows that match (at most limit of them); unparsable rows are skipped, a read error gives null. */
    private List<PresetSource> query(String where, String[] whereArgs, String limit)
    {
        Cursor cursor = null;
        try
        {
            cursor = readableDb.query(TABLE, SkuCacheColumns.getColumnNames(), where, whereArgs, null, null, null, limit);
            final List<PresetSource> sources = new ArrayList<>();
            if (cursor == null)
            {
                Log.i("BC_LOG", "Failed to query: cursor is null");
                return null;
            }
            final int colIndex = cursor.getColumnIndex("JsonString");
            while (cursor.moveToNext())
            {
                try
                {
                    sources.add(new PresetSource(new JSONObject(cursor.getString(colIndex))));
                }
                catch (Exception e)
                {
                    Log.i("BC_LOG", "[query] bad row: " + e.getMessage());
                }
            }
            return sources;
        }
        catch (Exception e)
        {
            Log.i("BC_LOG", "Exception: " + e.getMessage());
            return null;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Inserts source unless a row of this type and id exists. Returns the stored source when one
     * exists (the argument is then not written), else null.
     */
    public PresetSource insertIfAbsent(String type, long skuId, PresetSource source)
    {
        final PresetSource old = getSource(type, skuId);
        if (old != null)
        {
            return old;
        }
        try
        {
            final long id = writableDb.insert(TABLE, null, source.toContentValues());
            if (id < 0)
            {
                Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("[insert] ", "db.insert id: ", id)));
            }
        }
        catch (Exception e)
        {
            Log.i("BC_LOG", "[insert] db.insert exception: " + e.getMessage());
        }
        return null;
    }

    /** Deletes the rows of this type and id; true when any went. */
    public boolean delete(String type, long skuId)
    {
        try
        {
            return writableDb.delete(TABLE, "SkuType=? AND Skuid=?", new String[]{type, String.valueOf(skuId)}) > 0;
        }
        catch (Exception e)
        {
            Log.i("BC_LOG", "[delete] db.delete exception: " + e.getMessage());
            return false;
        }
    }
}
