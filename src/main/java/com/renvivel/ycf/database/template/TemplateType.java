package com.renvivel.ycf.database.template;

import com.renvivel.ycf.database.more.types.CategoryType;

import java.util.Locale;

/**
 * The kind of a downloaded template: its category and the version of its package format. Stored
 * in the TemplateType column as "CATEGORY_version" (e.g. "FRAMES_10.0"), so a query for a category
 * matches every version with the prefix "CATEGORY".
 */
public final class TemplateType {
    private static final char SEPARATOR = '_';

    private final CategoryType categoryType;
    private final double version;

    public TemplateType(CategoryType categoryType, double version) {
        this.categoryType = categoryType;
        this.version = version;
    }

    /**
     * The type a stored name stands for; a name without a version gives version 0. Throws
     * IllegalArgumentException for an unknown category.
     */
    public static TemplateType fromName(String name) {
        final int i = name.lastIndexOf(SEPARATOR);
        double version = 0;
        String category = name;
        if (i > 0) {
            try {
                version = Double.parseDouble(name.substring(i + 1));
                category = name.substring(0, i);
            } catch (NumberFormatException e) {
                // The whole name is the category, e.g. a category name holding '_'.
            }
        }
        return new TemplateType(CategoryType.valueOf(category.toUpperCase(Locale.US)), version);
    }

    public CategoryType getCategoryType() {
        return categoryType;
    }

    public double getVersion() {
        return version;
    }

    public String getName() {
        return categoryType.toString() + SEPARATOR + version;
    }

    @Override
    public String toString() {
        return getName();
    }
}
