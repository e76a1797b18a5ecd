package com.renvivel.ycf;

import com.renvivel.ycf.database.more.template.DownloadedTemplateDao;

/**
 * Process-wide access to the downloaded template records (consultation stickers). The DAO is built
 * once, on first use.
 */
public final class DatabaseProvider {
    private static DownloadedTemplateDao templateDao;

    private DatabaseProvider() {
    }

    public static synchronized DownloadedTemplateDao getTemplateDao() {
        if (templateDao == null) {
            templateDao = new DownloadedTemplateDao();
        }
        return templateDao;
    }
}
