/*
 * Holds one album detail row's title, subtitle, description and Uri in final fields, filled
 * through a chained Builder and read back through package-private getters.
 */
package com.torletro.beautycircle.controller.adapter.cloudalbumdetailadapter;

import android.net.Uri;

public class AlbumDetailItem{
   
    private final String title, description,subtitle;
    private final Uri uri;
    /**
     * Copies the builder's four values once, so later setter calls on the same Builder don't
     * change an item already built; any value never set stays null.
     */
    AlbumDetailItem(Builder b) {
        uri = b.uri;
        title = b.title;
        subtitle = b.subtitle;
        description = b.description;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    Uri getUri() {
        return uri;
    }
    String getSubtitle() {
        return subtitle;
    }

    public static class Builder {
        private String title, description,subtitle;
        private Uri uri;

        public Builder() {
        }

        /**
         * Each call makes a new item from the builder's current values, so one Builder can produce
         * several items in turn.
         */
        AlbumDetailItem build() {return new AlbumDetailItem(this);}

        Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

    }
}
