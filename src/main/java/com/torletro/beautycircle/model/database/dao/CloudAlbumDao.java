package com.torletro.beautycircle.model.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.torletro.beautycircle.model.database.Contract;
import com.torletro.beautycircle.model.database.DatabaseProvider;

import java.io.File;

/**
 * The files of the cloud album known to be on the server: those read from the server's log and
 * those this device uploaded. A file is known by its name.
 */
public class CloudAlbumDao {
    private final SQLiteDatabase readDb = DatabaseProvider.getReadDatabase();
    private final SQLiteDatabase writeDb = DatabaseProvider.getWriteDatabase();

    /** Records a file (state 0: from the server's log, 1: uploaded here); a known name is replaced. */
    public void insert(String fileName, long createdTime, int state) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        Contract.CloudAlbumTable table = Contract.CLOUD_ALBUM;
        ContentValues values = new ContentValues();
        values.put(table.fileName.name, fileName);
        values.put(table.createdTime.name, createdTime);
        values.put(table.state.name, state);
        writeDb.replace(table.TABLE_NAME, null, values);
    }

    /** Whether the file (given by name, or by path: its name is looked up) is known. */
    public boolean contains(String nameOrPath) {
        if (TextUtils.isEmpty(nameOrPath)) {
            return false;
        }
        String name = new File(nameOrPath).getName();
        Contract.CloudAlbumTable table = Contract.CLOUD_ALBUM;
        try (Cursor cursor = readDb.query(table.TABLE_NAME, new String[]{table.fileName.name},
                table.fileName.name + " = ?", new String[]{name}, null, null, null)) {
            return cursor != null && cursor.moveToFirst();
        }
    }

    /** Forgets every file. */
    public void clear() {
        writeDb.delete(Contract.CLOUD_ALBUM.TABLE_NAME, null, null);
    }
}
