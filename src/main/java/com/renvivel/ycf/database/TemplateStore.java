package com.renvivel.ycf.database;

import com.renvivel.ycf.database.template.TemplateDao;

/**
 * DatabaseManager's name for the store of online template metadata (TemplateMetadataCache of
 * more.sqlite): the same store as ArchiveDatabaseManager.getArchiveTaskStore().
 */
public class TemplateStore extends TemplateDao {
}
