/*
 * Builds one template record from a server JSON object and keeps that object for storage. The
 * two-argument constructor reads all fields in one pass. Bad or missing URIs fall back to null,
 * and bad collage fields fall back to NONE. A missing guid, a malformed date, a non-numeric size
 * or timestamp, an unknown type or malformed info text ends construction with an exception.
 * Afterwards only the pending and new flags and the collage type and layout can change.
 * toContentValues and toJsonContentValues turn the kept JSON and flags into database column
 * values.
 */
package com.renvivel.ycf.database.template;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.common.base.Joiner;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.database.more.types.CollageLayoutType;
import com.renvivel.ycf.database.more.types.CollageType;
import com.pf.common.utility.Log;

import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FunSticker {
    /**
     * Dates are plain yyyy/MM/dd strings parsed in the device's default time zone, so 2000/01/01
     * maps to local midnight of that day.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd", Locale.US);

    private final long id;
    private final String guid;
    private final String name;
    private final long downloadFileSize;
    private final CategoryType type;
    /**
     * Filled only by the constructor from the reference_elements array inside info; the getter
     * hands out this same list.
     */
    private final List<ReferenceElement> referenceElements = new ArrayList<ReferenceElement>();
    /**
     * The source object as received; it is what gets stored as JsonString and what toString
     * prints.
     */
    private final JSONObject json;
    /**
     * Parsed from the string value of lastModified, or -1 when the key is absent; a non-numeric
     * value throws NumberFormatException.
     */
    private final long lastModified;
    private boolean pending;
    private boolean isNew;
    private URI thumbnailUri;
    private URI downloadUri;
    /** The full image of the template ("imageurl"); the thumbnail when the answer has none. */
    private URI imageUri;
    private final Promotion promotion;
    private final long promotionEndTime;
    private CollageType collageType;
    private CollageLayoutType collageLayout;

    /**
     * Treats every template built from JSON alone as new.
     */
    public FunSticker(JSONObject j) throws ParseException, JSONException {
        this(j, true);
    }

    public CategoryType getType() {
        return type;
    }

    public CollageLayoutType getCollageLayout() {
        return collageLayout;
    }

    public CollageType getCollageType() {
        return collageType;
    }

    public long getDownloadFileSize() {
        return downloadFileSize;
    }

    public URI getDownloadUri() {
        return downloadUri;
    }

    /**
     * Returns the live list, so a caller that modifies it changes this record.
     */
    public List<ReferenceElement> getReferenceElements() {
        return this.referenceElements;
    }

    public String getGuid() {
        return this.guid;
    }

    public long getLastModified() {
        return this.lastModified;
    }

    public String getName() {
        return this.name;
    }

    public Promotion getPromotion() {
        return this.promotion;
    }

    /** End of the promotion in epoch milliseconds ("promotionEndDate"; 2000/01/01 when absent). */
    public long getPromotionEndTime() {
        return promotionEndTime;
    }

    /**
     * Null both when there is no promotion and when its iconURL was missing or not a valid URI.
     */
    public URI getPromotionIconUri() {
        return promotion != null ? promotion.getIconUri() : null;
    }

    public URI getImageUri() {
        return imageUri;
    }

    public URI getThumbnailUri() {
        return this.thumbnailUri;
    }

    public long getId() {
        return this.id;
    }

    public void setCollageLayout(CollageLayoutType layout) {
        collageLayout = layout;
    }

    public void setCollageType(CollageType type) {
        collageType = type;
    }

    public boolean hasPromotion() {
        return promotion != null;
    }

    /**
     * True when the JSON had no tid, since optLong then yields -1.
     */
    public boolean isIdMissing() {
        return this.getId() == -1;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    @Override
    public String toString() {
        return "" + json;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * Row values are Tid, the full JSON text and the new flag; the pending flag is not written,
     * and every parsed field travels only inside JsonString.
     */
    ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put("Tid", getId());
        values.put("JsonString", json.toString());
        values.put("IsNew", isNew);
        return values;
    }

    /**
     * Carries only the JSON text and leaves out Tid and IsNew.
     */
    ContentValues toJsonContentValues() {
        final ContentValues values = new ContentValues();
        values.put("JsonString", json.toString());
        return values;
    }

    public static final class Promotion {
        private URI iconUri;

        public URI getIconUri() {
            return iconUri;
        }

        public boolean hasNoIconPath() {
            return TextUtils.isEmpty(iconUri != null ? iconUri.getPath() : null);
        }

        /**
         * Any failure, including a missing iconURL, a malformed URI or a null object, leaves
         * iconUri null instead of throwing.
         */
        private Promotion(final JSONObject promotionJSON) {
            try {
                iconUri = URI.create(promotionJSON.getString("iconURL"));
            } catch (Throwable t) {
                iconUri = null;
            }
        }
    }

    public static class ReferenceElement {
        public final String guid;

        ReferenceElement(JSONObject itemJSON) {
            guid = itemJSON.optString("guid");
            long size = itemJSON.optLong("size");
        }

        public String getGuid() {
            return guid;
        }
    }

    public FunSticker (JSONObject j, boolean isNew) throws ParseException, JSONException {

        json = j;
        id = j.optLong("tid", -1);
        // guid is the only required string key; without it JSONException ends construction.
        guid = j.getString("guid");
        this.isNew = isNew;
        pending = false;
        if (j.has("lastModified")) {
            lastModified = Long.parseLong(j.getString("lastModified"));
        }
        else {
            lastModified = -1;
        }
        final String categoryTypeStr = j.optString("type", "");
        // An absent or empty type becomes NONE; any other value must name a CategoryType after
        // upper-casing, so collages becomes COLLAGES, or valueOf throws.
        type = (!categoryTypeStr.isEmpty()) ? CategoryType.valueOf(categoryTypeStr.toUpperCase(Locale.US)) : CategoryType.NONE;
        name = j.optString("name", "");
        String thumbnailUrlString = "";
        try
        {
            thumbnailUrlString = j.getString("thumbnail");
            thumbnailUri = URI.create(thumbnailUrlString);
        }
        catch (Throwable t)
        {
            // When the key is missing the logged string is still empty, because getString throws
            // before the assignment.
            Log.i("TemplateMetadata", Joiner.on("").useForNull("null").join(Arrays.asList("Failed to create URI: ", thumbnailUrlString)));
            thumbnailUri = null;
        }

        try
        {
            // Must run after the thumbnail block, because an absent or invalid imageurl falls back
            // to thumbnailUri, which may itself be null.
            imageUri = j.has("imageurl") ? URI.create(j.getString("imageurl")) : thumbnailUri;
        }
        catch (Exception e)
        {
            Log.i("TemplateMetadata", "Failed to create image URI, the thumbnail is used");
            imageUri = thumbnailUri;
        }

        String downloadUrlString = "";
        try
        {
            downloadUrlString = j.getString("downloadurl");
            downloadUri = URI.create(downloadUrlString);
        }
        catch (Exception e)
        {
            Log.i("TemplateMetadata", Joiner.on("").useForNull("null").join(Arrays.asList("Failed to create URI: ", downloadUrlString)));
            downloadUri = null;
        }

        // The dates are parsed so that a malformed value throws ParseException; the promotion end is kept.
        final String dateString = "2000/01/01";
        DATE_FORMAT.parse(j.optString("publishdate", dateString));
        final String expiredDateString = "2099/01/01";
        DATE_FORMAT.parse(j.optString("expireddate", expiredDateString));
        final String promotionEndDateString = "2000/01/01";
        promotionEndTime = DATE_FORMAT.parse(j.optString("promotionEndDate", promotionEndDateString)).getTime();

        // Read as a string and then parsed, so both a number and a numeric string work; absence
        // gives 0 and non-integer text throws NumberFormatException.
        downloadFileSize = Long.parseLong(j.optString("downloadFileSize", "0"));
        // A promotion value that is not an object makes optJSONObject return null; the Promotion
        // constructor absorbs that and leaves the icon null.
        promotion = j.has("promotion") ? new Promotion(j.optJSONObject("promotion")) : null;

        // info holds JSON as text; malformed text throws JSONException out of the constructor,
        // while a missing reference_elements array is only logged and leaves the list empty.
        String infoString = j.optString("info", "");
        if (!infoString.isEmpty())
        {
            JSONObject info = new JSONObject(infoString);

            try
            {
                JSONArray referenceElementJSONArray = info.getJSONArray("reference_elements");
                for (int i = 0; i < referenceElementJSONArray.length(); ++i)
                {
                    JSONObject itemJSON = (JSONObject) referenceElementJSONArray.get(i);
                    referenceElements.add(new ReferenceElement(itemJSON));
                }
            }
            catch (JSONException je)
            {
                Log.w("TemplateMetadata", "", je);
            }
        }

        final String downloadChecksum = j.optString("downloadchecksum", "");

        // Collage fields are read only for COLLAGES; if either key is missing or unknown, both
        // become NONE, even when collagetype itself parsed.
        if (type == CategoryType.COLLAGES) {
            try {
                collageType = CollageType.valueOf(j.getString("collagetype").toUpperCase(Locale.US));
                collageLayout = CollageLayoutType.valueOf(j.getString("collagelayout").toUpperCase(Locale.US));
            }
            catch (Exception e) {
                collageType = CollageType.NONE;
                collageLayout = CollageLayoutType.NONE;
                Log.i("TemplateMetadata", "Can NOT parse collagetype or collagelayout");
            }

        } else {
            collageType = CollageType.NONE;
            collageLayout = CollageLayoutType.NONE;
        }

    }
}
