package com.renvivel.ycf.database.more;

import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.database.more.types.OrderType;
import com.renvivel.ycf.database.more.types.TemplateFilter;
import com.renvivel.ycf.database.template.DownloadedTemplate;

/**
 * The downloaded templates of one category (TemplateFileInfo of more.sqlite), newest first, read
 * through the archive file store.
 */
public class CategoryTemplateStore {
    private final TemplateFilter filter;

    protected CategoryTemplateStore(CategoryType categoryType) {
        this.filter = new TemplateFilter(OrderType.Download, categoryType);
    }

    /** How many templates of the category are downloaded. */
    public int count() {
        return ArchiveDatabaseManager.getArchiveFileStore().countTemplates(filter);
    }

    /** The template at index (0 = the newest download), or null. */
    public DownloadedTemplate get(int index) {
        return ArchiveDatabaseManager.getArchiveFileStore().findTemplateAt(filter, index);
    }
}
