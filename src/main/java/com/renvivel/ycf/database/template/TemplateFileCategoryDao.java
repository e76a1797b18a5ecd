/*
 * Maintains the table that links template ids to category pairs, and reads templates back through
 * it. Rows go in through insertCategoryPairs and are cleared wholesale with deleteAll.
 * findCategoryPair reads one template's pair, while queryFiles joins the link table with
 * TemplateFileInfo to build CollageTemplate objects that match a filter. Both readers leave out
 * rows whose CategoryId appears in excludedCategoryIds by appending a NOT IN list, built from that
 * array, to their SQL.
 */
package com.renvivel.ycf.database.template;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.Joiner;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.database.more.types.CollageLayoutType;
import com.renvivel.ycf.database.more.types.CollageType;
import com.renvivel.ycf.database.more.types.TemplateFilter;
import com.renvivel.ycf.database.more.unzipped.UnzippedMetadata;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class TemplateFileCategoryDao {
	/**
	 * Category ids hidden from both read queries; they match the first two ids that
	 * TemplateCategoryDao seeds.
	 */
	private static final long[] excludedCategoryIds = {7420029, 7420030};
	
	private final SQLiteDatabase readDatabase;
	private final SQLiteDatabase writeDatabase;
	
	/**
	 * Each instance fetches its own references to the archive databases when it is constructed.
	 */
	public TemplateFileCategoryDao() {
		this.readDatabase = ArchiveDatabaseManager.getReadableArchiveDb();
		this.writeDatabase = ArchiveDatabaseManager.getWritableArchiveDb();
	}
	
	/**
	 * Deletes every row, since the where clause is empty. The affected-row count is never
	 * negative, so the result is true unless the call throws.
	 */
	public boolean deleteAll() {
		try {
			int affectedRows = this.writeDatabase.delete("TemplateFileCategoryInfo", "", new String[] {});
			return (affectedRows >= 0);
		} catch (Exception e) {
			Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("[deleteAll]", "exception: ", e.getMessage())));
			return false;
		}
	}
	
	/**
	 * Returns the first category pair stored for tid outside the excluded categories. It returns
	 * (-1, -1) when no such row exists, when a column is missing, or when the query throws. With
	 * tid 5 the query reads SELECT * FROM TemplateFileCategoryInfo WHERE Tid=5 AND CategoryId NOT
	 * IN (7420029, 7420030) LIMIT 1. With no ORDER BY, SQLite decides which row comes first when
	 * several match.
	 */
	public CollageTemplate.CategoryPair findCategoryPair(final long tid) {
        CollageTemplate.CategoryPair categoryPair = new CollageTemplate.CategoryPair((long)-1, (long)-1);
        Cursor cursor = null;
        try {
            String selection = "WHERE Tid=" + tid + " ";

            // skip the excluded categories
            selection += "AND CategoryId NOT IN (";
            // Joins the ids with ", " and leaves no trailing comma; for the two ids here this
            // yields 7420029, 7420030.
            for (int i = 0; i < excludedCategoryIds.length; i++) {
                selection += excludedCategoryIds[i];
                if (i != excludedCategoryIds.length - 1) {
                    selection += ", ";
                }
            }
            selection += ") ";

            String query = "SELECT * FROM TemplateFileCategoryInfo " + selection + "LIMIT 1";

            cursor = this.readDatabase.rawQuery(query, null);

            if (cursor == null) {
                Log.i("BC_LOG", "Failed to query: cursor is null");
            } else {
                if (!cursor.moveToFirst()) {
                    Log.i("BC_LOG", "Failure of cursor.moveToFirst().");
                } else {
                    int categoryID = cursor.getColumnIndex("CategoryId");
                    int parentCategoryID = cursor.getColumnIndex("ParentCategoryId");
                    if (categoryID < 0 || parentCategoryID < 0) {
                        Log.i("BC_LOG", "cursor.getColumnIndex() returned negative number");
                    } else {
                        categoryPair = new CollageTemplate.CategoryPair(cursor.getLong(categoryID), cursor.getLong(parentCategoryID));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return categoryPair;
    }
	
	/**
	 * Returns one CollageTemplate per matching joined row, so a template linked to several
	 * non-excluded categories appears once per category. Placeholders are filled in order: the
	 * category type plus % as a LIKE prefix match, then the collage type unless it is NONE, then
	 * the layout type. For a NONE filter the collage type condition is dropped and the argument
	 * array shrinks to two.
	 */
	public ArrayList<CollageTemplate> queryFiles(TemplateFilter filter) {
        String selection;
        ArrayList<CollageTemplate> templateList = new ArrayList<>();
        Cursor cursor = null;
        try {
            selection = "TemplateType LIKE ? AND CollageType=? AND CollageLayout=? ";
            String[] selectionArgs = new String[3];

            if (filter.getCollageType() == CollageType.NONE) {
                selection = "TemplateType LIKE ? AND CollageLayout=? ";
                selectionArgs = new String[2];
            }
            // Advances past each filled placeholder, so the arguments line up with the ? marks
            // whichever selection was chosen.
            int categoryValueIdx = 0;

            selectionArgs[categoryValueIdx++] = filter.getCategoryType().toString() + "%";
            if (filter.getCollageType() != CollageType.NONE) {
                selectionArgs[categoryValueIdx++] = filter.getCollageType().toString();
            }
            selectionArgs[categoryValueIdx++] = filter.getLayoutType().toString();

            // skip the excluded categories
            selection += " AND B.CategoryId NOT IN (";
            // Same list as in findCategoryPair, qualified with the B alias of the category table.
            for (int i = 0; i < excludedCategoryIds.length; i++) {
                selection += excludedCategoryIds[i];
                if (i != excludedCategoryIds.length - 1) {
                    selection += ", ";
                }
            }
            selection += ") ";

            // The selection ends with a space, so ORDER BY appends cleanly. The join is an inner
            // join on Tid, so templates without a category row are not returned; results are
            // sorted by Stamp ascending, then CategoryId descending.
            String query = "SELECT A.*, B.* FROM TemplateFileInfo AS A, TemplateFileCategoryInfo AS B " +
                           "WHERE A.Tid = B.Tid AND " +
                            selection +
                            "ORDER BY A.Stamp, B.CategoryId DESC ";

            cursor = this.readDatabase.rawQuery(query, selectionArgs);
            if (cursor != null) {
                if (!cursor.moveToFirst()) {
                    Log.i("BC_LOG", "Failure of cursor.moveToFirst().");
                } else {
                    do {
                        int indexTid = cursor.getColumnIndex("Tid");
                        int indexGuid = cursor.getColumnIndex("Guid");
                        int indexStamp = cursor.getColumnIndex("Stamp");
                        int indexPath = cursor.getColumnIndex("FolderPath");
                        int indexTemplateType = cursor.getColumnIndex("TemplateType");
                        int indexCollageType = cursor.getColumnIndex("CollageType");
                        int indexCollageLayout = cursor.getColumnIndex("CollageLayout");
                        int indexCategoryId = cursor.getColumnIndex("CategoryId");
                        int indexParentCategoryId = cursor.getColumnIndex("ParentCategoryId");
                        // A row missing any expected column is logged and skipped rather than
                        // ending the loop.
                        if (indexTid >= 0 && indexGuid >= 0 && indexStamp >= 0 && indexPath >= 0 && indexTemplateType >= 0 && indexCollageType >= 0 && indexCollageLayout >= 0 && indexCategoryId >= 0 && indexParentCategoryId >= 0) {
                            long tid = cursor.getLong(indexTid);
                            String guid = cursor.getString(indexGuid);
                            long stamp = cursor.getLong(indexStamp);
                            String folderPath = cursor.getString(indexPath);
                            TemplateType templateType = TemplateType.fromName(cursor.getString(indexTemplateType));
                            CollageType collageType = CollageType.valueOf(cursor.getString(indexCollageType));
                            CollageLayoutType collageLayoutType = CollageLayoutType.valueOf(cursor.getString(indexCollageLayout));
                            long categoryId = cursor.getLong(indexCategoryId);
                            long parentCategoryId = cursor.getLong(indexParentCategoryId);
                            // Rows whose metadata cannot be built are logged and dropped; the rest
                            // become templates carrying the row's category pair.
                            UnzippedMetadata metadata = ArchiveFileStore.createUnzippedMetadata(cursor, folderPath, templateType, collageType);

                            if (metadata == null) {
                                Log.i("BC_LOG", "getUnzippedMetadata() failed");
                            } else {
                                CollageTemplate.CategoryPair pair = new CollageTemplate.CategoryPair(categoryId, parentCategoryId);
                                templateList.add(new CollageTemplate(tid, stamp, metadata, templateType, collageType, collageLayoutType, pair, guid));
                            }
                        } else {
                            Log.i("BC_LOG", "cursor.getColumnIndex() returned negative number");
                        }
                    } while (cursor.moveToNext());
                }
            } else {
                Log.i("BC_LOG", "Failed to query: cursor is null");
            }
            return templateList;
        } catch (Exception ex) {
            Log.i("BC_LOG", "Exception: " + ex.getMessage());
            return templateList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
	
	/**
	 * Writes every tid's pairs in one transaction, using one multi-row INSERT per tid; INSERT OR
	 * IGNORE skips rows that clash with an existing key. A null map returns false without touching
	 * the database, and an empty map commits nothing and returns true. Any failing statement
	 * returns false, and because success was never marked, endTransaction in finally rolls back
	 * every tid written so far.
	 */
	public boolean insertCategoryPairs(TreeMap<Long, ArrayList<CollageTemplate.CategoryPair>> pairs) {
        if (pairs == null) {
            return false;
        }
        writeDatabase.beginTransaction();
        try {
            if (pairs.size() > 0) {
                for (Map.Entry<Long, ArrayList<CollageTemplate.CategoryPair>> entry : pairs.entrySet()) {
                    // The values are given without a column list, so they fill the table's columns
                    // in declared order. A null parentCategoryId concatenates as the literal null,
                    // which SQL reads as NULL; for example, tid 1400102 with (7420032, null) gives
                    // VALUES (1400102, 7420032, null). An empty pair list leaves nothing after
                    // VALUES, so execSQL throws and the batch rolls back.
                    String query = "INSERT OR IGNORE INTO TemplateFileCategoryInfo VALUES ";
                    Long tid = entry.getKey();
                    ArrayList<CollageTemplate.CategoryPair> categoryPairs = entry.getValue();
                    int sCollageSize = categoryPairs.size();
                    int sCollageLastIndex = sCollageSize - 1;
                    int i = 0;
                    while (i < sCollageSize) {
                        CollageTemplate.CategoryPair categoryPair = categoryPairs.get(i);
                        query = query + "(" + tid + ", " + categoryPair.categoryId + ", " + categoryPair.parentCategoryId + ")";
                        // Puts a comma between tuples only, with none after the last.
                        if (i != sCollageLastIndex) {
                            query = query + ", ";
                        }
                        i++;
                    }
                    writeDatabase.execSQL(query);
                }
            }
            writeDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("[insert]", "exception: ", ex.getMessage())));
            return false;
        } finally {
            writeDatabase.endTransaction();
        }
        return true;
    }
}
