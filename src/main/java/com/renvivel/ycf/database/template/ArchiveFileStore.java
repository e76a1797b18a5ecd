/*
 * Reads and writes rows of the TemplateFileInfo table in the archive database, and turns each row
 * back into a DownloadedTemplate. Lookups by tid (hasTemplate, findTemplate) and lookups by a
 * TemplateFilter (findTemplateAt, countTemplates) parse columns the same way.
 * createUnzippedMetadata picks the metadata class from the row's template category. insertTemplate
 * calls findTemplate first so that a tid is stored only once, and deleteTemplate removes rows by
 * tid. Most methods log a failure and report it as false, null or 0 instead of throwing.
 */
package com.renvivel.ycf.database.template;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.Joiner;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.database.catalog.TemplateFileInfoColumns;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.database.more.types.CollageLayoutType;
import com.renvivel.ycf.database.more.types.CollageType;
import com.renvivel.ycf.database.more.types.OrderType;
import com.renvivel.ycf.database.more.types.TemplateFilter;
import com.renvivel.ycf.database.more.unzipped.UnzippedBubbleMetadata;
import com.renvivel.ycf.database.more.unzipped.UnzippedCollageClassicMetadata;
import com.renvivel.ycf.database.more.unzipped.UnzippedCollageModernMetadata;
import com.renvivel.ycf.database.more.unzipped.UnzippedEffectMetadata;
import com.renvivel.ycf.database.more.unzipped.UnzippedFrameMetadata;
import com.renvivel.ycf.database.more.unzipped.UnzippedImageChefMetadata;
import com.renvivel.ycf.database.more.unzipped.UnzippedMetadata;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

public class ArchiveFileStore
{
    /**
     * Both handles are taken once, in the constructor: queries use readDb, while insert and delete
     * use writeDb.
     */
    private final SQLiteDatabase readDb;
    private final SQLiteDatabase writeDb;

    public ArchiveFileStore()
    {
        this.readDb = ArchiveDatabaseManager.getReadableArchiveDb();
        this.writeDb = ArchiveDatabaseManager.getWritableArchiveDb();
    }

    /**
     * Joins a fixed prefix with the filter's category, collage and layout types, separated by
     * underscores, so each combination of the three gets its own stamp. The filter's order type is
     * not part of the key.
     */
    private String buildStampKey(final TemplateFilter templateFilter)
    {
        return "TemplateFileInfoDao_stamp_key_"
                + templateFilter.getCategoryType()
                + "_" + templateFilter.getCollageType()
                + "_" + templateFilter.getLayoutType();
    }

    /**
     * Chooses the metadata class from the category of templateType and passes it the folder and
     * the type's version. Only the collage branch reads the cursor, so the cursor must already sit
     * on a row and its projection must include CollageSourceAmount. Null comes back for a category
     * not listed here. It also comes back for a collage whose collageType is neither CLASSIC nor
     * MODERN, and callers treat that null as a failed row.
     */
    public static UnzippedMetadata createUnzippedMetadata(final Cursor cursor, final String folderPath, final TemplateType templateType, final CollageType collageType)
    {
        final CategoryType categoryType = templateType.getCategoryType();
        final double version = templateType.getVersion();
        if (categoryType == CategoryType.EFFECTS)
            return new UnzippedEffectMetadata(folderPath, version);
        else if (categoryType == CategoryType.FRAMES)
            return new UnzippedFrameMetadata(folderPath, version);
        else if (categoryType == CategoryType.IMAGECHEFS)
            return new UnzippedImageChefMetadata(folderPath, version);
        else if (categoryType == CategoryType.BUBBLETEXT)
            return new UnzippedBubbleMetadata(folderPath, version);
        else if (categoryType == CategoryType.COLLAGES)
        {
            final int i = cursor.getColumnIndex("CollageSourceAmount");
            // A collage row cannot be built without its source count, so a missing column ends the
            // lookup with null instead of reading from a negative index.
            if (i < 0)
            {
                Log.i("TemplateFileInfoDao", "cursor.getColumnIndex() returned negative number");
                return null;
            }

            final int collageSourceAmount = cursor.getInt(i);
            if (collageType == CollageType.CLASSIC)
                return new UnzippedCollageClassicMetadata(folderPath, version, collageSourceAmount);
            else if (collageType == CollageType.MODERN)
                return new UnzippedCollageModernMetadata(folderPath, version, collageSourceAmount);
            else
            {
                String message = Joiner.on("").useForNull("null").join(Arrays.asList("templateType is not expected: ", templateType));
                Log.i("TemplateFileInfoDao", message);
                return null;
            }
        }
        else
        {
            String message = Joiner.on("").useForNull("null").join(Arrays.asList("templateType is not expected: ", templateType));
            Log.i("TemplateFileInfoDao", message);
            return null;
        }
    }

