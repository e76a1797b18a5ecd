/*
 * Holds process-wide, lazily created singletons for the archive database: six store objects, one
 * open helper, and cached readable and writable database handles. Every getter is static
 * synchronized on the class, so a null check and its creation happen once even when threads race
 * on the first call. The two database handles come from the helper, which is itself built on first
 * use from the Globals instance. Once a handle is cached, later calls return it without asking the
 * helper again.
 */
package com.renvivel.ycf;

import android.database.sqlite.SQLiteDatabase;

import com.renvivel.ycf.database.catalog.DatabaseOpenHelper2;
import com.renvivel.ycf.database.catalog.index.ArchiveIndexStore;
import com.renvivel.ycf.database.catalog.item.CollageCategoryDao;
import com.renvivel.ycf.database.template.ArchiveFileStore;
import com.renvivel.ycf.database.template.TemplateDao;
import com.renvivel.ycf.database.template.TemplateFileCategoryDao;
import com.renvivel.ycf.database.typemetadata.ArchiveSyncStore;

public class ArchiveDatabaseManager {

    private static CollageCategoryDao archiveTagStore;
    private static ArchiveIndexStore archiveIndexStore;
    private static TemplateFileCategoryDao archiveMetaStore;
    private static ArchiveFileStore archiveFileStore;
    private static TemplateDao archiveTaskStore;
    private static ArchiveSyncStore archiveSyncStore;


    /**
     * Filled on the first successful call; if the helper throws, the field stays null and the next
     * call tries again.
     */
    private static SQLiteDatabase readableArchiveDb;
    private static SQLiteDatabase writableArchiveDb;

    private static DatabaseOpenHelper2 archiveHelper;

    public static synchronized CollageCategoryDao getArchiveTagStore() {
        if (null == archiveTagStore) {
            archiveTagStore = new CollageCategoryDao();
        }
        return archiveTagStore;
    }

    /**
     * Private, so the helper is reached only through the two database getters, each of which
     * caches what it returns.
     */
    private static synchronized DatabaseOpenHelper2 getArchiveHelper() {
        if (null == archiveHelper) {
            Globals globals = Globals.getInstance();
            archiveHelper = new DatabaseOpenHelper2(globals);
        }
        return archiveHelper;
    }

    public static synchronized ArchiveIndexStore getArchiveIndexStore() {
        if (null == archiveIndexStore) {
            archiveIndexStore = new ArchiveIndexStore();
        }
        return archiveIndexStore;
    }

    /**
     * Calling the synchronized getArchiveHelper from here is fine, because both lock the same
     * class monitor and Java monitors are reentrant.
     */
    public static synchronized SQLiteDatabase getReadableArchiveDb() {
        if (null == readableArchiveDb) {
            readableArchiveDb = getArchiveHelper().getReadableDatabase();
        }
        return readableArchiveDb;
    }

    public static synchronized ArchiveSyncStore getArchiveSyncStore() {
        if (null == archiveSyncStore ) {
            archiveSyncStore = new ArchiveSyncStore();
        }
        return archiveSyncStore;
    }

    public static synchronized TemplateFileCategoryDao getArchiveMetaStore() {
        if (null == archiveMetaStore) {
            archiveMetaStore = new TemplateFileCategoryDao();
        }
        return archiveMetaStore;
    }

    public static synchronized ArchiveFileStore getArchiveFileStore() {
        if (null == archiveFileStore) {
            archiveFileStore = new ArchiveFileStore();
        }
        return archiveFileStore;
    }

    public static synchronized TemplateDao getArchiveTaskStore() {
        if (null == archiveTaskStore) {
            archiveTaskStore = new TemplateDao();
        }
        return archiveTaskStore;
    }

    public static synchronized SQLiteDatabase getWritableArchiveDb() {
        if (null == writableArchiveDb) {
            writableArchiveDb = getArchiveHelper().getWritableDatabase();
        }
        return writableArchiveDb;
    }

}
