package com.renvivel.ycf.template;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.Callable;

/**
 * Opens the template database off the caller's thread (TemplateDatabase.getDatabaseAsync): the
 * open runs onOpen, which may clear and reparse the templates, so it can take long.
 */
final class DatabaseOpener implements Callable<SQLiteDatabase> {
    private final TemplateDatabase database;

    DatabaseOpener(TemplateDatabase database) {
        this.database = database;
    }

    @Override
    public SQLiteDatabase call() {
        return database.getWritableDatabase();
    }
}
