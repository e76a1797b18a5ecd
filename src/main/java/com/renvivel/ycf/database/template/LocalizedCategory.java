/*
 * Holds one category's name in one language, as read from or written to the TemplateCategory table
 * by TemplateCategoryDao.
 */
package com.renvivel.ycf.database.template;

public class LocalizedCategory {

    /**
     * No setters exist, so these defaults remain whenever the no-argument constructor is used.
     */
    private long categoryId = -1;
    private String lang = null;
    private String name = null;

    public LocalizedCategory() {}

    public long getCategoryId() {
        return this.categoryId;
    }

    public String getName() {
        return this.name;
    }

    public String getLang() {
        return this.lang;
    }

    public LocalizedCategory(long categoryId, String lang, String name) {
        this.categoryId = categoryId;
        this.lang = lang;
        this.name = name;
    }
}
