/*
 * Immutable value for one fun sticker: guid, version, source, folder and category set. It is built
 * through Builder and converted to ContentValues for the info table. The constructor rejects null
 * guid, source, folder or categories and copies the categories into an ImmutableSet, so later
 * changes to the builder's set do not reach it. Categories are left out of toContentValues because
 * FunStickerDao writes them to a separate table.
 */
package com.renvivel.ycf.funcamdatabase.funsticker;

import android.content.ContentValues;

import com.google.common.collect.ImmutableSet;
import com.pf.common.objects.ObjectHelper;

import java.util.Set;

public final class FunStickerInfo {
    private final String guid;
    private final int version;
    private final Source source;
    private final String folder;
    private final Set<String> categories;

    public static Builder builder() {
        return new Builder();
    }

    public Set<String> getCategories() {
        return categories;
    }

    /**
     * Source is written as its databaseText, the form that fromDatabaseText reads back.
     */
    public ContentValues toContentValues() {
        ContentValues v = new ContentValues();
        v.put(FunStickerDao.InfoColumns.guid, getGuid());
        v.put(FunStickerDao.InfoColumns.version, getVersion());
        v.put(FunStickerDao.InfoColumns.source, getSource().databaseText);
        v.put(FunStickerDao.InfoColumns.folder, getFolder());
        return v;
    }

    public String getFolder() {
        return folder;
    }

    public String getGuid() {
        return guid;
    }

    public Source getSource() {
        return source;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "FunStickerInfo [guid='" + guid + "', version=" + version + ", source=" + source + ", folder='" + folder + "', categories=" + categories + "]";
    }

    /**
     * All validation happens here at build time. Version is not checked and is 0 if setVersion was
     * never called.
     */
    private FunStickerInfo(Builder builder) {
        ObjectHelper.checkNotNullWithMessage(builder.guid, "guid == null");
        guid = builder.guid;
        version = builder.version;
        ObjectHelper.checkNotNullWithMessage(builder.source, "source == null");
        source = builder.source;
        ObjectHelper.checkNotNullWithMessage(builder.folder, "folder == null");
        folder = builder.folder;
        ObjectHelper.checkNotNullWithMessage(builder.categories, "categories == null");
        // ImmutableSet.copyOf throws on null elements and drops duplicates while keeping
        // first-seen order.
        categories = ImmutableSet.copyOf(builder.categories);
    }

    /**
     * Each databaseText is the text stored in the source column. Rows are matched through it, not
     * through the constant name.
     */
    public static enum Source {
        BUILT_IN("BUILT_IN"),
        IN_PLACE_DOWNLOAD("IN_PLACE_DOWNLOAD"),
        ONLINE("ONLINE");

        final String databaseText;

        Source(String databaseText) {
            this.databaseText = databaseText;
        }

        /**
         * Unmatched text, including null, maps to BUILT_IN: "OFFLINE" gives BUILT_IN, and "ONLINE"
         * gives ONLINE.
         */
        static Source fromDatabaseText(String databaseText) {
            for (Source source : values()) {
                if (source.databaseText.equals(databaseText)) {
                    return source;
                }
            }
            return BUILT_IN;
        }
    }

    /**
     * Setters store references without checks and return this for chaining. A builder can be
     * reused, and each build copies the current category set.
     */
    public static final class Builder {
        private String guid;
        private int version;
        private Source source;
        private String folder;
        private Set<String> categories;

        public FunStickerInfo build() {
            return new FunStickerInfo(this);
        }

        public Builder setCategories(Set<String> categories) {
            this.categories = categories;
            return this;
        }

        public Builder setFolder(String folder) {
            this.folder = folder;
            return this;
        }

        public Builder setGuid(String guid) {
            this.guid = guid;
            return this;
        }

        public Builder setSource(Source source) {
            this.source = source;
            return this;
        }

        public Builder setVersion(int version) {
            this.version = version;
            return this;
        }
    }
}
