/*
 * Declares Gson-mapped response models for a file backend's upload request, alongside one shared
 * Gson instance.
 */
package com.torletro.beautycircle.utility.doserver;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.renvivel.model.Model;

/**
 * File backend API
 */
public final class DoNetworkFile {
    // Do server file api

    private static final Gson gson = new Gson();

    public static class Result<T> extends Model {
        // can handle both single & multiple result
        @SerializedName(value = "results", alternate = "result")
        private T result;
    }

    /**
     * Gson fills these fields from JSON keys that match their names, since none of them has a
     * SerializedName.
     */
    public static class GetUploadUrlResult extends Model {
        private String upload;
        private String download;
        private Header header;
    }

    public static class Header extends Model {
        /**
         * SerializedName maps hyphenated JSON keys, which cannot be Java identifiers, onto these
         * fields.
         */
        @SerializedName("x-amz-acl")
        public String xAmzAcl;
        @SerializedName("Content-Type")
        public String contentType;
    }
}