    /**
     * Returns true when at least one row carries this tid. A null cursor, no matching row and any
     * exception all give false, so false does not tell a missing row apart from a failed query.
     */
    public boolean hasTemplate(final long tid)
    {
        Cursor cursor = null;
        try
        {
            // Query
            {
                // No columns are named, because the result is only checked for a first row.
                final String[] columns = {};
                final String selection = "Tid=?";
                final String[] selectionArgs = {String.valueOf(tid)};
                final String groupBy = null;
                final String having = null;
                final String orderBy = null;
                // One row is enough to answer yes, so the query stops after it.
                final String limit = DatabaseManager.ONE_STRING;
                cursor = readDb.query("TemplateFileInfo", columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            }
            if (cursor == null)
            {
                Log.i("TemplateFileInfoDao", "Failed to query: cursor is null");
                return false;
            }
            if (cursor.moveToFirst() == false)
            {
                Log.i("TemplateFileInfoDao", "Failure of cursor.moveToFirst().");
                return false;
            }

            return true;
        }
        catch (final Exception e)
        {
            Log.i("TemplateFileInfoDao", "Exception: " + e.getMessage());
            return false;
        }
        finally
        {
            // The finally block closes the cursor on every return path, including the early false
            // returns.
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Removes every row with this tid. The count of deleted rows is ignored, so true only means
     * the statement ran without an exception; deleting a tid that is not stored also returns true.
     */
    public boolean deleteTemplate(final long tid)
    {
        try
        {
            // Delete
            {
                final String whereClause = "Tid=?";
                final String[] whereArgs = {String.valueOf(tid)};
                writeDb.delete("TemplateFileInfo", whereClause, whereArgs);
            }

            return true;
        }
        catch (final Exception e)
        {
            Log.i("TemplateFileInfoDao", "db.delete exception: " + e.getMessage());
            return false;
        }
    }

    /**
     * Loads the row for this tid and rebuilds a DownloadedTemplate from it. Null comes back when
     * no row matches, when a required column is absent, when the metadata cannot be built or when
     * any exception occurs. insertTemplate treats any non-null result as an existing row.
     */
    public DownloadedTemplate findTemplate(final long tid)
    {
        Cursor cursor = null;
        try
        {
            // Query
            {
                final String[] columns = TemplateFileInfoColumns.getColumns();
                final String selection = "Tid=?";
                final String[] selectionArgs = {String.valueOf(tid)};
                final String groupBy = null;
                final String having = null;
                final String orderBy = null;
                final String limit = DatabaseManager.ONE_STRING;
                cursor = readDb.query("TemplateFileInfo", columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            }
            if (cursor == null)
            {
                Log.i("TemplateFileInfoDao", "Failed to query: cursor is null");
                return null;
            }
            if (cursor.moveToFirst() == false)
            {
                Log.i("TemplateFileInfoDao", "Failure of cursor.moveToFirst().");
                return null;
            }

            // Retrieve
            final String guid;
            final long stamp;
            final UnzippedMetadata unzippedMetadata;
            final TemplateType templateType;
            final CollageType collageType;
            final CollageLayoutType collageLayoutType;
            {
                final int i_guid = cursor.getColumnIndex("Guid");
                final int i_stamp = cursor.getColumnIndex("Stamp");
                final int i_folderPath = cursor.getColumnIndex("FolderPath");
                final int i_templateType = cursor.getColumnIndex("TemplateType");
                final int i_collageType = cursor.getColumnIndex("CollageType");
                final int i_collageLayoutType = cursor.getColumnIndex("CollageLayout");

                // All six columns must be in the projection, and checking them first avoids
                // reading from a negative index.
                if (i_guid < 0 || i_stamp < 0 || i_folderPath < 0 || i_templateType < 0 || i_collageType < 0 || i_collageLayoutType < 0)
                {
                    Log.i("TemplateFileInfoDao", "cursor.getColumnIndex() returned negative number");
                    return null;
                }

                guid = cursor.getString(i_guid);
                stamp = cursor.getLong(i_stamp);
                final String folderPath = cursor.getString(i_folderPath);
                templateType = TemplateType.fromName(cursor.getString(i_templateType));
                // Enum valueOf throws on an unknown or null name; that exception reaches the catch
                // below, and the method then returns null.
                collageType = CollageType.valueOf(cursor.getString(i_collageType));
                collageLayoutType = CollageLayoutType.valueOf(cursor.getString(i_collageLayoutType));
                // The cursor is still on the row here, which createUnzippedMetadata needs in order
                // to read the collage source count.
                unzippedMetadata = createUnzippedMetadata(cursor, folderPath, templateType, collageType);
                if (unzippedMetadata == null)
                {
                    Log.i("TemplateFileInfoDao", "getUnzippedMetadata() failed");
                    return null;
                }
            }

            return new DownloadedTemplate(tid, stamp, unzippedMetadata, templateType, collageType, collageLayoutType, guid);
        }
        catch (final Exception e)
        {
            Log.i("TemplateFileInfoDao", "Exception: " + e.getMessage());
            return null;
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Returns the template at a zero-based position among the rows that match the filter, highest
     * _id first. countTemplates builds the same selection, so valid positions run from 0 to that
     * count minus one. An out-of-range position, a filter that matches nothing and any exception
     * all give null.
     */
    public DownloadedTemplate findTemplateAt(final TemplateFilter templateFilter, final int index)
    {
        Cursor cursor = null;
        try
        {
            // Query
            {
                final String[] columns = TemplateFileInfoColumns.getColumns();

                final String selection;
                // With CollageType.NONE the collage type is left out of the filter, so rows of any
                // collage type with the given layout match. Otherwise the collage type must match
                // exactly.
                if (templateFilter.getCollageType() != CollageType.NONE)
                    selection = "TemplateType LIKE ? AND CollageType=? AND CollageLayout=?";
                else
                    selection = "TemplateType LIKE ? AND CollageLayout=?";

                final String sqlParameterWildcard = "%";
                final String[] selectionArgs;
                if (templateFilter.getCollageType() != CollageType.NONE)
                {
                    final String templateType = templateFilter.getCollageType() != CollageType.NONE ? templateFilter.getCollageType().toString() : null;
                    // The category string plus % turns LIKE into a prefix match: a category whose
                    // string form is ABC matches stored types ABC, ABCD and so on. SQLite's LIKE
                    // also ignores ASCII case.
                    selectionArgs = new String[]{templateFilter.getCategoryType().toString() + sqlParameterWildcard, templateType, templateFilter.getLayoutType().toString()};
                }
                else
                {
                    selectionArgs = new String[]{templateFilter.getCategoryType().toString() + sqlParameterWildcard, templateFilter.getLayoutType().toString()};
                }

                final String groupBy = null;
                final String having = null;
                // Sorted by highest _id first, so position 0 is the row with the largest _id.
                final String orderBy = "_id DESC";
                final String limit = null;
                cursor = readDb.query("TemplateFileInfo", columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            }
            if (cursor == null)
            {
                Log.i("TemplateFileInfoDao", "Failed to query: cursor is null");
                return null;
            }
            if (cursor.moveToFirst() == false)
            {
                Log.i("TemplateFileInfoDao", "Failure of cursor.moveToFirst().");
                return null;
            }

            // move is relative to the first row: index 0 stays there, and index 2 lands on the
            // third row. With 3 matching rows, index 3 moves past the end and -1 moves before the
            // start. Both make move return false, and the method returns null.
            if (cursor.move(index) == false)
            {
                String message = Joiner.on("").useForNull("null").join(Arrays.asList("Failure of cursor.move: ", index));
                Log.i("TemplateFileInfoDao", message);
                return null;
            }

            // Retrieve
            final long id;
            final String guid;
            final long stamp;
            final UnzippedMetadata unzippedMetadata;
            final TemplateType templateType;
            final CollageType collageType;
            final CollageLayoutType collageLayoutType;
            {
                // The tid is read from the row here, while findTemplate already has it from its
                // argument.
                final int i_id = cursor.getColumnIndex("Tid");
                final int i_guid = cursor.getColumnIndex("Guid");
                final int i_stamp = cursor.getColumnIndex("Stamp");
                final int i_folderPath = cursor.getColumnIndex("FolderPath");
                final int i_templateType = cursor.getColumnIndex("TemplateType");
                final int i_collageType = cursor.getColumnIndex("CollageType");
                final int i_collageLayoutType = cursor.getColumnIndex("CollageLayout");

                if (i_id < 0 || i_stamp < 0 || i_folderPath < 0 || i_templateType < 0 || i_collageType < 0 || i_collageLayoutType < 0)
                {
                    Log.i("TemplateFileInfoDao", "cursor.getColumnIndex() returned negative number");
                    return null;
                }

                id = cursor.getLong(i_id);
                guid = cursor.getString(i_guid);
                stamp = cursor.getLong(i_stamp);
                final String folderPath = cursor.getString(i_folderPath);
                templateType = TemplateType.fromName(cursor.getString(i_templateType));
                collageType = CollageType.valueOf(cursor.getString(i_collageType));
                collageLayoutType = CollageLayoutType.valueOf(cursor.getString(i_collageLayoutType));
                unzippedMetadata = createUnzippedMetadata(cursor, folderPath, templateType, collageType);
                if (unzippedMetadata == null)
                {
                    Log.i("TemplateFileInfoDao", "getUnzippedMetadata() failed");
                    return null;
                }
            }

            return new DownloadedTemplate(id, stamp, unzippedMetadata, templateType, collageType, collageLayoutType, guid);
        }
        catch (final Exception e)
        {
            Log.i("TemplateFileInfoDao", "Exception: " + e.getMessage());
            return null;
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Collects the tid of every row in ascending order. An empty table or a null cursor gives an
     * empty collection. This method has no try block, so an exception from the query reaches the
     * caller.
     */
    public Collection<Long> getAllTids()
    {
        final Collection<Long> tids = new ArrayList<Long>();

        // Query
        final String[] columns = TemplateFileInfoColumns.getColumns();
        final String selection = null;
        final String[] selectionArgs = null;
        final String groupBy = null;
        final String having = null;
        final String orderBy = "Tid ASC";
        final String limit = null;
        final Cursor cursor = readDb.query("TemplateFileInfo", columns, selection, selectionArgs, groupBy, having, orderBy, limit);

        if (cursor == null)
        {
            Log.i("TemplateFileInfoDao", "Failed to query: cursor is null");
            return tids;
        }
        // The cursor is closed here because this early return skips the close at the end.
        if (cursor.moveToFirst() == false)
        {
            Log.i("TemplateFileInfoDao", "Failure of cursor.moveToFirst().");
            cursor.close();
            return tids;
        }

        // A do-while is used because moveToFirst has already placed the cursor on the first row; a
        // plain while on moveToNext would skip that row.
        do
        {
            final long tid = cursor.getLong(cursor.getColumnIndex("Tid"));
            tids.add(tid);
        }
        while (cursor.moveToNext());

        cursor.close();

        return tids;
    }

    /**
     * Counts rows with the same selection as findTemplateAt, so the result bounds the positions
     * that method accepts: a count of 4 allows positions 0 to 3. Any failure returns 0, which a
     * caller cannot tell apart from a filter that matches nothing.
     */
    public int countTemplates(final TemplateFilter templateFilter)
    {
        Cursor cursor = null;
        try
        {
            // Query
            {
                // The aggregate expression also serves as the column name that is read back below.
                final String[] columns = {"COUNT(_id)"};

                final String selection;
                if (templateFilter.getCollageType() != CollageType.NONE)
                    selection = "TemplateType LIKE ? AND CollageType=? AND CollageLayout=?";
                else
                    selection = "TemplateType LIKE ? AND CollageLayout=?";

                final String sqlParameterWildcard = "%";
                final String[] selectionArgs = (templateFilter.getCollageType() != CollageType.NONE)
                        ? new String[]{templateFilter.getCategoryType().toString() + sqlParameterWildcard, templateFilter.getCollageType().toString(), templateFilter.getLayoutType().toString()}
                        : new String[]{templateFilter.getCategoryType().toString() + sqlParameterWildcard, templateFilter.getLayoutType().toString()};

                final String groupBy = null;
                final String having = null;
                final String orderBy = null;
                final String limit = null;
                cursor = readDb.query("TemplateFileInfo", columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            }
            if (cursor == null)
            {
                Log.i("TemplateFileInfoDao", "Failed to query: cursor is null");
                return 0;
            }
            if (cursor.moveToFirst() == false)
            {
                Log.i("TemplateFileInfoDao", "Failure of cursor.moveToFirst().");
                return 0;
            }

            // Retrieve
            final int count;
            {
                final int i = cursor.getColumnIndex("COUNT(_id)");
                if (i < 0)
                {
                    Log.i("TemplateFileInfoDao", "cursor.getColumnIndex() returned negative number");
                    return 0;
                }

                count = cursor.getInt(i);
            }

            String message = Joiner.on("").useForNull("null").join(Arrays.asList("count: ", count));
            Log.d("TemplateFileInfoDao", message);

            return count;
        }
        catch (final Exception e)
        {
            Log.i("TemplateFileInfoDao", "Exception: " + e.getMessage());
            return 0;
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * To prevent from inserting 2 or more templates with the same tid,
     * when inserting a template which already exists in db,
     * this method returns the existing object directly
     * instead of performing insertion and returning the inserted object.
     */
    public DownloadedTemplate insertTemplate(final DownloadedTemplate downloadedTemplate)
    {
        // A read failure inside findTemplate also yields null, so in that case the insert is still
        // attempted.
        final DownloadedTemplate existingTemplate = findTemplate(downloadedTemplate.getTid());
        if (existingTemplate != null)
        {
            String message = Joiner.on("").useForNull("null").join(Arrays.asList("[insert] ", "Failed to insert: ", downloadedTemplate.getTid(), " because already exist: ", existingTemplate));
            Log.i("TemplateFileInfoDao", message);
            return existingTemplate;
        }

        // The values are built outside the try, so an exception from toContentValues or from the
        // metadata's writeValues is not caught here.
        final ContentValues values = downloadedTemplate.toContentValues();
        try
        {
            // Insert
            final long id = writeDb.insert("TemplateFileInfo", null, values);
            // SQLiteDatabase.insert returns -1 when the row could not be stored, rather than
            // throwing.
            if (id < 0)
            {
                String message = Joiner.on("").useForNull("null").join(Arrays.asList("[insert] ", "db.insert id: ", id));
                Log.i("TemplateFileInfoDao", message);
                return null;
            }
            // The caller's own object is returned; nothing is read back from the table.
            return downloadedTemplate;
        }
        catch (final Exception e)
        {
            Log.i("TemplateFileInfoDao", "[insert] " + "db.insert exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * Stores the current time, in milliseconds since the epoch, under the key for this filter's
     * category, collage and layout. Only filters ordered by download are accepted; any other order
     * type throws IllegalArgumentException before anything is written.
     */
    public void recordDownloadStamp(final TemplateFilter templateFilter)
    {
        if (templateFilter.getOrderType() != OrderType.Download)
            throw new IllegalArgumentException("!OrderType.Download");

        final long currentStamp = new Date().getTime();
        PreferenceHelper.putLong(buildStampKey(templateFilter), currentStamp);
    }
}
