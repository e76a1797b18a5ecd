package com.renvivel.ycf.database;

import com.renvivel.ycf.database.template.ArchiveFileStore;

/**
 * DatabaseManager's name for the store of downloaded template packages (collage layouts, frames,
 * scenes: TemplateFileInfo of more.sqlite): the same store as
 * ArchiveDatabaseManager.getArchiveFileStore().
 */
public class LayoutStore extends ArchiveFileStore {
}
