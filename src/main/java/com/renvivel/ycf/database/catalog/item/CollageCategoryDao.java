/*
 * Reads, inserts and updates CategoryMetadata rows in the archive database, each row keyed by Cid
 * and holding a category's JSON in JsonString. loadCategory rebuilds a CollageCategory by parsing
 * the stored JSON again, so a loaded category always starts disabled. insertCategory calls
 * loadCategory first and inserts only when that returns null. updateCategory rewrites the JSON of
 * a row that already exists. Errors are logged and reported as null or false rather than thrown.
 */
package com.renvivel.ycf.database.catalog.item;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.Joiner;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.database.catalog.CategoryMetadataColumns;
import com.pf.common.utility.Log;

import java.util.Arrays;

import org.json.JSONObject;

public class CollageCategoryDao
{
    /**
     * Both handles are fetched once, when the DAO is constructed, and reused by every call on this
     * instance.
     */
    private final SQLiteDatabase readableDb = ArchiveDatabaseManager.getReadableArchiveDb();
    private final SQLiteDatabase writableDb = ArchiveDatabaseManager.getWritableArchiveDb();

    public CollageCategory loadCategory(long categoryId)
    {
        Cursor cursor = null;
        try
        {
            final String table = "CategoryMetadata";
            final String[] columns = CategoryMetadataColumns.getColumnNames();
            final String where = "Cid=?";
            final String[] selectionArgs = new String[]{String.valueOf(categoryId)};
            final String groupBy = null;
            final String having = null;
            final String limit = DatabaseManager.ONE_STRING;
            cursor = readableDb.query(table, columns, where, selectionArgs, groupBy, having, null, limit);
            if (cursor == null)
            {
                Log.i("BC_LOG", "Failed to query: cursor is null");
                return null;
            }
            // moveToFirst is false when no row has this Cid, so an absent category is reported as
            // null.
            if (!cursor.moveToFirst())
            {
                Log.i("BC_LOG", "Failure of cursor.moveToFirst().");
                return null;
            }

            // Get the column index "JsonString"
            final int colIndex = cursor.getColumnIndex("JsonString");
            if (colIndex < 0)
            {
                Log.i("BC_LOG", "cursor.getColumnIndex() returned negative number");
                return null;
            }

            // Get the string in the column, and parse to JSON
            final String jsonString = cursor.getString(colIndex);
            // A null, malformed or incomplete JSON string throws here or in the CollageCategory
            // constructor and is caught below, so an unreadable row looks the same as a missing
            // one.
            final JSONObject json = new JSONObject(jsonString);
            return new CollageCategory(json);
        }
        catch (Exception e)
        {
            Log.i("BC_LOG", "Exception: " + e.getMessage());
            return null;
        }
        finally
        {
            // The finally block closes the cursor on every path, including the early returns and
            // the exception path.
            if(cursor != null)
            {
                cursor.close();
            }
        }
    }

    public CollageCategory insertCategory(long categoryId, CollageCategory category)
    {
        // Any load failure, including a row whose JSON cannot be parsed, returns null here, and in
        // that case the insert is still attempted.
        final CollageCategory oldCategory = loadCategory(categoryId);
        if (oldCategory != null)
        {
            // Already exist
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(
                    Arrays.asList("[insert] ", "Failed to insert: ", category.getCategoryId(), " because already exist: ",
                            oldCategory)));
            // On a duplicate, the caller gets the stored category rather than its argument, and no
            // write happens.
            return oldCategory;
        }
        final ContentValues values = category.toContentValues();
        try
        {
            Log.v("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("[insert] ",
                    "db.insert to ", "CategoryMetadata", ": ", values.toString())));
            // SQLiteDatabase.insert returns the new row id, or -1 on error such as a constraint
            // violation, so a negative id counts as failure.
            final long id = writableDb.insert("CategoryMetadata", null, values);
            if (id < 0)
            {
                Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("[insert] ",
                        "db.insert id: ", id)));
                return null;
            }
            else
            {
                return category;
            }
        }
        catch (Exception e)
        {
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(
                    Arrays.asList("[insert] ", "db.insert exception: ", e.getMessage())));
            return null;
        }
    }

    public boolean updateCategory(CollageCategory categoryPack)
    {
        try
        {
            final ContentValues values = categoryPack.toJsonContentValues();
            final long categoryId = categoryPack.getCategoryId();
            final String where = "Cid=?";
            final String[] selectionArgs = new String[]{String.valueOf(categoryId)};
            // Only JsonString is written. Zero matching rows, meaning the category was never
            // inserted, returns false. More than one row with the same Cid also returns false,
            // even though update has already rewritten all of them.
            final int rowsAffected = writableDb.update("CategoryMetadata", values, where, selectionArgs);
            if (rowsAffected != 1)
            {
                Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(
                        "[updateJSONString] ", "update nid: ", categoryId, ", rowsAffected != 1, rowsAffected: ", rowsAffected)));
                return false;
            }
            return true;
        }
        catch (Exception e)
        {
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(
                    Arrays.asList("[updateJSONString] ", "db.update exception: ", e.getMessage())));
            return false;
        }
    }
}
