package com.renvivel.ycf.database.more;

import android.content.Context;

import com.renvivel.ycf.database.catalog.DatabaseOpenHelper2;

/**
 * MoreDatabaseManager's name for the helper of more.sqlite: the same schema and migrations as
 * DatabaseOpenHelper2 (ArchiveDatabaseManager).
 */
public class MoreDatabaseHelper extends DatabaseOpenHelper2 {
    public MoreDatabaseHelper(Context context) {
        super(context);
    }
}
