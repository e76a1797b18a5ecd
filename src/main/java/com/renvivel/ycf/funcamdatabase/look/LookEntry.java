/*
 * Carries one LookInfo row between the database and callers. fromCursor reads each column by name
 * into a Builder, and build() copies the values into an immutable LookEntry. toContentValues
 * writes them back under the same column names fromCursor reads, with the IsNew column backing the
 * downloaded flag.
 */
package com.renvivel.ycf.funcamdatabase.look;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One row of the LookInfo table: a look (preset) with its localized name and description JSON.
 */
public class LookEntry {
    private final String guid;
    private final float version;
    private final String name;
    private final String description;
    private final String thumbnail;
    private final String previewImage;
    private final String source;
    private final String supportMode;
    /**
     * Mapped to the IsNew column; fromCursor treats any non-zero value as true.
     */
    private final boolean downloaded;
    /**
     * The ExtraData text; it is read and written but has no getter.
     */
    private final String extra;

    private LookEntry(Builder b) {
        guid = b.guid;
        version = b.version;
        name = b.name;
        description = b.description;
        thumbnail = b.thumbnail;
        previewImage = b.previewImage;
        source = b.source;
        supportMode = b.supportMode;
        downloaded = b.downloaded;
        extra = b.extra;
    }

    public static LookEntry fromCursor(Cursor c) {
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing. The
        // cursor must therefore carry all ten columns, for example from a query with a null
        // projection.
        Builder b = new Builder(c.getString(c.getColumnIndexOrThrow("GUID")));
        b.setVersion(c.getFloat(c.getColumnIndexOrThrow("Version")));
        b.setName(c.getString(c.getColumnIndexOrThrow("Name")));
        b.setDescription(c.getString(c.getColumnIndexOrThrow("Description")));
        b.setThumbnail(c.getString(c.getColumnIndexOrThrow("ThumbImage")));
        b.setPreviewImage(c.getString(c.getColumnIndexOrThrow("PreviewImage")));
        b.setSource(c.getString(c.getColumnIndexOrThrow("Source")));
        b.setSupportMode(c.getString(c.getColumnIndexOrThrow("SupportMode")));
        // IsNew is read as an int: 0 gives false, and any other value, such as 1 or 2, gives true.
        b.setDownloaded(c.getInt(c.getColumnIndexOrThrow("IsNew")) != 0);
        b.setExtra(c.getString(c.getColumnIndexOrThrow("ExtraData")));
        return b.build();
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("GUID", guid);
        values.put("Version", version);
        values.put("Name", name);
        values.put("Description", description);
        values.put("ThumbImage", thumbnail);
        values.put("PreviewImage", previewImage);
        values.put("Source", source);
        values.put("SupportMode", supportMode);
        // The Boolean is stored through ContentValues, which SQLite keeps as 1 or 0. fromCursor
        // then reads it back as the same flag.
        values.put("IsNew", downloaded);
        values.put("ExtraData", extra);
        return values;
    }

    public String getGuid() {
        return guid;
    }

    public float getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getPreviewImage() {
        return previewImage;
    }

    public String getSource() {
        return source;
    }

    public String getSupportMode() {
        return supportMode;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public static final class Builder {
        private final String guid;
        private float version;
        /**
         * Text fields start as "" and version as 0, so a look built with only a guid has no null
         * strings. A setter given null replaces that default with null.
         */
        private String name = "";
        private String description = "";
        private String thumbnail = "";
        private String previewImage = "";
        private String source = "";
        private String supportMode = "";
        private boolean downloaded;
        private String extra = "";

        /**
         * Only the guid is fixed at construction; every other column has a setter and a default.
         */
        public Builder(String guid) {
            this.guid = guid;
        }

        public Builder setVersion(float version) {
            this.version = version;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        public Builder setPreviewImage(String previewImage) {
            this.previewImage = previewImage;
            return this;
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        public Builder setSupportMode(String supportMode) {
            this.supportMode = supportMode;
            return this;
        }

        public Builder setDownloaded(boolean downloaded) {
            this.downloaded = downloaded;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        /**
         * Each call builds a new LookEntry from the builder's values at that moment, so one
         * builder can produce several entries.
         */
        public LookEntry build() {
            return new LookEntry(this);
        }
    }
}
