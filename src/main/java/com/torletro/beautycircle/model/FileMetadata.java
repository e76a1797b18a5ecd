package com.torletro.beautycircle.model;

import android.net.Uri;

import com.renvivel.model.Model;

/**
 * The metadata of an attached file, which the server keeps as a JSON string on the file: where the
 * full-size image is, its size and main colour, the link a tap opens, and whether the file is the
 * default cover of a review. Fields are the JSON keys.
 */
public class FileMetadata extends Model {
    public Uri originalUrl;
    public Integer width;
    public Integer height;
    public String dominantedColor;
    public Uri redirectUrl;
    /** The site the redirect goes to, as shown on the post. */
    public String domainName;
    /** 1 when a tap opens redirectUrl instead of the post. */
    public Integer useRedirect;
    /** 1 for the photo chosen as the default cover. */
    public Integer isDefaultCover;
}
